/*
 * Shows up to four choice buttons filled from the host GuideActivity's items, and a tap stores the
 * chosen item's id as the activity's age before moving the guide forward. onViewCreated ties each
 * TextView to one item through its tag, and onClick reads that tag back. Back presses go to the
 * activity's goBack only when the host is a GuideActivity.
 */
package com.obvovo.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.obvovo.R
import com.obvovo.activity.GuideActivity
import com.obvovo.fragment.base.BaseFragment

class GuideThirdFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_third
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val one = view.findViewById<TextView>(R.id.one)
        one.setOnClickListener(this)
        val two = view.findViewById<TextView>(R.id.two)
        two.setOnClickListener(this)
        val three = view.findViewById<TextView>(R.id.three)
        three.setOnClickListener(this)
        val four = view.findViewById<TextView>(R.id.four)
        four.setOnClickListener(this)

        // The order here sets the pairing: the first item fills one, the second fills two, and so
        // on.
        val list = arrayListOf(one, two, three, four)

        if (activity != null && activity is GuideActivity) {
            val rootActivity = activity as GuideActivity
            val items = rootActivity.items

            var i = 0
            for (item in items) {
                list[i].visibility = View.VISIBLE
                // The tag holds the whole item so that onClick can read its id straight from the
                // clicked view.
                list[i].tag = item
                list[i].text = item.name
                i++
            }

        }

        // Focus goes to the first button whether or not an item was assigned to it.
        list[0].requestFocus()

    }

    override fun onClick(view: View?) {
        if (view != null)
            when (view.id) {
                R.id.one, R.id.two, R.id.three, R.id.four -> if (activity != null && activity is GuideActivity) {
                    // age is set only when the tag is an Item; goNext() runs either way.
                    if (view.tag != null && view.tag is GuideActivity.Item) {
                        (activity as GuideActivity).age = (view.tag as GuideActivity.Item).id.toString()
                    }
                    (activity as GuideActivity).goNext()
                }
                else -> {
                }
            }
    }

    override fun onBackPressed(): Boolean {
        if (activity != null && activity is GuideActivity) {
            val activity = activity as GuideActivity
            activity.goBack()
            // True marks the back press as consumed by goBack().
            return true
        }
        // Returning false leaves the back press to the caller when the host is not a
        // GuideActivity.
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
