/*
 * Routed screen that shows SpecialDetailFragment and logs tracking events for the opened special.
 * sid, from and backMain are filled from the route's extras. onCreate tracks the sid and, when it
 * is present, the source. On back, the screen can also open MainActivity.
 */
package com.obvovo.activity

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvovo.MainActivity
import com.obvovo.fragment.SpecialDetailFragment
import com.obvovo.utils.EventTracker

@Route(path = "/activity/SpecialDetailActivity")
class SpecialDetailActivity : ShowFragmentActivity() {

    @Autowired
    @JvmField
    var sid = -1

    @Autowired
    @JvmField
    var from = ""

    @JvmField
    @Autowired
    var backMain = false

    override fun addFragment(): Fragment? {
        return SpecialDetailFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.track(this, EventTracker.specialDetailEvent(), sid.toString())
        if (!TextUtils.isEmpty(from))
            EventTracker.track(this, EventTracker.specialDetailFromEvent(), from)
    }

    override fun onBackPressed() {
        // super.onBackPressed finishes this screen first; with backMain set, MainActivity is
        // started afterwards.
        super.onBackPressed()
        if (backMain) {
            val intent = Intent()
            intent.setClass(this, MainActivity::class.java)
            startActivity(intent)
        }
    }
}
