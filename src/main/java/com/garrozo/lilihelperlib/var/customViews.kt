/*
 * Groups nullable references to a title TextView, six EditTexts, an ImageView and a root View, all
 * of them null until assigned.
 */
package com.garrozo.lilihelperlib.`var`

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

class customViews {
    var tvTitle : TextView? = null
    var eTQ1 : EditText? = null
    var eTQ2 : EditText? = null
    var eTCode : EditText? = null
    var eTArticle : EditText? = null
    var etDate : EditText? = null
    var eTInfo : EditText? = null
    var ivImg : ImageView? = null
    var view : View? = null
    /**
     * The image path starts as an empty string, not null.
     */
    var imgPath = ""
}
