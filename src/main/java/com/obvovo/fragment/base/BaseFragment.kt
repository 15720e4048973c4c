/*
 * Base for the app's fragments; subclasses supply getLayoutId and override only the hooks they
 * need. The view flag and the login helper's context follow the lifecycle calls made here, so a
 * subclass that overrides these must call super.
 */
package com.obvovo.fragment.base

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvovo.activity.ShowFragmentActivity
import com.obvovo.fragment.LoginHelper
import com.obvovo.interfaces.OnBackListener

/**
 * Fragment 基类: inflates getLayoutId(), keeps the login helper in step with resume and pause,
 * and answers the host's back press with false (not handled) unless a subclass handles it.
 */
abstract class BaseFragment : Fragment(), OnBackListener {

    /**
     * True from onViewCreated until onDestroyView, so an async reply binds to views only while
     * they exist.
     */
    var isViewReady = false

    /**
     * Each fragment instance has its own helper.
     */
    val loginHelper = LoginHelper()

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewReady = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isViewReady = false
    }

    override fun onResume() {
        super.onResume()
        // The helper gets the current activity on every resume, paired with the clearing in
        // onPause.
        loginHelper.onResume(activity)
    }

    override fun onPause() {
        super.onPause()
        // Clearing mContext on pause keeps the helper from holding the paused activity.
        loginHelper.mContext = null
    }

    override fun onBackPressed(): Boolean = false

    /**
     * 设置宿主页面的背景图; only a ShowFragmentActivity host has one.
     */
    fun loadBackground(url: String) {
        (activity as? ShowFragmentActivity)?.setBgImage(url)
    }
}
