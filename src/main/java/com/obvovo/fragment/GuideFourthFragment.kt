/*
 * Shows up to eight option views labelled from the hosting GuideActivity's items and reports the
 * chosen one back to it. Views are registered in a fixed order, so mViewArray[i] lines up with
 * items[i], and each filled view carries its item as its tag. A click stores that item's id as the
 * activity's character and advances the guide, while Back returns to the previous page.
 */
package com.obvovo.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.obvovo.R
import com.obvovo.activity.GuideActivity
import com.obvovo.fragment.base.BaseFragment

class GuideFourthFragment : BaseFragment(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_fourth
    }


    /**
     * Filled only by setOnClickListener, in call order one through eight; the loop and the focus
     * request below index into it, so the registrations must come first.
     */
    val mViewArray = mutableListOf<TextView>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListener(view, R.id.one)
        setOnClickListener(view, R.id.two)
        setOnClickListener(view, R.id.three)
        setOnClickListener(view, R.id.four)
        setOnClickListener(view, R.id.five)
        setOnClickListener(view, R.id.six)
        setOnClickListener(view, R.id.seven)
        setOnClickListener(view, R.id.eight)
        val activity = activity
        if (activity is GuideActivity) {
            for ((i, item) in activity.items.withIndex()) {
                // Only views with a matching item become visible; with three items, views one to
                // three show and the rest keep their layout visibility.
                mViewArray[i].visibility = View.VISIBLE
                mViewArray[i].tag = item
                mViewArray[i].text = item.name
            }
        }
        // Focus starts on the first option view.
        mViewArray[0].requestFocus()
    }

    // Registers the option view as click target and keeps it in the option list
    fun setOnClickListener(view: View, id: Int) {
        val text = view.findViewById<TextView>(id)
        text.setOnClickListener(this)
        mViewArray.add(text)
    }

    override fun onClick(v: View?) {
        if (v != null) {
            val id = v.id
            when (id) {
                R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight -> {
                    val activity = activity
                    if (activity is GuideActivity) {
                        val tag = v.tag
                        if (tag is GuideActivity.Item) {
                            // An untagged option leaves character unchanged, but goNext
                            // still runs.
                            activity.character = tag.id.toString()
                        }
                        activity.goNext()
                    }
                }
            }
        }

    }

    override fun onBackPressed(): Boolean {
        val activity = activity
        if (activity is GuideActivity) {
            activity.goBack()
            return true
        } else {
            return false
        }
    }

}
