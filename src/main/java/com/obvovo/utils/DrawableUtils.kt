/*
 * Builds a drawable that changes with view state, falling back to a normal drawable when none of
 * the listed states apply.
 */
package com.obvovo.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

object DrawableUtils {

    fun createStateListDrawable(normalDrawable: Drawable, activatedDrawable: Drawable?, focusDrawable: Drawable?, selectedDrawable: Drawable?): StateListDrawable {
        val stateListDrawable = StateListDrawable()
        // Entries match in the order added, so activated beats focused, which beats selected.
        stateListDrawable.addState(intArrayOf(android.R.attr.state_activated), activatedDrawable)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_focused), focusDrawable)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
        // An empty state set matches any state, so it must come last or it would hide the entries
        // above.
        stateListDrawable.addState(intArrayOf(), normalDrawable)

        return stateListDrawable
    }
}
