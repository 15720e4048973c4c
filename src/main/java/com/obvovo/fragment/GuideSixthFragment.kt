/*
 * Shows a final text page built from three strings passed as fragment arguments, and leads from
 * the guide into MainActivity. newInstance packs the title, subhead and body text under fixed
 * keys, and onViewCreated reads them back by the same keys. It shows the title as plain text and
 * the other two as rendered HTML. The next button gets a state-based background from two rounded
 * drawables with the same scaled corner radius. Clicking it starts MainActivity and finishes the
 * hosting activity.
 */
package com.obvovo.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.text.Html
import android.view.View
import android.widget.TextView
import com.lanbezo.ui.ScreenScaler
import com.obvovo.MainActivity
import com.obvovo.R
import com.obvovo.activity.GuideActivity
import com.obvovo.fragment.base.BaseFragment
import com.obvovo.utils.DrawableUtils

class GuideSixthFragment : BaseFragment(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_sixth
    }

    companion object {
        /**
         * The keys written here must match the ones read in onViewCreated; a fragment created
         * without this method has no arguments and closes its activity.
         */
        fun newInstance(title: String, subhead: String, context: String): GuideSixthFragment {
            val fragment = GuideSixthFragment()
            val bundle = Bundle()
            run {
                bundle.putString("title", title)
                bundle.putString("subhead", subhead)
                bundle.putString("context", context)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments
        if (arguments == null) {
            activity.finish()
            return
        }
        val title = arguments.getString("title")
        val subhead = arguments.getString("subhead")
        val context = arguments.getString("context")
        val titleView = view.findViewById<TextView>(R.id.title)
        val desc1 = view.findViewById<TextView>(R.id.desc1)
        val desc2 = view.findViewById<TextView>(R.id.desc2)
        titleView.text = title
        desc1.text = Html.fromHtml(subhead)
        desc2.text = Html.fromHtml(context)
        val textView = view.findViewById<View>(R.id.next)
        textView.setOnClickListener(this)
        // A translucent white rounded fill, passed first of the four drawables to
        // createStateListDrawable.
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(0x33FFFFFF)
        gradientDrawable.cornerRadius = ScreenScaler.scale(41).toFloat()
        val drawable = ContextCompat.getDrawable(activity,R.drawable.category_item_focus)
        // The corner radius is set only when the focus resource loads as a GradientDrawable;
        // otherwise it is passed on unchanged.
        if (drawable is GradientDrawable) {
            drawable.cornerRadius = ScreenScaler.scale(41).toFloat()
        }
        textView.background=DrawableUtils.createStateListDrawable(gradientDrawable, ColorDrawable(Color.TRANSPARENT), drawable, ColorDrawable(Color.TRANSPARENT))
    }


    override fun onClick(v: View?) {
        if (v != null) {
            val id = v.id
            if (id == R.id.next) {
                val activity = activity
                if (activity != null) {
                    val intent = Intent(activity, MainActivity::class.java)
                    startActivity(intent)
                    // Finishing the host after the launch means Back from MainActivity does not
                    // return to this guide page.
                    activity.finish()
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        val activity = activity
        if (activity is GuideActivity) {
            // Back moves to the page before and returns true only when hosted by GuideActivity.
            activity.goBack()
            return true
        } else {
            return false
        }
    }

}
