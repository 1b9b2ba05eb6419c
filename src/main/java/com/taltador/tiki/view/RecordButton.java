/*
 * Round record button that draws itself in a color for its status and tells one registered
 * listener about each change. start, pause and resume set 1, 2 and 1, and stop sets 0, each then
 * calling the listener; reset sets 0 without a call. A listener has to be registered before any of
 * those four calls, or they throw NullPointerException.
 */
package com.taltador.tiki.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The record button: 0 idle, 1 recording, 2 paused. Changes of status may come off the main thread. */
public class RecordButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * volatile, so a status written on another thread is seen by onDraw on the main thread.
     */
    private volatile int status = 0;
    private RecordListener listener;

    public interface RecordListener {
        void onStarted();

        void onStopped();

        void onPaused();

        void onResumed();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public int getStatus() {
        return status;
    }

    public void start() {
        setStatus(1);
        // The listener runs on the caller's thread, after the redraw has been requested.
        listener.onStarted();
    }

    public void stop() {
        setStatus(0);
        listener.onStopped();
    }

    public void pause() {
        setStatus(2);
        listener.onPaused();
    }

    public void resume() {
        setStatus(1);
        listener.onResumed();
    }

    public void reset() {
        setStatus(0);
    }

    private void setStatus(int status) {
        this.status = status;
        // postInvalidate works from any thread, which plain invalidate does not.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(status == 1 ? Color.RED : status == 2 ? Color.YELLOW : Color.WHITE);
        // Red while recording, yellow when paused, white otherwise. The circle is centered and
        // fills the smaller side; for example, 120×80 gives radius 40 at (60, 40).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
