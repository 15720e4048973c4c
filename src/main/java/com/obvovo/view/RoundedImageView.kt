/*
 * Intercepts every drawable set on the view. Bitmap drawables are wrapped again as rounded
 * drawables with the radius ScreenScaler.scale(12) returns, and all other drawables pass through
 * unchanged.
 */
package com.obvovo.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.lanbezo.ui.ScreenScaler

/**
 * ImageView that shows pictures with rounded corners (radius 12, scaled).
 */
class RoundedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    override fun setImageDrawable(drawable: Drawable?) {
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            val rounded = RoundedBitmapDrawableFactory.create(resources, drawable.bitmap)
            rounded.cornerRadius = ScreenScaler.scale(12).toFloat()
            super.setImageDrawable(rounded)
        } else {
            // Drawables that aren't bitmaps, such as shapes, colours and vectors, keep whatever
            // corners they have.
            super.setImageDrawable(drawable)
        }
    }

    /**
     * Shows the drawable as it is, for placeholders whose shapes are rounded already.
     */
    fun setSuperImageDrawable(drawable: Drawable) {
        // Calls ImageView's version directly and so skips the rounding override above.
        super.setImageDrawable(drawable)
    }
}
