/*
 * Shows a full-screen prompt with a title and two buttons, configured entirely through fields that
 * are set before the dialog is shown. The companion factories create an instance and copy the
 * title, button texts, background drawable, single-button flag and listeners onto it. They then
 * call show, and onViewCreated later reads those fields to fill the layout. Because the fields are
 * read only when the view is created, setters must run before that point for their values to
 * appear. Either button runs its optional listener and then dismisses the dialog.
 */
package com.obvovo.fragment.dialog

import android.app.FragmentManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obvovo.MyApp
import com.obvovo.R

class OpenVipDialog : FullScreenDialogFragment() {
    lateinit var mTitleView: TextView
    lateinit var mLeftBtn: TextView
    lateinit var mRightBtn: TextView
    lateinit var mBgLayout: LinearLayout
    /**
     * When true, the right button is set to GONE so only the left button remains.
     */
    var mShowSingleBtn: Boolean = false
    /**
     * Drawable resource id for the background; 0 means the layout's own background is kept.
     */
    var mBgImg: Int = 0
    var leftClickListener: View.OnClickListener? = null
    var rightClickListener: View.OnClickListener? = null
    /**
     * The title is always assigned to the title view, so an empty string clears any text the
     * layout declares, unlike the button texts, which are skipped when empty.
     */
    var mTitleText: String = ""
    var leftText: String = ""
    var rightText: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_open_vip_dialog
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null view skips all binding, leaving the lateinit views unassigned.
        view?.let {
            mTitleView = it.findViewById(R.id.title)
            mLeftBtn = it.findViewById(R.id.left_btn)
            mRightBtn = it.findViewById(R.id.right_btn)
            mBgLayout = it.findViewById(R.id.bg_layout)
            if (mBgImg != 0) {
                mBgLayout.run {
                    // The drawable is resolved through the MyApp.instance context rather than the
                    // fragment's own context.
                    background = ContextCompat.getDrawable(MyApp.instance, mBgImg)
                }
            }

            if (mShowSingleBtn) {
                mRightBtn.run {
                    visibility = View.GONE

                }
            }

            mTitleView.run {
                text = mTitleText
            }

            // Empty button text keeps the label declared in the layout.
            if (!TextUtils.isEmpty(leftText)) {
                mLeftBtn.run {
                    text = leftText
                }
            }

            // The text is applied even when the right button is hidden by the single-button flag,
            // in which case it has no visible effect.
            if (!TextUtils.isEmpty(rightText)) {
                mRightBtn.run {
                    text = rightText

                }
            }

            mRightBtn.run {
                // The listener runs first, then the dialog closes; with a null listener the button
                // only dismisses. Allowing state loss lets the dismissal go ahead even after the
                // host has saved its state.
                setOnClickListener {
                    rightClickListener?.onClick(it)
                    dismissAllowingStateLoss()
                }
            }

            mLeftBtn.run {
                setOnClickListener {
                    leftClickListener?.onClick(it)
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    companion object {


        /**
         * Uses the class name as the fragment tag. singleBtn has a default value but is followed
         * by required parameters, so callers must still pass it positionally or name the later
         * arguments.
         */
        fun showDialog(fragmentManager: FragmentManager, titleString: String,
                       leftText: String, rightText: String,
                       bgImg: Int, singleBtn: Boolean = false, leftClickListener: View.OnClickListener?, rightClickListener: View.OnClickListener?):
                OpenVipDialog {
            val newFragment = OpenVipDialog()
            newFragment.setTitleText(titleString)
            newFragment.mShowSingleBtn = singleBtn
            newFragment.mBgImg = bgImg
            newFragment.setBtnText(leftText, rightText)
            newFragment.setBtnListener(leftClickListener, rightClickListener)
            newFragment.show(fragmentManager, "OpenVipDialog")
            return newFragment
        }

        /**
         * Same as the overload above, but the caller chooses the fragment tag, so differently
         * tagged instances can be looked up separately.
         */
        fun showDialog(fragmentManager: FragmentManager, titleString: String,
                       leftText: String, rightText: String,
                       bgImg: Int, singleBtn: Boolean = false, leftClickListener: View.OnClickListener?, rightClickListener: View.OnClickListener?, tag: String):
                OpenVipDialog {
            val newFragment = OpenVipDialog()
            newFragment.setTitleText(titleString)
            newFragment.mShowSingleBtn = singleBtn
            newFragment.mBgImg = bgImg
            newFragment.setBtnText(leftText, rightText)
            newFragment.setBtnListener(leftClickListener, rightClickListener)
            newFragment.show(fragmentManager, tag)
            return newFragment
        }

        /**
         * * 试看已结束界面
         */
        fun showTrySeeOver(fragmentManager: FragmentManager, leftClickListener: View.OnClickListener?, rightClickListener: View.OnClickListener?): OpenVipDialog {
            // With singleBtn set to true, the right cancel button is hidden, so only the
            // open-membership button shows; the fragment is tagged "trysee".
            val title: String = MyApp.instance.resources.getString(R.string.try_see_end_open_vip)
            val left: String = MyApp.instance.resources.getString(R.string.open_membership)
            val right: String = MyApp.instance.resources.getString(R.string.cancel)
            return showDialog(fragmentManager, title, left, right, R.drawable.open_vip_dialog_bg, true, leftClickListener, rightClickListener, "trysee")
        }

        /**
         * * 提示开通vip dialog
         */
        private fun showNeedOpenVip(fragmentManager: FragmentManager, leftClickListener: View.OnClickListener?, rightClickListener: View.OnClickListener?): OpenVipDialog {
            val title: String = MyApp.instance.resources.getString(R.string.need_open_watch_video)
            val left: String = MyApp.instance.resources.getString(R.string.open_membership)
            val right: String = MyApp.instance.resources.getString(R.string.cancel)
            // Uses the default class-name tag and hides the right button, like the try-see
            // variant.
            return showDialog(fragmentManager, title, left, right, R.drawable.open_vip_dialog_bg, true, leftClickListener, rightClickListener)
        }

        /**
         * * 退出activity 提示
         */
        private fun showExitActivity(fragmentManager: FragmentManager, leftClickListener: View.OnClickListener?, rightClickListener: View.OnClickListener?): OpenVipDialog {
            val title: String = MyApp.instance.resources.getString(R.string.story_not_finish_are_u_sure_leave)
            val left: String = MyApp.instance.resources.getString(R.string.keep_watch)
            val right: String = MyApp.instance.resources.getString(R.string.cruel_exit)
            // Both buttons show here: the left one continues watching and the right one exits,
            // each dismissing after its listener runs.
            return showDialog(fragmentManager, title, left, right, R.drawable.exit_activity_dialog_bg, false, leftClickListener, rightClickListener)
        }

    }

    fun setTitleText(s: String) {
        mTitleText = s
    }

    fun setShowSingleBtn(f: Boolean) {
        mShowSingleBtn = f
    }

    fun setBgImage(img: Int) {
        mBgImg = img
    }

    fun setBtnText(leftText: String, rightText: String) {
        this.leftText = leftText
        this.rightText = rightText
    }

    fun setBtnListener(leftClickListener: View.OnClickListener?, rightClickListener: View.OnClickListener?) {
        this.leftClickListener = leftClickListener
        this.rightClickListener = rightClickListener
    }

    /**
     * Only delegates to the base class, passing the manager and tag through unchanged.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        super.show(manager, tag)
    }


}
