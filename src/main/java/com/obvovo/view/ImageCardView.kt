/*
 * Inflates image_card_view into itself and keeps its focus layout, size layout and image view.
 * titleDescAttached and titleDescView let a presenter track a title view it adds.
 */
package com.obvovo.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.obvovo.R

/**
 * Card of the image presenters: the image fills [mSizeLayout], which the presenter sizes, inside
 * [mFocusLayout], where a presenter may add a title view over the image's bottom.
 */
open class ImageCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val mFocusLayout: FrameLayout
    val mSizeLayout: FrameLayout
    val mImageView: ImageView
    var titleDescAttached = false
    var titleDescView: View? = null

    init {
        isFocusable = true
        // Passing true as attachToRoot makes this FrameLayout the parent, so the layout's root
        // sits inside the card.
        LayoutInflater.from(context).inflate(R.layout.image_card_view, this, true)
        mFocusLayout = findViewById(R.id.focus_layout)
        mSizeLayout = findViewById(R.id.size_layout)
        mImageView = findViewById(R.id.image)
    }

    /**
     * Searches this card's own view tree, including views that presenters added.
     */
    fun findChildView(id: Int): View? = findViewById(id)
}
