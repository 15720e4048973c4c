/*
 * Upgrade screen. onCreate styles the progress bar and button from ResourceIds, registers this
 * activity as Bugly's download listener, then fills the texts from Beta.getUpgradeInfo, or
 * finishes if there is no info. Clicking the button shows the progress bar and starts the
 * download. After that, onReceive, onCompleted and onFailed update the bar, and onDestroy
 * unregisters the listener.
 */
package com.obvovo.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.lanbezo.ui.ResourceIds
import com.obvovo.R
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.download.DownloadListener
import com.tencent.bugly.beta.download.DownloadTask

/**
 * 升级页: shows the newer build Bugly found (MainActivity opens it at most once a day), and its
 * button starts Bugly's download of that build.
 */
class UpdateActivity : BaseActivity(), View.OnClickListener, DownloadListener {

    lateinit var mProgress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        mProgress = findViewById(R.id.update_progress)
        mProgress.progressDrawable = resources.getDrawable(ResourceIds.DrawableIds.progressbar, null)
        val button = findViewById<View>(R.id.update_button)
        button.background = resources.getDrawable(ResourceIds.DrawableIds.update_button_selector, null)
        button.setOnClickListener(this)
        // Registration happens before the info check, and the early finish below still reaches
        // onDestroy, which unregisters it.
        Beta.registerDownloadListener(this)

        val info = Beta.getUpgradeInfo()
        // Nothing to show without upgrade info.
        if (info == null) {
            finish()
            return
        }
        showInfo(info)
    }

    fun showInfo(info: UpgradeInfo) {
        findViewById<TextView>(R.id.update_title).text = getString(ResourceIds.StringIds.new_version)
        findViewById<TextView>(R.id.update_version).text = getString(ResourceIds.StringIds.version) + "：" + info.versionName
        // Converts bytes to megabytes with one decimal: 5242880 bytes becomes 5.0M. The default
        // locale decides the decimal separator.
        findViewById<TextView>(R.id.update_size).text = getString(ResourceIds.StringIds.size) + "：" +
                String.format("%.1fM", info.fileSize / 1024f / 1024f)
        findViewById<TextView>(R.id.update_feature_label).text = getString(ResourceIds.StringIds.update_liangdian) + "：" + info.title
        findViewById<TextView>(R.id.update_feature).text = getString(ResourceIds.StringIds.content) + "：" + info.newFeature
    }

    override fun onClick(v: View?) {
        // Shows the bar as the download starts; onFailed hides it again.
        mProgress.visibility = View.VISIBLE
        Beta.startDownload()
    }

    override fun onReceive(task: DownloadTask) {
        if (task.totalLength > 0) {
            // Percent from bytes: 512 of 2048 saved gives 25. The totalLength check keeps the
            // division from running while the size is still 0.
            mProgress.progress = (task.savedLength * 100 / task.totalLength).toInt()
        }
    }

    override fun onCompleted(task: DownloadTask) {
        // Sets the bar to 100 even if the last onReceive rounded lower.
        mProgress.progress = 100
    }

    // Bugly reports from its download thread; ProgressBar takes progress from any thread.
    override fun onFailed(task: DownloadTask, code: Int, msg: String?) {
        runOnUiThread { mProgress.visibility = View.GONE }
    }

    override fun onDestroy() {
        super.onDestroy()
        Beta.unregisterDownloadListener()
    }
}
