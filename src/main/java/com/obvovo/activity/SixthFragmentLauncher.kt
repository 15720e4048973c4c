/*
 * Used as a function-typed response callback for GuideActivity. It reads title, subhead and
 * context from the response's data object. On first open it shows GuideSixthFragment in
 * content_fragment with those values as arguments; otherwise it finishes the activity.
 */
package com.obvovo.activity

import android.os.Bundle
import com.obvovo.R
import com.obvovo.fragment.GuideSixthFragment
import com.obvovo.utils.JsonUtils
import org.json.JSONObject

/**
 * 首次打开时显示引导第六页，否则关闭页面
 *
 */
class SixthFragmentLauncher(private val activity: GuideActivity) : (JSONObject?) -> Unit {
    override fun invoke(response: JSONObject?) {
        showSixthFragment(response)
    }

    private fun showSixthFragment(response: JSONObject?) {
        val rs = JsonUtils.getData(response)
        // Without a data object nothing happens: no fragment is shown and the activity stays open.
        rs?.let {
            val title = it.optString("title")
            val subhead = it.optString("subhead")
            // The "context" field is forwarded under the same key in the bundle.
            val content = it.optString("context")
            // Reads the isFirstOpen flag that GuideRequestHandler assigns from the stored
            // first_open preference.
            if (activity.isFirstOpen) {
                val fragmentManager = activity.fragmentManager
                val ft = fragmentManager.beginTransaction()
                val fragment = GuideSixthFragment()
                val bundle = Bundle()
                bundle.putString("title", title)
                bundle.putString("subhead", subhead)
                bundle.putString("context", content)
                fragment.arguments = bundle
                // commitAllowingStateLoss lets the replace go through even after state is saved,
                // where commit() would throw, at the cost of possibly losing it on restore.
                ft.replace(R.id.content_fragment, fragment).commitAllowingStateLoss()
            } else {
                activity.finish()
            }
        }
    }
}
