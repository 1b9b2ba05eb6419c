/* Stand-in for ijkplayer's AndroidMediaPlayer (the native ijk player is a renderer, not rebuilt): the platform MediaPlayer as an IMediaPlayer. */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

public class AndroidMediaPlayer extends MediaPlayer implements IMediaPlayer {

    @Override public void seekTo(long msec) {
        super.seekTo((int) msec);
    }

    @Override public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    @Override public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(mp -> listener.onCompletion(this));
    }
}
