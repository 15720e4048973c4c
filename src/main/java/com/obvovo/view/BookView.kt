/*
 * A focusable frame holding mSizeLayout, which stacks a FIT_XY cover and a single-line name strip
 * along its bottom edge. The size layout and the image copy the frame's drawable state, so a
 * state-list placeholder switches with focus. On each focus change the whole view animates its
 * scale over 150 ms, to mFocusScale (1.1 by default) or back to 1.
 */
package com.obvovo.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.obvovo.R
import com.obvovo.utils.ImageUtils

/**
 * 绘本封面: the cover image, with the book's name inside its lower edge when one is set. Callers
 * size mSizeLayout; the view scales up while it has focus unless animEnabled is off.
 */
class BookView : FrameLayout {

    /** Holds the cover and the inner name; its layout params give the book's size */
    val mSizeLayout = FrameLayout(context)
    val mImageView = ImageView(context)
    val mNameView = TextView(context)

    var bookWidth = 0
    var bookHeight = 0
    var animEnabled = true
    private var mFocusScale = 1.1f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        isFocusable = true
        // The placeholder selector follows the book's focus.
        mSizeLayout.isDuplicateParentStateEnabled = true
        mImageView.isDuplicateParentStateEnabled = true
        // FIT_XY stretches the cover to fill the size layout's box, ignoring its aspect ratio.
        mImageView.scaleType = ImageView.ScaleType.FIT_XY
        mNameView.setTextColor(Color.WHITE)
        mNameView.setBackgroundColor(0x99000000.toInt())
        mNameView.gravity = Gravity.CENTER
        mNameView.setSingleLine()
        mNameView.textSize = 16f
        // Hidden until setInnerName receives a non-empty name.
        mNameView.visibility = GONE
        mSizeLayout.addView(mImageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mSizeLayout.addView(mNameView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // WRAP_CONTENT makes the book take mSizeLayout's own size, which callers set through its
        // layout params.
        addView(mSizeLayout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setImageUrl(url: String) {
        // The selector is shown while loading, and because of the duplicated state it follows
        // focus.
        ImageUtils.loadUrlDrawable(mImageView, url, R.drawable.image_loading_normal_selector)
    }

    fun setInnerName(name: String) {
        mNameView.text = name
        // An empty name hides the strip, so the cover shows in full.
        mNameView.visibility = if (TextUtils.isEmpty(name)) GONE else VISIBLE
    }

    fun setFocusAnimScale(scale: Float) {
        // Applies from the next focus change; a view that is already focused keeps its current
        // scale.
        mFocusScale = scale
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // A focus listener (FocusHighlightUtil) runs in super first, so this scale wins when both animate.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (animEnabled) {
            val scale = if (gainFocus) mFocusScale else 1f
            // The scale pivots on the view's centre by default, so it grows equally on all sides,
            // and a new animate() on the same properties cancels a running one.
            animate().scaleX(scale).scaleY(scale).setDuration(150).start()
        }
    }
}
