/*
 * Builds a normal/focused state-list drawable from two urls through ImageUtils and sets it once it
 * is ready.
 */
package com.obvovo.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.obvovo.utils.ImageUtils

/**
 * 会员价格卡片: shows the plan's normal image, and its focus image while focused.
 */
class PriceImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    /**
     * Loads both images at the size the layout gives this view; the view keeps its current image
     * when neither loads.
     */
    fun setImageUrls(normalUrl: String, focusUrl: String) {
        // Reads layoutParams, so this needs the view's layout params to be set and to hold real
        // pixel sizes rather than MATCH_PARENT or WRAP_CONTENT.
        ImageUtils.createStateListDrawable(normalUrl, focusUrl, layoutParams.width, layoutParams.height) {
            if (it != null) {
                setImageDrawable(it)
            }
        }
    }
}
