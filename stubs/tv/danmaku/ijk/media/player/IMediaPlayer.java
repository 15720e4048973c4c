/*
 * Stand-in for ijkplayer's IMediaPlayer API (tv.danmaku.ijk.media.player, a native video player that no
 * registry serves): only the members that the app and com.obvovo.videoviewlibrary.IjkVideoView call.
 * AndroidMediaPlayer is its one implementation; it hands every call on to android.media.MediaPlayer.
 */
package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

import java.io.IOException;

public interface IMediaPlayer {
    void setDataSource(String path) throws IOException;

    void setDisplay(SurfaceHolder holder);

    void prepareAsync();

    void start();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void setLooping(boolean looping);

    boolean isLooping();

    void release();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer player);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer player, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer player, int what, int extra);
    }
}
