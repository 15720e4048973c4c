/*
 * Receives an incoming link, passes its data Uri to ARouter for navigation, and then closes
 * itself.
 */
package com.obvovo.activity

import android.app.Activity
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter

class SchameFilterActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hand the incoming link over to the router, then close this activity
        if (intent != null) {
            ARouter.getInstance().build(intent.data).navigation()
        }
        // This runs even when intent is null, so the screen closes whether or not routing
        // happened.
        finish()
    }
}
