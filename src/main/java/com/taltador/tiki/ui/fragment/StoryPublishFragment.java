/*
 * Preview-and-publish step of story recording. Camera capture is stopped while this fragment's
 * view exists and started again when the view is destroyed, through CameraEvent posts on EventBus.
 * The video path and capture-frame list come from the arguments under PARAM_KEY_VIDEO_PATH and
 * PARAM_KEY_VIDEO_CAPTURE_FRAME_PATH_LIST. Publishing writes a TikiLocalStory to Realm first, then
 * hands the stored record to RepublishManager, whose callbacks report through toasts.
 */
package com.taltador.tiki.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.taltador.tiki.R;
import com.taltador.tiki.event.CameraEvent;
import com.taltador.tiki.model.story.dto.TikiLocalStory;
import com.taltador.tiki.story.LocalStoryDao;
import com.taltador.tiki.story.RepublishManager;
import com.taltador.tiki.ui.fragment.base.BaseFragment;
import com.taltador.tiki.util.ToastManager;
import com.taltador.tiki.view.video.IjkVideoView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.realm.Realm;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/** Shows the recorded story looping; publish saves it locally and uploads it, then closes the recording */
public class StoryPublishFragment extends BaseFragment {
    private IjkVideoView videoView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_story_publish;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        // Runs from BaseFragment's onCreateView and pairs with the StartCaptureEvent posted in
        // onDestroyView.
        EventBus.getDefault().post(new CameraEvent.StopCaptureEvent());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = view.findViewById(R.id.video_view);
        videoView.setLooping(true);
        // Playback starts once the player is prepared, and setLooping keeps it replaying.
        videoView.setOnPreparedListener(mp -> videoView.start());
        videoView.setVideoPath(getArguments().getString("PARAM_KEY_VIDEO_PATH"));
        view.findViewById(R.id.publish_btn).setOnClickListener(v -> publish());
        // Back pops this fragment, or finishes the host when this is its only back-stack entry.
        view.findViewById(R.id.back_btn).setOnClickListener(v -> getHostActivity().removeFragment());
    }

    @Override
    public void onPause() {
        // Pauses with the fragment. onResume restarts playback, and it also runs right after the
        // view is first created.
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    public void onDestroyView() {
        videoView.release(true);
        // Capture restarts only after the player has been released.
        EventBus.getDefault().post(new CameraEvent.StartCaptureEvent());
        super.onDestroyView();
    }

    private void publish() {
        TikiLocalStory localStory = new TikiLocalStory();
        localStory.setId(UUID.randomUUID().toString());
        localStory.setVideoPath(getArguments().getString("PARAM_KEY_VIDEO_PATH"));
        // Only the first capture frame becomes the cover; a missing or empty array throws here.
        localStory.setCoverPath(getArguments().getStringArray("PARAM_KEY_VIDEO_CAPTURE_FRAME_PATH_LIST")[0]);
        localStory.setCtime(System.currentTimeMillis());
        // Saved with upload state 3. MyStoryViewBinder passes only state-2 stories to the player,
        // so it skips this story while it holds 3.
        localStory.setUploadState(3);
        // try-with-resources closes the Realm instance after the write.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealm(localStory));
        }
        // Re-reads the story from the store by id instead of passing localStory. The first
        // callback toasts story_publishing, and the second toasts success or failure from its
        // boolean.
        RepublishManager.getInstance().republish((RxAppCompatActivity) getActivity(), LocalStoryDao.queryLocalStory(localStory.getId()),
                () -> ToastManager.getInstance().show(R.string.story_publishing),
                success -> ToastManager.getInstance().show(success ? R.string.story_published : R.string.story_publish_failed));
        // Finishes right after starting the upload, so the result arrives only as a toast.
        // ToastManager's resource overload uses the application context, so it doesn't need this
        // activity.
        getActivity().finish();
    }
}
