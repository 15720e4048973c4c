/*
 * Shows a full-screen dialog with one hint line and two buttons, used for network errors and for
 * confirming logout. A caller builds it through the companion factories, which store the hint,
 * button labels and click listeners in plain fields and then show the fragment. When the view is
 * created, onViewCreated copies those fields into the views once, so they must be set before that
 * point. Each button runs its listener, if any, and then dismisses the dialog.
 */
package com.obvovo.fragment.dialog

import android.app.FragmentManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.lanbezo.ui.ScreenScaler
import com.obvovo.MyApp
import com.obvovo.R
import com.obvovo.utils.DrawableUtils

class NetErrorDialog : FullScreenDialogFragment() {
    lateinit var mHintView:TextView
    lateinit var mLeftBtn: TextView
    lateinit var mRightBtn: TextView
    var leftClickListener: View.OnClickListener? = null
    var rightClickListener: View.OnClickListener? = null
    /**
     * Read only in onViewCreated, so a change made after the view exists does not refresh the
     * hint.
     */
    var mHintText: String = ""
    /**
     * An empty label leaves the button with whatever text the layout gives it.
     */
    var leftText: String = ""
    var rightText: String = ""

    // Gives the button a rounded background that changes with its state.
    private fun createBtnBgDrawable(view: View){
        // mutate gives this drawable its own state, so changing the corner radius does not alter
        // other users of the same resource.
        val normal = ContextCompat.getDrawable(activity, R.drawable.ffffff_shape)?.mutate()
        if (normal is GradientDrawable) {
            normal.cornerRadius = ScreenScaler.scale(35).toFloat()
        }
        val pressed = ContextCompat.getDrawable(activity, R.drawable.fffa50_shape)?.mutate()
        if (pressed is GradientDrawable) {
            pressed.cornerRadius = ScreenScaler.scale(35).toFloat()
            pressed.setStroke(ScreenScaler.scale(4), Color.WHITE)
        }
        // If the normal drawable cannot be loaded, the !! throws a NullPointerException here.
        view.background = DrawableUtils.createStateListDrawable(normal!!,
                ColorDrawable(Color.TRANSPARENT),
                pressed,
                ColorDrawable(Color.TRANSPARENT))
    }

    fun setHintText(s: String) {
        this.mHintText = s
    }

    fun setBtnText(leftText: String, rightText: String) {
        this.leftText = leftText
        this.rightText = rightText
    }

    fun setBtnListener(leftClickListener: View.OnClickListener?, rightClickListener: View.OnClickListener?) {
        this.leftClickListener = leftClickListener
        this.rightClickListener = rightClickListener
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes the base class always inflates a view from getLayoutId, so view is never null.
        mHintView = view!!.findViewById(R.id.hint)
        mLeftBtn = view.findViewById(R.id.left_btn)
        mRightBtn = view.findViewById(R.id.right_btn)

        createBtnBgDrawable(mRightBtn)
        createBtnBgDrawable(mLeftBtn)
        // Set without an emptiness check, so an empty hint shows a blank line rather than any
        // layout text.
        mHintView.text = mHintText
        if(!TextUtils.isEmpty(leftText))
            mLeftBtn.text = leftText
        if(!TextUtils.isEmpty(rightText))
            mRightBtn.text = rightText
        // The listener runs before dismissal, so it still sees the dialog attached.
        // dismissAllowingStateLoss also works after the host has saved its state, where a plain
        // dismiss would throw.
        mRightBtn.setOnClickListener {
            rightClickListener?.onClick(it)
            dismissAllowingStateLoss()
        }
        mLeftBtn.setOnClickListener {
            leftClickListener?.onClick(it)
            dismissAllowingStateLoss()
        }

    }

    /**
     * Only delegates to the base implementation.
     */
    override fun show(manager: FragmentManager?, tag: String?) {
        super.show(manager, tag)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_net_error_dialog
    }

    companion object {

        /**
         * The fields are set before show because show commits the transaction, and the view that
         * reads them is created later.
         */
        fun showDialog(fragmentManager: FragmentManager, hintString: String, leftText: String, rightText: String,
                       leftClickListener: View.OnClickListener?, rightClickListener: View.OnClickListener?): NetErrorDialog {
            val d = NetErrorDialog()
            d.setHintText(hintString)
            d.setBtnText(leftText, rightText)
            d.setBtnListener(leftClickListener, rightClickListener)
            d.show(fragmentManager, "NetErrorDialog")
            return d
        }

        /**
         * The left button confirms logout and the right button cancels, so the caller's listeners
         * must follow that order.
         */
        fun showDialogForLogout(fragmentManager: FragmentManager, leftClickListener: View.OnClickListener?, rightClickListener:  View.OnClickListener?):NetErrorDialog{
            return showDialog(fragmentManager,
                    MyApp.instance.resources.getString(R.string.logout_dialog_hint),
                    MyApp.instance.resources.getString(R.string.confirm_logout),
                    MyApp.instance.resources.getString(R.string.cancel),
                    leftClickListener,
                    rightClickListener)
        }

        /**
         * The left button reloads and the right button goes back.
         */
        fun showDialogForHttpRequestError(fragmentManager: FragmentManager, leftClickListener: View.OnClickListener?, rightClickListener: View.OnClickListener?):NetErrorDialog{
            return showDialog(fragmentManager,
                    MyApp.instance.resources.getString(R.string.internet_error_check_connection),
                    MyApp.instance.resources.getString(R.string.reload),
                    MyApp.instance.resources.getString(R.string.back),
                    leftClickListener,
                    rightClickListener)
        }

        /**
         * This uses the same hint and reload button as the HTTP error case, but the right button
         * exits the app.
         */
        fun showDialogForNetWorkAvailable(fragmentManager: FragmentManager, leftClickListener: View.OnClickListener?, rightClickListener: View.OnClickListener?):NetErrorDialog{
            return showDialog(fragmentManager,
                    MyApp.instance.resources.getString(R.string.internet_error_check_connection),
                    MyApp.instance.resources.getString(R.string.reload),
                    MyApp.instance.resources.getString(R.string.exit_app),
                    leftClickListener,
                    rightClickListener)
        }
    }
}
