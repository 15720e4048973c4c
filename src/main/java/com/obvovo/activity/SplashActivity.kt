/*
 * Shows a splash screen, logs a launch event, and after 2 seconds opens GuideActivity on first
 * launch or MainActivity otherwise. The delay is posted on the app's main handler. If it fires
 * while the activity is paused, nothing launches. onResume then restarts the full 2-second wait.
 */
package com.obvovo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obvovo.MainActivity
import com.obvovo.MyApp
import com.obvovo.R
import com.obvovo.utils.EventTracker
import com.obvovo.utils.PreferenceHelper

class SplashActivity : Activity() {

    /**
     * True only between onResume and onPause; the delayed task launches the next screen only when
     * this is set.
     */
    private var isResume = false

    /**
     * The 2 s ran out while the splash was paused, so it waits again once it is back.
     */
    private var isSkipped = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        EventTracker.init(this)
        EventTracker.track(this, EventTracker.launchEvent())
        startMainActivity()
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        if (isSkipped) {
            // Cleared before reposting, so a later resume does not queue a second launch.
            isSkipped = false
            startMainActivity()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    private fun startMainActivity() {
        MyApp.instance.mainHandler.postDelayed({
            if (isResume) {
                // Defaults to true when first_open was never stored, so a fresh install goes to
                // GuideActivity; this code only reads the flag.
                val first = PreferenceHelper.get(this@SplashActivity, "first_open", true) as Boolean
                val intent = Intent()
                if (first) {
                    intent.setClass(this@SplashActivity, GuideActivity::class.java)
                } else {
                    intent.setClass(this@SplashActivity, MainActivity::class.java)
                }
                startActivity(intent)
                finish()
            } else {
                isSkipped = true
            }
        }, 2000)
    }
}
