/*
 * A two-button confirmation dialog with a title and a message. The companion factories create an
 * instance, copy the texts and listeners into its fields, and then show it. Later, onViewCreated
 * copies those fields into the layout's views once. Text must therefore be set before the view is
 * created. A tap on either button first runs that side's optional listener and then dismisses the
 * dialog.
 */
package com.obvovo.fragment.dialog

import android.app.FragmentManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.obvovo.MyApp
import com.obvovo.R

class LogoutAndCleanHistoryDialog : FullScreenDialogFragment() {
    lateinit var mMsgView: TextView
    lateinit var mTitleView: TextView
    lateinit var mLeftBtn: TextView
    lateinit var mRightBtn: TextView
    var leftClickListener: View.OnClickListener? = null
    var rightClickListener: View.OnClickListener? = null
    /**
     * Empty title and message strings are shown as they are. Empty button strings leave the
     * layout's own button labels in place (see onViewCreated).
     */
    var mTitleText = ""
    var mMsgText = ""
    var leftText = ""
    var rightText = ""

    companion object {
        /**
         * All fields are set before show(), so onViewCreated, which runs later when the fragment
         * transaction executes, already sees them. The instance is returned so the caller can keep
         * a handle on it.
         */
        fun showDialog(
            fragmentManager: FragmentManager,
            titleString: String,
            msgString: String,
            leftText: String,
            rightText: String,
            leftClickListener: View.OnClickListener?,
            rightClickListener: View.OnClickListener?
        ): LogoutAndCleanHistoryDialog {
            val logoutAndCleanHistoryDialog =
                LogoutAndCleanHistoryDialog()
            logoutAndCleanHistoryDialog.mTitleText = titleString
            logoutAndCleanHistoryDialog.mMsgText = msgString
            logoutAndCleanHistoryDialog.leftText=leftText
            logoutAndCleanHistoryDialog.rightText=rightText
            logoutAndCleanHistoryDialog.leftClickListener = leftClickListener
            logoutAndCleanHistoryDialog.rightClickListener = rightClickListener
            logoutAndCleanHistoryDialog.show(fragmentManager, "LogoutAndCleanHistoryDialog")
            return logoutAndCleanHistoryDialog
        }

        /**
         * Loads the four strings from the application's resources. The left button gets the
         * confirm text and the right button gets the cancel text, so leftClickListener is the
         * confirm action.
         */
        fun showDialogForLogout(
            fragmentManager: FragmentManager,
            leftClickListener: View.OnClickListener?,
            rightClickListener: View.OnClickListener?
        ): LogoutAndCleanHistoryDialog {
            val title = MyApp.instance.resources.getString(R.string.are_you_sure_quit)
            val msg = MyApp.instance.resources.getString(R.string.are_you_sure_quit__hint)
            val leftBtn = MyApp.instance.resources.getString(R.string.confirm_logout)
            val rightBtn = MyApp.instance.resources.getString(R.string.cancel)
            return showDialog(
                fragmentManager,
                title,
                msg,
                leftBtn,
                rightBtn,
                leftClickListener,
                rightClickListener
            )
        }

        /**
         * Same flow as showDialogForLogout. Only the string resources differ: left is confirm,
         * right is cancel.
         */
        fun showDialogForCleanHistory(
            fragmentManager: FragmentManager,
            leftClickListener: View.OnClickListener?,
            rightClickListener: View.OnClickListener?
        ): LogoutAndCleanHistoryDialog {
            val title =
                MyApp.instance.resources.getString(R.string.are_you_sure_clean_history)
            val msg = MyApp.instance.resources.getString(R.string.are_you_sure_clean_history__hint)
            val leftBtn = MyApp.instance.resources.getString(R.string.confirm_clean)
            val rightBtn = MyApp.instance.resources.getString(R.string.cancel)
            return showDialog(
                fragmentManager,
                title,
                msg,
                leftBtn,
                rightBtn,
                leftClickListener,
                rightClickListener
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.logout_dialog
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a null view nothing is bound, and the lateinit view fields stay uninitialized.
        if (view == null) return
        mMsgView = view.findViewById<TextView>(R.id.msg)
        mTitleView = view.findViewById<TextView>(R.id.title)
        mLeftBtn = view.findViewById<TextView>(R.id.left_btn)
        mRightBtn = view.findViewById<TextView>(R.id.right_btn)
        mTitleView.text = mTitleText
        mMsgView.text = mMsgText
        // An empty leftText, for example when only the title and message were set, keeps the label
        // defined in the layout.
        if(!TextUtils.isEmpty(leftText)){
            mLeftBtn.text=leftText
        }
        if(!TextUtils.isEmpty(rightText)){
            mRightBtn.text=rightText
        }
        // The caller's listener runs before the dismiss. dismissAllowingStateLoss lets the dismiss
        // go through even after the host has saved its state.
        mRightBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (rightClickListener != null) {
                    rightClickListener!!.onClick(v)
                }
                dismissAllowingStateLoss()
            }
        })
        mLeftBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (leftClickListener != null) {
                    leftClickListener!!.onClick(v)
                }
                dismissAllowingStateLoss()
            }
        })
    }

    /**
     * These setters only change what is shown if they are called before onViewCreated. After that
     * point the views are not updated.
     */
    fun setMsgText(s: String) {
        mMsgText = s
    }

    fun setTitleText(s: String) {
        mTitleText = s
    }

    fun setBtnText(leftText: String, rightText: String) {
        this.leftText = leftText
        this.rightText = rightText
    }

    /**
     * Listeners are read at click time, so replacing them takes effect on the next tap, even while
     * the dialog is already showing.
     */
    fun setBtnListener(leftClickListener: View.OnClickListener?, rightClickListener: View.OnClickListener?) {
        this.leftClickListener = leftClickListener
        this.rightClickListener = rightClickListener
    }

    /**
     * Only delegates to the superclass show with the same arguments.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        super.show(manager, tag)
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

}
