/*
 * Shows a full-screen dialog with two buttons whose titles, click actions and background image
 * come from the BackModel singleton. onViewCreated stores each button's BackModel.Btn as its view
 * tag and gives it a rounded background. onClick reads that tag back to choose one of three
 * actions: finish the host activity, dismiss the dialog, or run the button's route. Before running
 * a route to the payment activity, it runs a login step if no user is logged in. Views and clicks
 * are reported through EventTracker, and loginHelper is handed the activity in onResume and has
 * its context cleared in onPause.
 */
package com.obvovo.fragment.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.lanbezo.ui.ScreenScaler
import com.obvovo.R
import com.obvovo.fragment.LoginHelper
import com.obvovo.model.BackModel
import com.obvovo.session.UserManager
import com.obvovo.utils.DrawableUtils
import com.obvovo.utils.EventTracker
import com.obvovo.utils.ImageUtils

class BackAppDialog : FullScreenDialogFragment(), View.OnClickListener {
    val loginHelper = LoginHelper()
    lateinit var backLeftButton: Button
    lateinit var backRightButton: Button
    lateinit var rootView: LinearLayout

    override fun onClick(v: View?) {
        if (activity == null) {
            return
        }
        // Any view whose id is not back_btn1 is reported as back_btn2.
        var eid = "back_btn1"
        // The value stays -1 when the tag is not a BackModel.Btn, so the final else branch just
        // dismisses.
        var actionType = -1
        // A null view is neither tracked nor dismissed, so the dialog stays open.
        if (v != null) {
            if (v.id == R.id.back_btn1) {
                eid = "back_btn1"
            } else {
                eid = "back_btn2"
            }
            EventTracker.track(activity, EventTracker.backDialogEvent(), eid)
            val b = v.tag
            if (b != null && b is BackModel.Btn) {
                actionType = b.type
            }
            if (actionType == BackModel.ACTION_BACK) {
                activity.finish()
            } else if (actionType == BackModel.ACTION_EXIT) {
                dismissAllowingStateLoss()
            } else if (actionType == BackModel.ACTION_ROUTER) {
                val btn = b as BackModel.Btn
                val route = btn.router
                if (!TextUtils.isEmpty(route) && activity != null) {
                    // The payment page needs a logged-in user; log in first, then open it
                    if (route.contains("/activity/PayActivity")) {
                        if (!UserManager.getInstance().user.isLogin) {
                            // Executing the route and dismissing are deferred to the login
                            // callback. The return skips the dismiss below, so the dialog stays
                            // open while login runs.
                            loginHelper.startLoginJumpTargetActivityForResult(object : LoginHelper.IStartActivityForResult {
                                override fun startActivityForResult() {
                                    btn.execute(activity)
                                    dismissAllowingStateLoss()
                                }

                            })
                            return
                        }
                    }
                    btn.execute(activity)
                }
                // The dialog is also dismissed when the route is empty and nothing is executed.
                dismissAllowingStateLoss()
            } else {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout root must be a LinearLayout, or this cast throws.
        rootView = view as LinearLayout
        backLeftButton = view.findViewById(R.id.back_btn1)
        backRightButton = view.findViewById(R.id.back_btn2)
        backLeftButton.setOnClickListener(this)
        backRightButton.setOnClickListener(this)
        applyButtonBackground(backLeftButton)
        applyButtonBackground(backRightButton)

        ImageUtils.loadDrawableForViewGroup(rootView, BackModel.getInstance().bgImg)
        backLeftButton.text = BackModel.getInstance().leftBtn.title
        // The tag is what onClick reads to decide the action.
        backLeftButton.tag = BackModel.getInstance().leftBtn
        backRightButton.text = BackModel.getInstance().rightBtn.title
        backRightButton.tag = BackModel.getInstance().rightBtn
    }

    private fun applyButtonBackground(button: View) {
        run {
            // mutate() keeps the corner-radius change from affecting other drawables loaded from
            // the same resource.
            val normal = ContextCompat.getDrawable(activity, R.drawable.ffffff_shape)?.mutate()
            if (normal is GradientDrawable) {
                normal.setCornerRadius(ScreenScaler.scale(35).toFloat())
            }

            val pressed = ContextCompat.getDrawable(activity, R.drawable.fffa50_shape)?.mutate()
            if (pressed is GradientDrawable) {
                pressed.setCornerRadius(ScreenScaler.scale(35).toFloat())
                pressed.setStroke(ScreenScaler.scale(4), Color.WHITE)
            }

            val unable = ColorDrawable(Color.TRANSPARENT)
            val disable = ColorDrawable(Color.TRANSPARENT)
            // normal is force-unwrapped, so the ffffff_shape resource must load; pressed may be
            // null.
            button.background = DrawableUtils.createStateListDrawable(normal!!, unable, pressed, disable)
        }
    }

    override fun onStart() {
        super.onStart()
        EventTracker.track(activity, EventTracker.backDialogViewEvent())
    }

    override fun onResume() {
        super.onResume()
        // loginHelper receives the activity on each resume, pairing with the context reset in
        // onPause.
        loginHelper.onResume(activity)
    }

    override fun onPause() {
        super.onPause()
        loginHelper.mContext = null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_back_dialog
    }
}
