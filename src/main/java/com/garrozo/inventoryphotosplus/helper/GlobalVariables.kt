/*
 * Declares HIDE_TAG, a compile-time string constant for the whole package.
 */
package com.garrozo.inventoryphotosplus.helper

const val HIDE_TAG: String = "HIDE TAG"
