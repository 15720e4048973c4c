/*
 * Shows or hides the soft keyboard through InputMethodManager, doing nothing when the context, the
 * view or the service is missing. It also detects keyboard visibility by measuring how much of the
 * root view the visible window frame leaves uncovered. KeyboardListener registers itself on
 * construction and reports only changes of state, which it tracks in isShow.
 */
package com.obvovo.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

/**
 * 虚拟键盘工具类
 */
object InputMethodUtils {
	/**
	 * 显示虚拟键盘
	 */
	fun showInputMethod(
		context: Context?,
		view: View?
	) {
		if (context == null || view == null) return
		val imm =
			context.getSystemService(Context.INPUT_METHOD_SERVICE)
		if (imm == null || imm !is InputMethodManager) return
		imm.showSoftInput(
			view,
			0
		)
	}

	/**
	 * 隐藏虚拟键盘
	 */
	fun hideInputMethod(
		context: Context?,
		view: View?
	) {
		if (context == null || view == null) return
		val methodManager =
			context.getSystemService(Context.INPUT_METHOD_SERVICE)
		if (methodManager == null || methodManager !is InputMethodManager) return
		methodManager.hideSoftInputFromWindow(
			view.windowToken,
			0
		)
	}

	/**
	 * Construction alone starts listening, because init adds this object to the root view's
	 * ViewTreeObserver.
	 */
	class KeyboardListener(rootView: View, l: KeyboardStateListener) :
		ViewTreeObserver.OnGlobalLayoutListener {
		private var isShow = false
		private var mRootView: View
		private var mKeyboardStateListener: KeyboardStateListener?

		override fun onGlobalLayout() {
			val r = Rect()
			mRootView.getWindowVisibleDisplayFrame(r)
			val screenHeight: Int = mRootView.getRootView().getHeight()
			// Example: root height 1920 with a visible frame from 0 to 1100 gives 820, above 200,
			// so it reports shown; a frame from 0 to 1880 gives 40, so it reports hidden.
			val heightDifference: Int = screenHeight - (r.bottom - r.top)
			// Only transitions notify the listener; repeated layout passes in the same state are
			// ignored, and a difference of exactly 200 keeps the current state.
			if (!isShow && heightDifference > 200) {
				isShow = true
				if (mKeyboardStateListener != null) {
					mKeyboardStateListener!!.onAction(isShow)
				}
			} else run {
				if (isShow && heightDifference < 200) {
					isShow = false
					if (mKeyboardStateListener != null) {
						mKeyboardStateListener!!.onAction(isShow)
					}
				}
			}
		}

		interface KeyboardStateListener {
			fun onAction(show: Boolean)
		}

		init {
			mRootView = rootView
			mKeyboardStateListener = l
			mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this)
		}
	}
}
