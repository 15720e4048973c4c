/*
 * Defines the contract both grid fragments implement. Implementers supply item spacing and an
 * optional padding Rect. In return they get a default scroll listener that pauses Glide image
 * requests while the grid moves.
 */
package com.obvovo.fragment.base

import android.app.Activity
import android.graphics.Rect
import androidx.leanback.widget.BaseGridView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

interface IGridView {

    // Pauses image requests while the grid scrolls and resumes them once it is idle
    fun addOnScrollListener(view: BaseGridView) {
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The listener does nothing when there is no context or the Activity is destroyed.
                // A context that is not an Activity gets no pause or resume either.
                if (view.context == null) {
                    return
                }
                if (view.context is Activity) {
                    if ((view.context as Activity).isDestroyed) {
                        return
                    }
                    // Any state other than idle, such as dragging or settling, pauses requests;
                    // only the idle state resumes them.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Glide.with(view.context as Activity).resumeRequests()
                    } else {
                        Glide.with(view.context as Activity).pauseRequests()
                    }
                }
            }
        })
    }

    fun getItemHorizontalSpace(): Int
    fun getVerticalSpace(): Int
    fun getPadding():Rect?
    companion object {
        // This zero padding is used when getPadding returns null. A single instance is shared by
        // every implementer.
        val mDefaultRect = Rect(0, 0, 0, 0)
    }
}
