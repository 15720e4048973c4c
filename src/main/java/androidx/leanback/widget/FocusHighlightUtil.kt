/*
 * Gives a view a focus listener that animates its scale to 1.1 when it gains focus and back to 1
 * when it loses it, over 150 ms.
 */
package androidx.leanback.widget

import android.view.View

/**
 * 焦点放大: scales a view up while it has focus and back when it loses it.
 */
object FocusHighlightUtil {

    private const val FOCUS_SCALE = 1.1f
    private const val DURATION = 150L

    fun setFocusAnimator(view: View) {
        // This replaces any focus listener the view already had.
        view.setOnFocusChangeListener { v, hasFocus ->
            val scale = if (hasFocus) FOCUS_SCALE else 1f
            v.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start()
        }
    }
}
