/*
 * Opening page of the guide flow, with two buttons. next asks GuideActivity to go forward. jump
 * starts MainActivity and finishes the current activity, which skips the guide. Both buttons get
 * focus-dependent backgrounds from createDrawable, focus starts on next, and onBackPressed always
 * reports back presses as handled.
 */
package com.obvovo.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.view.View
import com.lanbezo.ui.ScreenScaler
import com.obvovo.MainActivity
import com.obvovo.R
import com.obvovo.activity.GuideActivity
import com.obvovo.fragment.base.BaseFragment
import com.obvovo.utils.DrawableUtils

class GuideFirstFragment :BaseFragment(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.fragment_guide_first

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }

        when (v.id) {
            R.id.next -> {
                if(activity is GuideActivity){
                    (activity as GuideActivity).goNext()
                }
            }

            R.id.jump -> {
                // The activity is finished after MainActivity starts, so the guide does not stay
                // behind it.
                if(activity != null){
                    activity?.let {
                        val intent = Intent(it, MainActivity::class.java)
                        startActivity(intent)
                        it.finish()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val jumpBtn = view.findViewById<View>(R.id.jump)
        // createDrawable is called once per button, so each button gets its own state list
        // drawable.
        jumpBtn.apply {
            setOnClickListener(this@GuideFirstFragment)
            background = createDrawable()
        }

        val nextBtn = view.findViewById<View>(R.id.next)
        nextBtn.apply {
            setOnClickListener(this@GuideFirstFragment)
            background = createDrawable()
        }

        // next gets the first focus, so its focused background shows first.
        nextBtn.requestFocus()
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * Builds a state list from a rounded, translucent white rectangle, the category_item_focus
     * drawable and two transparent drawables, passed in the order
     * DrawableUtils.createStateListDrawable takes them.
     */
    private fun createDrawable(): Drawable {

        var normalDrawable = GradientDrawable()
        // 0x33FFFFFF is white with alpha 0x33, about 20% opacity.
        normalDrawable.setColor(0x33FFFFFF)
        normalDrawable.cornerRadius = ScreenScaler.scale(41).toFloat()

        var focusedDrawable = ContextCompat.getDrawable(activity, R.drawable.category_item_focus)
        // The corner radius is changed only when the resource loads as a GradientDrawable, to
        // match the normal state's scaled 41. Any other drawable type is used as loaded.
        if (focusedDrawable is GradientDrawable) {
            focusedDrawable.cornerRadius = ScreenScaler.scale(41).toFloat()
        }

        return DrawableUtils.createStateListDrawable(
                normalDrawable,
                ColorDrawable(Color.TRANSPARENT),
                focusedDrawable,
                ColorDrawable(Color.TRANSPARENT)
        )
    }
}
