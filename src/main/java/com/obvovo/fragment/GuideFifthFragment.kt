/*
 * Last choice page of the guide flow. Up to eight fixed TextViews show the options in
 * GuideActivity.items, and clicking one stores that option's id as the activity's culture. The
 * same click writes the sex, age, character and culture answers, plus a finished flag, through
 * PreferenceHelper and then shows the sixth step. mViewArray maps the layout's views to items by
 * position, in the order onViewCreated registers them. Back presses go to GuideActivity.goBack.
 */
package com.obvovo.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.obvovo.R
import com.obvovo.activity.GuideActivity
import com.obvovo.activity.SixthFragmentLauncher
import com.obvovo.fragment.base.BaseFragment
import com.obvovo.utils.PreferenceHelper

class GuideFifthFragment : BaseFragment(), View.OnClickListener {


    override fun getLayoutId(): Int = R.layout.fragment_guide_fifth

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }

        when (v.id){
            R.id.one,
            R.id.two,
            R.id.three,
            R.id.four ,
            R.id.five,
            R.id.six,
            R.id.seven,
            R.id.eight
            -> {
                // 设置参数
                if(activity is GuideActivity){
                    // The tag comes from items in onViewCreated. A view with no Item tag leaves
                    // culture as it was, and the other answers are still saved.
                    if(v.tag is GuideActivity.Item){
                        val item = (v.tag as GuideActivity.Item)
                        (activity as GuideActivity).culture = item.id.toString()
                    }

                    val guideActivity = activity as GuideActivity

                    // Each answer is read from the activity's fields as they stand at this click,
                    // and the guide-finished flag is stored as true with them.
                    PreferenceHelper.put(guideActivity, PreferenceHelper.getSexKey(), guideActivity.sex)
                    PreferenceHelper.put(guideActivity, PreferenceHelper.getAgeKey(), guideActivity.age)
                    PreferenceHelper.put(guideActivity, PreferenceHelper.getCharacterKey(), guideActivity.character)
                    PreferenceHelper.put(guideActivity, PreferenceHelper.getCultureKey(), guideActivity.culture)
                    PreferenceHelper.put(guideActivity, PreferenceHelper.getGuideFinishedKey(), true)

                    GuideActivity.showSixth(guideActivity, SixthFragmentLauncher(guideActivity))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The registration order sets the mViewArray order: index 0 is R.id.one and index 7 is
        // R.id.eight. Items are placed onto the views in this order below.
        setOnClickListener(view, R.id.one)
        setOnClickListener(view, R.id.two)
        setOnClickListener(view, R.id.three)
        setOnClickListener(view, R.id.four)
        setOnClickListener(view, R.id.five)
        setOnClickListener(view, R.id.six)
        setOnClickListener(view, R.id.seven)
        setOnClickListener(view, R.id.eight)

        if(activity is GuideActivity){
            val items = (activity as GuideActivity).items
            var index = 0
            // Item k goes to the k-th view, which is made visible, tagged with the item for
            // onClick and labelled with its name. For example, three items fill views one to
            // three, and the rest keep their layout visibility.
            for (item in items){
                mViewArray[index].visibility = View.VISIBLE
                mViewArray[index].tag = item
                mViewArray[index].text = item.name
                index++
            }
        }

        // Focus starts on the first option view whether or not an item was put there.
        mViewArray[0].requestFocus()
    }

    /**
     * Returns true, meaning the back press was handled, only when hosted by GuideActivity; any
     * other host gets false.
     */
    override fun onBackPressed(): Boolean {
        if(activity is GuideActivity){
            (activity as GuideActivity).goBack()
            return true
        }
        return false
    }

    /**
     * Finds the TextView by id, makes this fragment its click listener and appends it to
     * mViewArray, so call order decides its index.
     */
    private fun setOnClickListener(view: View, id: Int) {
        val textView = view.findViewById<TextView>(id)
        textView.setOnClickListener(this)
        mViewArray.add(textView)
    }

    val mViewArray = mutableListOf<TextView>()

}
