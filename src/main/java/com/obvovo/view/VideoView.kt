/*
 * A platform VideoView that starts out GONE; the type argument is taken but never stored, so every
 * instance behaves alike.
 */
package com.obvovo.view

import android.content.Context
import android.view.View

/**
 * Small video view for a card's short video. Hidden until PlayerManager plays it.
 *
 * @param type the kind of view its card asks for: the video card's 2 is the only kind, so it is not kept
 */
class VideoView(context: Context, type: Int) : android.widget.VideoView(context) {

    init {
        visibility = View.GONE
    }
}
