/*
 * Shows the VIP page: it supplies a VipFragment through addFragment, logs a VIP page event when
 * created, and looks up the loading layout. When a result with code 273 arrives and "from" matches
 * one of the four origin constants, the activity finishes.
 */
package com.obvovo.activity

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvovo.R
import com.obvovo.fragment.VipFragment
import com.obvovo.utils.EventTracker

@Route(path = "/activity/VipActivity")
class VipActivity : ShowFragmentActivity() {

    private var mVipFragment: VipFragment? = null

    /**
     * Empty by default; if it stays empty or holds any other value, result code 273 does not close
     * the activity.
     */
    @Autowired @JvmField var from = ""

    /**
     * Assigned in onCreate after super.onCreate, so using it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mLoading: View


    companion object {
        val FROM_MAIN = "from_main"
        val FROM_DETAIL = "from_detail"
        val FROM_USER = "from_user"


        val FROM_BACK = "from_back"
    }





    /**
     * Keeps the created fragment so showUserInfo can reach it later.
     */
    override fun addFragment(): Fragment? {
        mVipFragment = VipFragment()
        return mVipFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.track(this,EventTracker.vipPageEvent())
        mLoading = findViewById(R.id.loading_layout)
    }

    private fun showUserInfo(){
        mVipFragment?.showUserInfo()
    }

    private fun hideLoading(){
        mLoading.visibility = View.GONE
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 273){
            when(from){
                FROM_MAIN, FROM_DETAIL, FROM_USER, FROM_BACK -> finish()
            }
        }


    }


}
