/*
 * Stand-in for ijkplayer's IMediaPlayer API: the one implementation, handing every call on to
 * android.media.MediaPlayer (which the device, or Robolectric on this host, provides). Error and info codes
 * are MediaPlayer's own, passed on unchanged.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

public class AndroidMediaPlayer implements IMediaPlayer {
    private final MediaPlayer mPlayer = new MediaPlayer();

    @Override
    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    @Override
    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        return mPlayer.isLooping();
    }

    @Override
    public void release() {
        mPlayer.release();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mPlayer.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mPlayer.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
    }
}
