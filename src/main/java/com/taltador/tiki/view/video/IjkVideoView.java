package com.taltador.tiki.view.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/** Plays a video on a TextureView, reporting the progress about every 100 ms while playing. */
public class IjkVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final ProgressBar loading;
    private IMediaPlayer player;
    private Surface surface;
    private boolean prepared;
    private boolean looping;
    private boolean showLoading;
    private float volume = 1f;
    private OnProgressListener progressListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnPreparedListener preparedListener;

    /**
     * Reschedules itself every 100 ms only while the player is playing, so the first tick after a
     * pause or a completion ends the chain without a removeCallbacks. Progress is position over
     * duration, e.g. 2500 ms of 10000 ms gives 0.25.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override public void run() {
            if (player == null || !player.isPlaying()) return;
            if (progressListener != null) {
                progressListener.onProgress((float) player.getCurrentPosition() / player.getDuration());
            }
            postDelayed(this, 100);
        }
    };

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * TextureView needs API 14 (Ice Cream Sandwich), so this is true only on older releases.
     */
    public static boolean isNotSupportTextureView() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** Every type plays through AndroidMediaPlayer: the native ijk player is not rebuilt. */
    public void setPlayerType(int playerType) {
    }

    /**
     * Stored so the player created by the next setVideoPath gets it too; a current player gets it
     * at once.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) player.setLooping(looping);
    }

    /** Whether a spinner shows while the video is being prepared */
    public void setProgressBarVisibility(boolean visible) {
        showLoading = visible;
    }

    /**
     * Stored like looping and applied equally to the left and right channels.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) player.setVolume(volume, volume);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * Drops the previous player but keeps the listeners. The new player takes the stored looping,
     * volume and surface, because onSurfaceTextureAvailable only sets a surface on a player that
     * already exists.
     */
    public void setVideoPath(String path) {
        release(false);
        player = new AndroidMediaPlayer();
        player.setLooping(looping);
        player.setVolume(volume, volume);
        if (surface != null) player.setSurface(surface);
        player.setOnPreparedListener(this::onPrepared);
        // The listener is read when completion fires, so one set after setVideoPath is still
        // called.
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) completionListener.onCompletion(mp);
        });
        // Hidden again in onPrepared.
        loading.setVisibility(showLoading ? VISIBLE : GONE);
        // If setDataSource throws, prepared stays false, so start, pause and restart do nothing
        // until another path is set.
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            Log.e("IjkVideoView", "setVideoPath: " + path, e);
        }
    }

    void onPrepared(IMediaPlayer mp) {
        prepared = true;
        loading.setVisibility(GONE);
        if (preparedListener != null) preparedListener.onPrepared(mp);
    }

    /**
     * Ignored until prepared. Removing before posting keeps a repeated start from running two
     * tickers at once.
     */
    public void start() {
        if (player == null || !prepared) return;
        player.start();
        removeCallbacks(progressTicker);
        post(progressTicker);
    }

    public void pause() {
        if (player == null || !prepared) return;
        player.pause();
    }

    public void resume() {
        start();
    }

    public void restart() {
        if (player == null || !prepared) return;
        // Rewinds to the start, then plays through start, which restarts the ticker.
        player.seekTo(0);
        start();
    }

    /** Releases the player; with clearListeners the listeners are dropped as well. */
    public void release(boolean clearListeners) {
        // The ticker is removed before the release so it never reads a released player; prepared
        // is reset so calls are ignored until the next preparation.
        removeCallbacks(progressTicker);
        if (player != null) player.release();
        player = null;
        prepared = false;
        if (clearListeners) {
            progressListener = null;
            completionListener = null;
            preparedListener = null;
        }
    }

    @Override public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Kept for players created later in setVideoPath.
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
    }

    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is detached before the surface is released so it never draws into a released
        // surface. Returning true lets the TextureView release the SurfaceTexture itself.
        if (player != null) player.setSurface(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    public interface OnProgressListener {
        void onProgress(float progress);
    }
}
