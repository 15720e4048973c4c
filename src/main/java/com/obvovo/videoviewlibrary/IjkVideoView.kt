/*
 * Keeps one IMediaPlayer at a time behind a SurfaceView. setVideoPath replaces the player, and the
 * surface callbacks attach or detach its display. A prepared flag guards start, duration,
 * currentPosition and isPlaying, so none of them reach an unprepared player. stopPlayback clears
 * both flags, so a pending start never carries over to the next path, and start must come after
 * setVideoPath.
 */
package com.obvovo.videoviewlibrary

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import tv.danmaku.ijk.media.player.AndroidMediaPlayer
import tv.danmaku.ijk.media.player.IMediaPlayer
import java.util.Locale

/**
 * A SurfaceView that plays one video through IMediaPlayer. setVideoPath opens a new player at once and
 * prepares it; a start() that comes before the player is prepared is kept and carried out once it is. The
 * listeners are read when the player calls back, so they may be set after setVideoPath. The view itself is
 * the player that setMediaController hands to the controller.
 */
class IjkVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        SurfaceView(context, attrs), SurfaceHolder.Callback {
    private var mMediaPlayer: IMediaPlayer? = null
    private var mSurfaceHolder: SurfaceHolder? = null
    /**
     * True from the prepared callback until an error or stopPlayback.
     */
    private var mPrepared = false
    /**
     * Set by start() and read in the prepared callback; cleared only by stopPlayback.
     */
    private var mStartWhenPrepared = false
    private var mOnPreparedListener: IMediaPlayer.OnPreparedListener? = null
    private var mOnCompletionListener: IMediaPlayer.OnCompletionListener? = null
    private var mOnErrorListener: IMediaPlayer.OnErrorListener? = null
    private var mOnInfoListener: IMediaPlayer.OnInfoListener? = null

    init {
        holder.addCallback(this)
    }

    fun setVideoPath(path: String) {
        // Releasing first drops the old player and any pending start, so a start() made before
        // this call is lost.
        stopPlayback()
        val player = AndroidMediaPlayer()
        mMediaPlayer = player
        // The outer prepared listener runs before the deferred start, so it can read duration
        // while the video is not yet playing.
        player.setOnPreparedListener {
            mPrepared = true
            mOnPreparedListener?.onPrepared(it)
            if (mStartWhenPrepared) it.start()
        }
        player.setOnCompletionListener { mOnCompletionListener?.onCompletion(it) }
        // After an error the getters fall back to -1, 0 and false, and start only records the
        // request.
        player.setOnErrorListener { mp, what, extra ->
            mPrepared = false
            // Without a listener this returns false, telling the player the error wasn't handled.
            mOnErrorListener?.onError(mp, what, extra) ?: false
        }
        player.setOnInfoListener { mp, what, extra -> mOnInfoListener?.onInfo(mp, what, extra) ?: false }
        try {
            player.setDataSource(path)
            // mSurfaceHolder may still be null here; surfaceCreated later gives the holder to this
            // player.
            player.setDisplay(mSurfaceHolder)
            // prepareAsync returns at once; preparation finishes in the prepared or error
            // listener.
            player.prepareAsync()
        } catch (e: Exception) {
            // A source that can't be opened is reported like any playback error, after this call returns.
            post { mOnErrorListener?.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0) }
        }
    }

    /** Releases the player: nothing plays until the next setVideoPath. */
    fun stopPlayback() {
        // Dropping the reference makes later calls see no player until the next setVideoPath.
        mMediaPlayer?.release()
        mMediaPlayer = null
        mPrepared = false
        mStartWhenPrepared = false
    }

    fun setMediaController(controller: IMediaController) {
        // The controller gets this view rather than the raw player, so its calls go through the
        // prepared checks.
        controller.setMediaPlayer(this)
    }

    fun setOnPreparedListener(listener: IMediaPlayer.OnPreparedListener) {
        mOnPreparedListener = listener
    }

    fun setOnCompletionListener(listener: IMediaPlayer.OnCompletionListener) {
        mOnCompletionListener = listener
    }

    fun setOnErrorListener(listener: IMediaPlayer.OnErrorListener) {
        mOnErrorListener = listener
    }

    fun setOnInfoListener(listener: IMediaPlayer.OnInfoListener) {
        mOnInfoListener = listener
    }

    /** The player once it is prepared, else null. */
    private fun preparedPlayer(): IMediaPlayer? = mMediaPlayer?.takeIf { mPrepared }

    fun start() {
        mStartWhenPrepared = true
        // Before preparation this only records the request, which the prepared listener then
        // carries out.
        preparedPlayer()?.start()
    }

    /** The video's length in ms, -1 until the player is prepared. */
    val duration: Int
        get() = preparedPlayer()?.duration?.toInt() ?: -1

    val currentPosition: Int
        get() = preparedPlayer()?.currentPosition?.toInt() ?: 0

    val isPlaying: Boolean
        get() = preparedPlayer()?.isPlaying ?: false

    override fun surfaceCreated(holder: SurfaceHolder) {
        mSurfaceHolder = holder
        // Attaching here covers a player that was created before the surface existed.
        mMediaPlayer?.setDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mSurfaceHolder = null
        // The player stays alive without a display and gets the next surface in surfaceCreated.
        mMediaPlayer?.setDisplay(null)
    }

    companion object {
        /** A time in ms as mm:ss, or h:mm:ss from one hour on. */
        fun formatTime(ms: Int): String {
            // Milliseconds are truncated to whole seconds, so 59999 shows as 00:59.
            val seconds = ms / 1000
            return if (seconds >= 3600) {
                // Example: 3725000 ms is 3725 s, which shows as 1:02:05.
                String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
            } else {
                // Example: 754000 ms shows as 12:34; Locale.US keeps the digits ASCII.
                String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
            }
        }
    }
}
