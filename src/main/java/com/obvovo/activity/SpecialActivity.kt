package com.obvovo.activity

import android.app.Fragment
import com.obvovo.fragment.SpecialFragment

class SpecialActivity : ShowFragmentActivity() {

    override fun addFragment(): Fragment? {
        return SpecialFragment()
    }
}
