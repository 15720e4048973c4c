/*
 * Receives the current and candidate focus views plus a direction, and returns a nullable view.
 */
package com.obvovo.interfaces

import android.view.View

interface OnFocusSearchListener {
    fun onFocusSearch(currentFocused: View?, nextFocused: View?, direction: Int): View?
}
