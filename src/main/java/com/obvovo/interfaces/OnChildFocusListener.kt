/*
 * Declares two focus callbacks whose signatures follow ViewGroup's descendant-focus and
 * child-focus hooks.
 */
package com.obvovo.interfaces

import android.graphics.Rect
import android.view.View

interface OnChildFocusListener {
    fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect): Boolean
    fun onRequestChildFocus(child: View, focused: View)
}
