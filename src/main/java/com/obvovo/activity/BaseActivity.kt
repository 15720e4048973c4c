/*
 * Activity base class. onCreate runs ARouter injection right after the platform's onCreate, and
 * onResume and onPause switch isActive on and off so asynchronous callbacks can check whether the
 * screen is in the foreground.
 */
package com.obvovo.activity

import android.app.Activity
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 所有页面的基类
 *
 * Fills the subclass's @Autowired fields from the intent in onCreate, before the subclass reads
 * them, and tells replies that arrive late whether the page can still take them.
 */
open class BaseActivity : Activity() {

    /**
     * True from onResume to onPause; polling stops and late replies are dropped while it is false.
     */
    var isActive = false

    var refreshDelayMillis: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before any subclass code that follows its super.onCreate call, so a
        // subclass must call super first to see its injected fields.
        ARouter.getInstance().inject(this)
    }

    override fun onResume() {
        super.onResume()
        isActive = true
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }
}
