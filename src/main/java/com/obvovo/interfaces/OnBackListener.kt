/*
 * Declares a back-press callback that returns a Boolean to its caller.
 */
package com.obvovo.interfaces

interface OnBackListener {
    fun onBackPressed(): Boolean
}
