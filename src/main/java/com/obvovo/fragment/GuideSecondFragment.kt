/*
 * Lets the user pick between a boy view and a girl view, labelled from the hosting GuideActivity's
 * items, and passes the choice back to the activity. onViewCreated names each view and tags it
 * with its item. onClick turns that tag into the activity's sex value and moves to the next guide
 * page, while Back returns to the previous one.
 */
package com.obvovo.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.obvovo.R
import com.obvovo.activity.GuideActivity
import com.obvovo.fragment.base.BaseFragment

class GuideSecondFragment : BaseFragment(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_second
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val girl = view.findViewById<View>(R.id.girl)
        girl.setOnClickListener(this)
        val boy = view.findViewById<View>(R.id.boy)
        boy.setOnClickListener(this)
        val boyName = view.findViewById<TextView>(R.id.boy_name)
        val girlName = view.findViewById<TextView>(R.id.girl_name)
        val activity = activity
        if (activity is GuideActivity) {
            val linkedItems = activity.items
            // With fewer than two items neither view gets a name or a tag, so a click only
            // advances.
            if (linkedItems.size >= 2) {
                for (i in 0..1) {
                    val item = linkedItems[i]
                    // Only the first two entries are read; id 1 fills the boy view, id 2 the
                    // girl view, and any other id leaves its view untagged.
                    if (item.id == 1) {
                        boyName.text = item.name
                        boy.tag = item
                    } else if (item.id == 2) {
                        girlName.text = item.name
                        girl.tag = item
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            val id = v.id
            val activity = activity
            // Both the id check and the host check must pass; otherwise the click does nothing.
            if ((id == R.id.girl || id == R.id.boy) && activity is GuideActivity) {
                val tag = v.tag
                if (tag is GuideActivity.Item) {
                    // Sex is set only from a tagged view; goNext runs either way.
                    activity.sex = tag.id.toString()
                }
                activity.goNext()
            }
        }
    }

    /**
     * Returns true to mark Back as handled only when the host is GuideActivity; any other host
     * gets false.
     */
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
