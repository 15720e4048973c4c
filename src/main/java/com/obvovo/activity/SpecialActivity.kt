/*
 * Routed screen that shows SpecialFragment. It overrides addFragment to build the fragment
 * directly, with the autowired key as its argument, instead of using a class-name extra.
 */
package com.obvovo.activity

import android.app.Fragment
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvovo.fragment.SpecialFragment

@Route(path = "/activity/SpecialActivity")
class SpecialActivity : ShowFragmentActivity() {

    /**
     * The special's category id (the route's `key` query), handed on to SpecialFragment as its
     * "key" argument.
     */
    @Autowired
    @JvmField
    var key = ""

    override fun addFragment(): Fragment? {
        return SpecialFragment().apply { arguments = Bundle().apply { putString("key", key) } }
    }
}
