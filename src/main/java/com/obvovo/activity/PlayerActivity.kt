/*
 * Video player screen. onCreate binds the video view and controls, attaches an InfoListener, and
 * asks for the video address using the injected videoId and DetailActivity's ctoken. The activity
 * also implements IMediaController: setMediaPlayer stores the player it is given in
 * mediaController, and currentPosition reads from that player. The listener and runnable fields
 * are built once with this activity and share its flags: prepared, hasError, controlsShown and
 * isSeeking. onDestroy stops playback before the activity is torn down.
 */
package com.obvovo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvovo.R
import com.obvovo.http.HttpApi
import com.obvovo.videoviewlibrary.IMediaController
import com.obvovo.videoviewlibrary.IjkVideoView
import com.obvovo.videoviewlibrary.VideoProgressBar

/**
 * Plays one book's video. The partner server gives the video's address for videoId (with the ctoken that
 * DetailActivity keeps), and VideoUrlResponseHandler hands it to mIjkPlayer, which hands itself back as
 * mediaController. PreparedListener, ProgressRunnable, CompletionListener and ErrorListener act on the
 * fields below.
 */
@Route(path = "/activity/PlayerActivity")
class PlayerActivity : BaseActivity(), IMediaController {
    /** Filled from the "vid" extra by the ARouter injector. 0 leaves the video stopped at its end. */
    @Autowired(name = "vid")
    @JvmField
    var videoId = 0

    /** The book's vip value from DetailActivity (0 free, 1 members, -1 unknown). */
    @Autowired
    @JvmField
    var vip = -1

    lateinit var mIjkPlayer: IjkVideoView
    var videoUrl = ""
    var prepared = false
    var hasError = false
    lateinit var progressBar: VideoProgressBar
    val mShowProgress = ProgressRunnable(this)

    /** The player handed over by mIjkPlayer.setMediaController; null until the address has arrived. */
    @JvmField
    var mediaController: IjkVideoView? = null
    lateinit var mVideoDuration: TextView

    /** The playing position on the progress bar's 0-1000 scale. */
    val currentPosition: Int
        get() = mediaController?.let { if (it.duration > 0) (it.currentPosition * 1000L / it.duration).toInt() else 0 } ?: 0
    var controlsShown = false
    lateinit var topOverlay: View
    var isSeeking = false
    lateinit var controlPanel: View
    var playPosition = 0
    /**
     * These listener objects are created during construction with a reference to the activity,
     * before onCreate assigns the lateinit views.
     */
    val mOnPreparedListener = PreparedListener(this)
    val mCompletionListener = CompletionListener(this)
    val mOnErrorListener = ErrorListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        mIjkPlayer = findViewById(R.id.video_view)
        progressBar = findViewById(R.id.progress_bar)
        mVideoDuration = findViewById(R.id.video_duration)
        topOverlay = findViewById(R.id.top_overlay)
        controlPanel = findViewById(R.id.control_panel)
        mIjkPlayer.setOnInfoListener(InfoListener())
        // videoId is already injected at this point because BaseActivity.onCreate ran first.
        // Without a vid extra it stays 0, and 0 is what gets sent.
        HttpApi.getHBVideoUrl(videoId, DetailActivity.ctoken, VideoUrlResponseHandler(this))
    }

    override fun setMediaPlayer(player: IjkVideoView) {
        // Until this is called, currentPosition reads 0. After it, a position of 30000 ms in a
        // 120000 ms video gives 250 on the 0-1000 scale.
        mediaController = player
    }

    override fun onDestroy() {
        // Stops the video view before the activity goes away, so playback does not outlive the
        // screen.
        mIjkPlayer.stopPlayback()
        super.onDestroy()
    }

    companion object {
        fun start(context: Context, vid: Int, vip: Int) {
            // Uses an explicit intent; the "vid" and "vip" extras are the ones the @Autowired
            // fields read.
            context.startActivity(Intent(context, PlayerActivity::class.java).putExtra("vid", vid).putExtra("vip", vip))
        }
    }
}
