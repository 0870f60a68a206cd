/*
 * Holds one optional EditText reference, which is null until it is assigned.
 */
package com.garrozo.lilihelperlib.`var`

import android.widget.EditText

class customView {
     var et : EditText? = null
}
