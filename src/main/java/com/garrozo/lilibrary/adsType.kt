/*
 * Holds one ad entry: title, link string and an integer icon.
 */
package com.garrozo.lilibrary

class adsType (
    var adTitle: String,
    var adUrl: String,
    var icon: Int)
