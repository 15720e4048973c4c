/*
 * The view passes itself here, so the controller drives playback through the view.
 */
package com.obvovo.videoviewlibrary

/**
 * The controller of an IjkVideoView (PlayerActivity is one): IjkVideoView.setMediaController hands it the
 * player it controls.
 */
interface IMediaController {
    fun setMediaPlayer(player: IjkVideoView)
}
