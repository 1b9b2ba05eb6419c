/*
 * Sets up the video view so the file starts playing once prepared and then repeats, and releases
 * the player when the activity is destroyed.
 */
package com.taltador.tiki.ui.activity;

import android.os.Bundle;

import com.taltador.tiki.R;
import com.taltador.tiki.ui.activity.base.BaseStoryActivity;
import com.taltador.tiki.view.video.IjkVideoView;

/** Plays the recorded video, looping */
public class VideoRecordResultActivity extends BaseStoryActivity {
    private IjkVideoView videoView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_record_result;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoView.setLooping(true);
        // The listener is set before the path, so start is already in place when preparation
        // completes.
        videoView.setOnPreparedListener(mp -> videoView.start());
        videoView.setVideoPath(getArguments().getString("PARAM_KEY_VIDEO_PATH"));
    }

    @Override
    protected void onDestroy() {
        videoView.release(true);
        super.onDestroy();
    }
}
