/* Stand-in for ijkplayer's IMediaPlayer (the native ijk player is a renderer, not rebuilt): the player calls IjkVideoView makes. */
package tv.danmaku.ijk.media.player;

import android.view.Surface;

import java.io.IOException;

public interface IMediaPlayer {
    void setDataSource(String path) throws IOException;
    void prepareAsync();
    void start();
    void pause();
    void seekTo(long msec);
    boolean isPlaying();
    int getCurrentPosition();
    int getDuration();
    void setSurface(Surface surface);
    void setLooping(boolean looping);
    void setVolume(float left, float right);
    void setOnPreparedListener(OnPreparedListener listener);
    void setOnCompletionListener(OnCompletionListener listener);
    void release();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
