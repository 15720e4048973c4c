/*
 * A ViewPager whose key handling can be limited to a page range, after first offering each key
 * event to an optional outside key listener. With max at 0, every key event passed on reaches
 * ViewPager's own handling. With a positive max, only key-down of left, or of right while a
 * further page stays below max, is passed on. Other keys are reported as unhandled.
 */
package com.obvovo.view

import android.content.Context
import androidx.viewpager.widget.ViewPager
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View

class MViewPager : ViewPager{
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    /**
     * Page limit read by canScroll, where 0 means no limit: with max=3, right is allowed from
     * currentItem 1 (2 < 3) but refused from currentItem 2.
     */
    var max=0


    private var scroll = false

    private var mOnKeyListener: View.OnKeyListener? = null

    /**
     * A listener that returns true consumes the event before any paging. Otherwise canScroll
     * decides whether ViewPager's handling runs, and a refused key returns false.
     */
    override fun executeKeyEvent(event: KeyEvent): Boolean {
        if (mOnKeyListener != null) {
            if (mOnKeyListener!!.onKey(this, event.keyCode, event)) {
                return true
            }
        }


        if (canScroll( event) ) {
            return super.executeKeyEvent(event)
        } else {
            return false
        }
    }



    fun setExecuteKeyEventListener(l:View.OnKeyListener) {
        mOnKeyListener = l
    }

    private fun startScroll() {
        scroll = true
    }

    private fun stopScroll() {
        scroll = false
    }

    private fun scrollMaxPage(max: Int) {
        this.max=max
    }

    // Without a page limit every key is handled; otherwise only a key-down of
    // DPAD_LEFT, or DPAD_RIGHT while a further page is still within the limit.
    private fun canScroll(event: KeyEvent): Boolean {
        if (max == 0) return true
        if (event.action != KeyEvent.ACTION_DOWN) return false
        if (currentItem + 1 < max && event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) return true
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) return true
        return false
    }

}
