/*
 * Ignores every info event from the player and always returns false.
 */
package com.obvovo.activity

import tv.danmaku.ijk.media.player.IMediaPlayer

class InfoListener : IMediaPlayer.OnInfoListener {
    override fun onInfo(player: IMediaPlayer?, what: Int, extra: Int): Boolean {
        return false
    }

}
