/*
 * Hosts one Fragment in a generic container activity. createIntent stores a fragment class's
 * canonical name as an extra, onCreate reads it back, and addFragment turns that name into an
 * instance that is placed into content_fragment. Subclasses override addFragment to build their
 * own fragment without the extra. If no fragment comes back, the activity finishes. setBgImage
 * needs onCreate to have run first, because mBgImage is lateinit.
 */
package com.obvovo.activity

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import com.obvovo.R
import com.obvovo.utils.ImageUtils

open class ShowFragmentActivity : BaseActivity() {

    companion object {
        const val FRAGMENT = "fragment"
        const val BUNDLE = "bundle"

        fun createIntent(c: Context, fragment: Class<out Fragment>): Intent {
            val intent = Intent()
            intent.setClass(c, ShowFragmentActivity::class.java)
            intent.putExtra(FRAGMENT, fragment.canonicalName)
            return intent
        }
    }

    private var mTargetFragmentClass = ""
    lateinit var mBgImage: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_fragment)
        if (intent == null) {
            finish()
            return
        }

        mBgImage = findViewById(R.id.bg_image)
        // When the extra is absent the name stays empty, so the base addFragment returns null and
        // the activity finishes.
        mTargetFragmentClass = if (intent.hasExtra(FRAGMENT)) intent.getStringExtra(FRAGMENT) else ""
        val fragment = addFragment()
        if (fragment == null) {
            finish()
            return
        }

        fragmentManager.beginTransaction().replace(R.id.content_fragment, fragment).commit()
    }

    fun setBgImage(url: String) {
        ImageUtils.loadUrlDrawable(mBgImage, url)
    }

    // Instantiates the fragment class named in the intent; subclasses may supply their own
    open fun addFragment(): Fragment? {
        if (TextUtils.isEmpty(mTargetFragmentClass)) {
            return null
        }
        try {
            // Passing false loads the class without running its static initializers; they run at
            // newInstance.
            val fragmentClass = Class.forName(mTargetFragmentClass, false, classLoader)
            // A class that is not an android.app.Fragment subclass yields null instead of failing
            // on the cast.
            if (!Fragment::class.java.isAssignableFrom(fragmentClass)) {
                return null
            }
            return fragmentClass.asSubclass(Fragment::class.java).newInstance()
        } catch (e: Exception) {
            return null
        }

    }
}
