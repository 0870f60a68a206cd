/*
 * Shows a web page in a WebView. The caller passes "url" and "title" extras. The title becomes the
 * activity title, or a loading placeholder when it is absent, and webVHelper loads the URL into
 * R.id.webView.
 */
package com.garrozo.inventoryphotosplus.activity

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.garrozo.inventoryphotosplus.R
import com.garrozo.lilihelperlib.helper.webVHelper

class BrowserActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)



        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")
        if (title==null){
            setTitle("LOADING URL...")
        }else{
            setTitle(title)
        }
        val web = webVHelper(this)
        val webV = findViewById<WebView>(R.id.webView)
        web.loadUrlInWebView(url, webV)

    }

}
