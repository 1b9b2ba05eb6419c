/*
 * Shows one user's stories as a full-screen page of video clips, with a segmented progress strip,
 * user info, a meet button and owner-only publish, save and delete controls. Creation binds the
 * views and starts an async request for the user's full story list; until it arrives, a story can
 * be shown but not played. storyIndex selects the current clip, and skip, reverse and player
 * completion move it and reload the page through loadStory. The started, playing, wasPaused and
 * touchReleased flags coordinate play, pause and resume across visibility changes, touches,
 * dialogs and the fragment lifecycle. The static autoPlayPending flag is shared with the hosting
 * activity and every page, so a page can be marked as started before it becomes visible.
 */
package com.taltador.tiki.story;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltador.tiki.ChatApp;
import com.taltador.tiki.R;
import com.taltador.tiki.config.AppConstants;
import com.taltador.tiki.core.app.AppComponent;
import com.taltador.tiki.helper.BeautyDialogHelper;
import com.taltador.tiki.listener.SimpleAnimationListener;
import com.taltador.tiki.model.story.dto.Story;
import com.taltador.tiki.model.story.dto.TikiLocalStory;
import com.taltador.tiki.model.story.dto.UserStoryDetail;
import com.taltador.tiki.util.Analytics;
import com.taltador.tiki.util.BlurPostprocessor;
import com.taltador.tiki.util.DownloadHelper;
import com.taltador.tiki.util.FileUtils;
import com.taltador.tiki.util.ImageLoader;
import com.taltador.tiki.util.StringUtil;
import com.taltador.tiki.util.TextMeasureUtil;
import com.taltador.tiki.util.TimeFormatter;
import com.taltador.tiki.util.ToastManager;
import com.taltador.tiki.view.StoriesProgressView;
import com.taltador.tiki.view.video.IjkVideoView;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import me.tino.tools.log.Logger;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class StoryUserPageFragment extends RxFragment
        implements StoryPlayerActivity.OnTouchStateListener, IjkVideoView.OnProgressListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
    /**
     * Shared by every instance of this page. While it is set, play and resume do nothing. The page
     * that becomes visible while it is the activity's primary page clears it and marks itself
     * started.
     */
    public static boolean autoPlayPending;
    /**
     * Position of the shown story in getStories(). It is volatile because onProgress reads it from
     * the player's progress callback, while skip and reverse change it.
     */
    private volatile int storyIndex = 0;
    /**
     * Becomes true once playback is allowed. loadStory only starts the video when this and
     * fullUserStoryLoaded are both true.
     */
    private boolean started;
    private UserStoryDetail userStoryDetail;
    private int pagePosition;
    private boolean combineLocal;
    /**
     * Width of the meet button's unwanted state: its label's measured width plus 64dp of padding,
     * computed once in onCreateView.
     */
    private int meetActionWidth;
    private OnReachLastUserStoryListener reachLastListener;
    /**
     * Set by pause, so the next resume calls the player's resume instead of start.
     */
    private boolean wasPaused;
    /**
     * Set by a non-swipe touch release and cleared by pause. The delayed resumeIfTouchReleased
     * only resumes if no pause has happened since.
     */
    private boolean touchReleased;
    /**
     * Guards resume so repeated resume calls don't restart a video that is already playing.
     */
    private boolean playing;
    /**
     * Set while a republish is running, so a second retry click is ignored.
     */
    private boolean publishing;
    private String requestUid;
    /**
     * False until getUserStories returns. Until then a preset detail may be shown, but its video
     * isn't played.
     */
    private boolean fullUserStoryLoaded;
    private Handler handler = new Handler();

    @BindView(R.id.story_video)
    IjkVideoView mStoryVideoView;
    @BindView(R.id.avatar)
    SimpleDraweeView avatar;
    @BindView(R.id.nickname)
    TextView nickname;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.meet_action)
    TextView meetAction;
    @BindView(R.id.meet_action_pressed)
    ImageView meetActionPressed;
    @BindView(R.id.cover)
    SimpleDraweeView cover;
    @BindView(R.id.overflow)
    AppCompatImageView overflow;
    @BindView(R.id.progress)
    StoriesProgressView storiesProgressView;
    @BindView(R.id.progress_bar)
    ProgressBar bottomProgressBar;
    @BindView(R.id.view_count_icon)
    AppCompatImageView viewCountIcon;
    @BindView(R.id.view_count)
    TextView viewCount;
    @BindView(R.id.save_to_local)
    AppCompatImageView saveToLocal;
    @BindView(R.id.delete)
    AppCompatImageView delete;
    @BindView(R.id.publishing_state)
    TextView publishingState;
    @BindView(R.id.click_to_retry_upload)
    TextView publishingHint;
    @BindView(R.id.refresh)
    AppCompatImageView refresh;
    @BindView(R.id.publishing_text_layout)
    LinearLayout publishingTextLayout;

    @BindString(R.string.format_minutes_ago)
    String formatMinutesAgo;
    @BindString(R.string.format_hours_ago)
    String formatHoursAgo;
    @BindString(R.string.just_now)
    String justNow;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d("StoryUserPageFragment", "isVisibleToUser: " + pagePosition + " : " + isVisibleToUser);

        if (!isVisibleToUser && mStoryVideoView != null) pause();

        if (autoPlayPending && pagePosition == StoryPlayerActivity.getPrimaryPage()) {
            autoPlayPending = false;
            started = true;
        }
    }

    /**
     * Sets up a page that only knows the user id. The detail is fetched in onCreateView, and
     * pagePosition and combineLocal are reset to 0 and false for that later call.
     */
    public void setUserStoryDetail(@NonNull String requestUid) {
        pagePosition = 0;
        combineLocal = false;
        userStoryDetail = null;
        this.requestUid = requestUid;
    }

    /**
     * The local-merge step calls isSelfStory, which reads userStoryDetail, so the detail has to be
     * stored before the check. The stories list is changed in place: local stories that are not in
     * a successful state are inserted at index 0, so they come first.
     */
    public void setUserStoryDetail(int pagePosition, @NonNull UserStoryDetail userStoryDetail, boolean combineLocal) {
        this.pagePosition = pagePosition;
        this.combineLocal = combineLocal;
        this.userStoryDetail = userStoryDetail;

        if (combineLocal && isSelfStory()) {
            // 需要结合本地视频
            List<Story> stories = userStoryDetail.getStories();

            // 获取本地状态不为成功的视频
            List<Story> localStories = LocalStoryDao.queryLocalNonSuccessfulStories();

            // 将本地视频放在最前面
            stories.addAll(0, localStories);
            userStoryDetail.setStories(stories);
        }
    }

    public void setOnReachLastUserStoryListener(@NonNull OnReachLastUserStoryListener reachLastUserStoryListener) {
        this.reachLastListener = reachLastUserStoryListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a detail or a user id there is nothing to load, so the activity is closed and
        // the view is returned without binding.
        View view = inflater.inflate(R.layout.fragment_story_user_page, container, false);

        if (this.userStoryDetail == null && this.requestUid == null) {
            Log.e("StoryUserPageFragment", "detail == null && requestUid == null");
            getActivity().finish();
            return view;
        }

        ButterKnife.bind(this, view);

        // The views must be bound first, because both the label and the measurement need
        // meetAction.
        meetActionWidth = TextMeasureUtil.measureText(getMeetActionLabel(), meetAction).width()
                + SmartUtil.dp2px(64.0F);

        // Reset on every view creation, so a recreated view doesn't play until the fresh list
        // request returns.
        fullUserStoryLoaded = false;

        // A preset detail supplies the uid. Otherwise the id from setUserStoryDetail(String) is
        // used. The request runs in both cases, and its result replaces the detail.
        String uid = userStoryDetail != null ? userStoryDetail.getUser().getUid() : requestUid;
        loadUserStories(uid);
        // Hides all owner and overflow controls until loadStory picks the real state for the
        // current story.
        updateViewsForState(PageState.NO_DATA);

        setupVideoView();

        // With a preset detail, the current story's cover and info are shown now. Playback still
        // waits for onUserStoryLoaded, because fullUserStoryLoaded is false.
        if (userStoryDetail != null) {
            loadStory(storyIndex);

            bindUserInfo();

            updateStoriesCount();
        }

        return view;
    }

    private void loadUserStories(@NonNull String uid) {
        // Fetched on the io scheduler and delivered on the main thread. bindToLifecycle drops the
        // result once the fragment's lifecycle ends.
        AppComponent.getInstance().getStoryManager()
                .getUserStories(uid)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserStoryLoaded, this::onRequestFailed);
    }

    void onRequestFailed(Throwable throwable) {
        Log.e("StoryUserPageFragment", "request failed", throwable);
    }

    void onUserStoryLoaded(UserStoryDetail userStories) throws Exception {
        // Set before refreshStory, so that its loadStory can start playback if this page is
        // already started.
        fullUserStoryLoaded = true;

        // Goes through setUserStoryDetail again so the fetched list is also merged with local
        // stories when combineLocal is set.
        setUserStoryDetail(pagePosition, userStories, combineLocal);

        refreshStory();
    }

    private void refreshStory() {
        // The segment count is set before loadStory, so the progress updates for storyIndex have a
        // matching segment.
        updateStoriesCount();
        loadStory(storyIndex);
        bindUserInfo();
    }

    private void updateStoriesCount() {
        List<Story> stories = getStories();
        storiesProgressView.setStoriesCount(stories.size());
    }

    private void bindUserInfo() {
        ImageLoader.setImageURI(avatar, userStoryDetail.getUser().getAvatar());
        nickname.setText(userStoryDetail.getUser().getMark());
    }

    /**
     * The callers have already moved storyIndex, so this and onLoadPreStory simply reload the
     * current story.
     */
    public void onLoadNextStory() {
        loadStory(storyIndex);
    }

    public void onLoadPreStory() {
        loadStory(storyIndex);
    }

    public void onReachLastStory() {
        if (reachLastListener != null) {
            reachLastListener.onReachLastUserStory();
        }
    }

    private void setupVideoView() {
        // Looping is off so that each clip's end fires onCompletion, which advances to the next
        // story.
        mStoryVideoView.setPlayerType(2);
        mStoryVideoView.setLooping(false);
        mStoryVideoView.setProgressBarVisibility(false);
        AudioManager audioManager = (AudioManager) ChatApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The player volume is set to the music stream's maximum index from AudioManager. It
            // is skipped when the service can't be obtained.
            mStoryVideoView.setVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
        mStoryVideoView.setOnProgressListener(this);
        mStoryVideoView.setOnCompletionListener(this);
        mStoryVideoView.setOnPreparedListener(this);
    }

    /**
     * The index argument is only logged. The story shown is read from storyIndex through
     * getCurrentStory, which closes the activity if that index is out of range.
     */
    private void loadStory(final int index) {
        if (isDetached()) {
            Log.d("StoryUserPageFragment", "Fragment is detached so canceled loading.");
            return;
        }

        Logger.d("StoryUserPageFragment", "LoadStory:" + index + " started:" + started);
        Story story = getCurrentStory();

        viewCount.setText(getViewCountText());

        // 显示视频封面和进度条，直到收到播放进度回调
        cover.setVisibility(View.VISIBLE);
        bottomProgressBar.setVisibility(View.VISIBLE);
        ImageLoader.setImageURI(getContext(), cover, Uri.parse(story.getCover()), new BlurPostprocessor(getContext(), 10));

        int relation = userStoryDetail.getUser().getRelation();
        // The meet button is hidden for the user's own stories and when the relation value has bit
        // 4 set. Otherwise it shows the stored wanted state without animation.
        if ((relation & 4) == 4 || isSelfStory()) {
            hideMeetAction();
        } else {
            updateMeetAction(userStoryDetail.isWanted(), false);
        }

        time.setText(TimeFormatter.formattedTimeWithin24H(justNow, formatMinutesAgo, formatHoursAgo, story.getCtime()));

        updatePublishState(story);

        Logger.d("StoryUserPageFragment", "PR: fullUserStoryLoaded " + fullUserStoryLoaded);
        // Everything above refreshes the page. Only the video start and the view count wait for
        // both started and the full list.
        if (!started || !fullUserStoryLoaded) return;

        playStoryVideo(story);

        // Views are only counted for upload state 2, the state that updatePublishState shows as
        // published. Local stories still uploading or failed are not counted.
        if (story.getUploadState() == 2) {
            incrementViewCount(story.getSid());
        }
    }

    private void updatePublishState(@NonNull Story story) {
        // Other users' stories always use the OTHER layout. For your own stories, upload states 2,
        // 3 and 1 map to published, publishing and failed, and any other value leaves the controls
        // as they were.
        if (!isSelfStory()) {
            updateViewsForState(PageState.OTHER);
        } else {
            switch (story.getUploadState()) {
                case 2:
                    updateViewsForState(PageState.SELF_PUBLISH_SUCCEEDED);
                    break;
                case 3:
                    updateViewsForState(PageState.SELF_PUBLISHING);
                    break;
                case 1:
                    updateViewsForState(PageState.SELF_PUBLISH_FAILED);
                    break;
            }
        }
    }

    private void playStoryVideo(@NonNull Story story) {
        Logger.d("StoryUserPageFragment", "playStoryVideo:" + story.getUrl());
        // A story with an empty URL, such as the placeholder from getCurrentStory, leaves the
        // player untouched.
        if (!TextUtils.isEmpty(story.getUrl())) {
            try {
                mStoryVideoView.setVideoPath(story.getUrl());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();

                Crashlytics.logException(e);
                getActivity().finish();
            }
        }
    }

    private void incrementViewCount(@NonNull String sid) {
        Logger.d("StoryUserPageFragment", "PR: " + sid);
        // The call has no observeOn, because its result is ignored. Only failures are logged
        // through onRequestFailed.
        AppComponent.getInstance().getStoryManager()
                .incrStoryView(sid)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, this::onRequestFailed);
    }

    @Override
    public void onProgress(float progress) {
        // 开始播放后隐藏封面和进度条
        if (progress > 0.01f) {
            if (cover.getVisibility() != View.GONE) runOnUiThreadSafely(() -> cover.setVisibility(View.GONE));
            if (bottomProgressBar.getVisibility() != View.GONE)
                runOnUiThreadSafely(() -> bottomProgressBar.setVisibility(View.GONE));
        }

        // Fills the segment for the current story with the clip's progress.
        storiesProgressView.setProgress(storyIndex, progress);

        Logger.d("StoryUserPageFragment", "" + progress);

        // If the activity's current position is no longer this page, the clip is paused, so a page
        // that has scrolled away stops playing.
        if (pagePosition != StoryPlayerActivity.getCurrentPosition() && mStoryVideoView != null) pause();
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        Logger.d("StoryUserPageFragment", "onCompletion");

        // Posted to the UI thread because advancing reloads views. Nothing runs once the fragment
        // is detached.
        runOnUiThreadSafely(this::moveToNextOrLast);
    }

    void moveToNextOrLast() {
        // Moves to the next story if there is one. After the last one, the listener is told so the
        // host can react.
        if (!skip()) onReachLastStory();
    }

    private void runOnUiThreadSafely(@NonNull Runnable action) {
        // Actions are dropped when the fragment is detached or has no activity, because they touch
        // views.
        if (isDetached()) {
            Log.i("StoryUserPageFragment", "runOnUiThread: isDetached");
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Playback starts as soon as the player finishes preparing a new source, so setVideoPath
        // in playStoryVideo is enough to play a story.
        if (mStoryVideoView != null) mStoryVideoView.start();
    }

    private String getViewCountText() {
        long views = getCurrentStory().getViews();
        // Counts up to 100000 are shown as plain digits, for example 99999 as "99999". From 100001
        // up, the fixed greater_than_10w string is shown.
        return views > 100000L ? getString(R.string.greater_than_10w) : String.format(
                Locale.CHINESE, "%d", views
        );
    }

    /**
     * For example, with 3 stories, index 1 moves to 2, and index 2 returns false because 3 > 2. An
     * empty list also returns false, since 1 > -1. The finished segment is filled before the index
     * moves on.
     */
    public boolean skip() {
        Logger.d("StoryUserPageFragment", "Skip:" + storyIndex);
        if (storyIndex + 1 > getStories().size() - 1) return false;

        storiesProgressView.setProgress(storyIndex, 1);
        storyIndex++;

        onLoadNextStory();

        return true;
    }

    /**
     * At index 0 nothing changes and false is returned. Otherwise the current segment is emptied
     * before stepping back, so the progress strip shows the earlier story as not yet played.
     */
    public boolean reverse() {
        if (storyIndex - 1 < 0) return false;

        storiesProgressView.setProgress(storyIndex, 0);
        storyIndex--;

        onLoadPreStory();

        return true;
    }

    /**
     * Same as the tail of loadStory, minus its started and fullUserStoryLoaded checks. It is used
     * for the first play of a page.
     */
    private void loadAndPlayCurrent() {
        Story story = getCurrentStory();

        playStoryVideo(story);

        if (story.getUploadState() == 2) {
            incrementViewCount(story.getSid());
        }
    }

    public void play() {
        // Ignored while auto-play is pending. The first call plays the current story from its
        // source, and later calls restart the already loaded clip.
        if (!autoPlayPending) {
            if (!started) {
                loadAndPlayCurrent();
                started = true;
            } else {
                mStoryVideoView.restart();
            }
        }
    }

    public void resume() {
        // The player is only touched when the page is started. If it isn't, playing still becomes
        // true, so later resumes are no-ops until pause clears it.
        if (!autoPlayPending) {
            Logger.d("StoryUserPageFragment", "pause: resume");
            if (!playing) {
                playing = true;
                if (started) {
                    // start is used when the player wasn't paused through pause(). After a pause,
                    // resume is used and wasPaused is cleared.
                    if (!wasPaused) mStoryVideoView.start();
                    else {
                        wasPaused = false;
                        mStoryVideoView.resume();
                    }
                }
            }
        }
    }

    public void pause() {
        // Clearing touchReleased here cancels the effect of any delayed resume already scheduled
        // by onTouchReleased.
        wasPaused = true;
        playing = false;
        mStoryVideoView.pause();
        touchReleased = false;
    }

    @OnClick(R.id.overflow)
    public void onOverflowClicked() {
        Logger.d("StoryUserPageFragment", "pause: overflow");
        // Paused while the sheet is open. Every way the sheet closes goes through
        // onOverflowDismissed, which resumes playback.
        pause();
        Dialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(R.layout.bottom_sheet_story_player);

        dialog.setOnDismissListener(this::onOverflowDismissed);

        // 设置底部弹窗的事件
        dialog.show();
        dialog.findViewById(R.id.cancel)
                .setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.report)
                .setOnClickListener(v -> onReportClicked(dialog, v));
    }

    void onOverflowDismissed(DialogInterface dialog) {
        resume();
    }

    void onReportClicked(Dialog dialog, View v) {
        reportStory(dialog);
    }

    @Override
    public void onTouchDown() {
        pause();
    }

    @Override
    public void onTouchReleased(boolean swiped) {
        if (!swiped) {
            touchReleased = true;
            handler.postDelayed(this::resumeIfTouchReleased, 1000);
        }
    }

    void resumeIfTouchReleased() {
        if (touchReleased && !isDetached()) resume();
        else Log.d("StoryUserPageFragment", "canceled resume of onTouchReleased");
    }

    private void reportStory(@NonNull Dialog bottomSheet) {
        // The complaint dialog gets the story's author, no extra item, type code 4 and the current
        // story's sid. Dismissing the sheet afterwards also resumes playback through its dismiss
        // listener.
        BeautyDialogHelper.INSTANCE.showComplainDialog(
                getContext(),
                userStoryDetail.getUser(),
                null,
                4,
                getCurrentStory().getSid()
        );
        bottomSheet.dismiss();
    }

    @OnClick(R.id.close)
    public void onCloseClicked() {
        // Records the close reason as a custom analytics event after closing.
        getActivity().finish();
        Analytics.answers().logCustom(new CustomEvent("CloseStory").putCustomAttribute("way", "click close"));
    }

    @OnClick({R.id.click_to_retry_upload, R.id.refresh})
    void onRetryUpload() {
        // The local record is looked up by the current story's sid. markPublishing runs when the
        // republish starts, and onRepublishResult runs when it ends, clearing the guard.
        if (publishing) return;

        String sid = getCurrentStory().getSid();
        TikiLocalStory localStory = LocalStoryDao.queryLocalStory(sid);
        RepublishManager.getInstance().republish(
                (RxAppCompatActivity) getActivity(),
                localStory,
                this::markPublishing,
                this::onRepublishResult
        );
    }

    void markPublishing() {
        publishing = true;
        updateViewsForState(PageState.SELF_PUBLISHING);
    }

    void onRepublishResult(Boolean success) throws Exception {
        publishing = false;
        // Only the controls change. The story's stored upload state and the list are not updated
        // here.
        if (success) updateViewsForState(PageState.SELF_PUBLISH_SUCCEEDED);
        else updateViewsForState(PageState.SELF_PUBLISH_FAILED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The lifecycle hooks route into pause and resume, so the same flags govern backgrounding
        // as touches and dialogs.
        pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    @Override
    public void onDestroy() {
        // The player is released before the fragment's own teardown.
        if (mStoryVideoView != null) mStoryVideoView.release(true);

        super.onDestroy();
    }

    @OnClick(R.id.delete)
    void onDelete() {
        // 弹窗
        Story story;
        // The current story is captured before the dialog opens, so the confirm action deletes
        // that story even if storyIndex changes meanwhile. If it can't be read, nothing is shown.
        try {
            story = getCurrentStory();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }
        pause();

        BeautyDialogHelper.INSTANCE.showConfirmDeleteDialog(
                getContext(),
                this::onDeleteCancelled,
                (dialog, which) -> deleteStoryConfirmed(story, dialog, which)
        );
        Analytics.answers().logCustom(new CustomEvent("DeleteStory"));
    }

    void onDeleteCancelled(DialogInterface dialog, int which) {
        resume();
    }

    void deleteStoryConfirmed(Story story, DialogInterface dialog, int which) {
        // Stories not in upload state 2 exist only locally, so their Realm record is removed.
        // Published ones are deleted on the server.
        if (story.getUploadState() != 2) {
            // 从本地删除吧
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(transactionRealm -> deleteLocalStoryTransaction(realm, story, dialog, transactionRealm));
            }
        } else {
            // It is not bound to the lifecycle. On success, the dialog is dismissed and the
            // activity closes. On failure, only a toast is shown and the page stays open.
            AppComponent.getInstance().getStoryManager()
                    .delStory(story.getSid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onDeleteSucceeded(dialog),
                            throwable -> ToastManager.getInstance().show(R.string.delete_failed));
        }
    }

    void deleteLocalStoryTransaction(Realm realm, Story story, DialogInterface dialog, Realm transactionRealm) {
        // The local record is matched by its id field against the story's sid, and only the first
        // match is removed. The page is closed whether or not a record was found.
        TikiLocalStory localStory = realm.where(TikiLocalStory.class)
                .equalTo("id", story.getSid())
                .findFirst();
        if (localStory != null) localStory.deleteFromRealm();
        else Log.e("StoryUserPageFragment", "delete null");
        dialog.dismiss();
        getActivity().finish();
    }

    void onDeleteSucceeded(DialogInterface dialog) throws Exception {
        dialog.dismiss();
        getActivity().finish();
    }

    @OnClick(R.id.save_to_local)
    void onSaveToLocal() {
        ToastManager.getInstance().show(R.string.start_downloading);

        Story story;
        try {
            story = getCurrentStory();
        } catch (IndexOutOfBoundsException e) {
            ToastManager.getInstance().show(R.string.download_failed);
            e.printStackTrace();
            return;
        }

        String url = story.getUrl();
        // The file name is the current time formatted by TimeFormatter plus ".mp4". It is used for
        // both the download title and the toast path.
        String name = TimeFormatter.format(new Date()) + ".mp4";
        // The prefix check is case-insensitive and also matches https. Any other URL is treated as
        // a path on the device and copied by FileUtils.
        if (url.toLowerCase().startsWith("http")) {
            // 网络资源
            String title = getString(R.string.my_story) + ": " + name;
            DownloadHelper.startDownload(getContext(), url, title);
            // The toast shows the Downloads directory name and the file name, for example
            // ".../Download/<name>.mp4".
            ToastManager.getInstance().show(getContext(),
                    getString(R.string.video_message_save_to_local) +
                            " /" + Environment.DIRECTORY_DOWNLOADS + "/" + name
            );
        } else {
            // 本地文件
            FileUtils.saveVideo(getContext(), url);
        }

        Analytics.answers().logCustom(new CustomEvent("SaveStoryToLocal"));
    }

    @NonNull
    private Story getCurrentStory() {
        Story story;
        List<Story> stories = getStories();

        if (storyIndex < stories.size()) {
            story = stories.get(storyIndex);
        } else {
            // error
            story = new Story();
            story.setCover("");
            story.setSid("-1");
            story.setUrl("");
            if (getActivity() != null) {
                Log.e("StoryUserPageFragment", "story == null");
                ToastManager.getInstance().show(getContext(), "该用户目前没有故事");
                getActivity().finish();
            }
        }
        return story;
    }

    @OnClick({R.id.meet_action, R.id.meet_action_pressed})
    public void onMeetActionClicked(View v) {
        // Tapping the unpressed button sends wanted = true, and tapping the pressed one sends
        // false. The UI and stored state only change after the server call succeeds.
        boolean wanted = v.getId() == R.id.meet_action;

        AppComponent.getInstance().getStoryManager()
                .wantedYou(getCurrentStory().getSid(), userStoryDetail.getUser().getUid(), wanted)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> setWanted(wanted), this::onRequestFailed);

        Analytics.answers().logCustom(
                new CustomEvent("MeetActionClicked")
                        .putCustomAttribute("wanted", Boolean.toString(wanted))
        );
    }

    void setWanted(boolean wanted) throws Exception {
        // The button is animated first, then the flag is stored, so a later loadStory shows the
        // same state without animation.
        updateMeetAction(wanted, true);

        userStoryDetail.setWanted(wanted);
    }

    @NonNull
    public List<Story> getStories() {
        // Returns an empty list before any detail exists, so counts and skip stay valid during the
        // initial load.
        return userStoryDetail == null ? Collections.emptyList() : userStoryDetail.getStories();
    }

    private void hideMeetAction() {
        // INVISIBLE keeps the buttons' layout space, so the surrounding header doesn't shift
        // between stories.
        meetAction.setVisibility(View.INVISIBLE);
        meetActionPressed.setVisibility(View.INVISIBLE);
    }

    /**
     * When wanted, only the pressed view stays enabled. The animated path makes the label
     * transparent while the button resizes from its measured height, then clears the text. When
     * unwanted, the button is resized back to meetActionWidth and the label is restored, either
     * directly or at the end of the animation.
     */
    private void updateMeetAction(boolean wanted, boolean anim) {
        if (wanted) {
            meetAction.setEnabled(false);
            meetActionPressed.setEnabled(true);

            if (!anim) {
                meetAction.setVisibility(View.INVISIBLE);
                meetActionPressed.setVisibility(View.VISIBLE);
            } else {
                meetAction.setTextColor(Color.TRANSPARENT);
                meetActionPressed.setVisibility(View.VISIBLE);
                ResizeAnimation resizeAnimation = new ResizeAnimation(meetAction, meetAction.getMeasuredHeight());
                resizeAnimation.setDuration(500);
                resizeAnimation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        meetAction.setText("");
                        meetAction.setTextColor(Color.BLACK);
                    }
                });
                meetAction.startAnimation(resizeAnimation);
            }
        } else {
            meetAction.setEnabled(true);
            meetActionPressed.setEnabled(false);

            if (!anim) {
                meetAction.setVisibility(View.VISIBLE);
                meetActionPressed.setVisibility(View.INVISIBLE);
                meetAction.setWidth(meetActionWidth);
                resetMeetActionText();
            } else {
                meetAction.setVisibility(View.VISIBLE);
                meetActionPressed.setVisibility(View.INVISIBLE);
                ResizeAnimation resizeAnimation = new ResizeAnimation(meetAction, meetActionWidth);
                resizeAnimation.setDuration(500);
                resizeAnimation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resetMeetActionText();
                    }
                });
                meetAction.startAnimation(resizeAnimation);
            }
        }
    }

    private void updateViewsForState(@NonNull PageState selfPublishState) {
        // Each case sets every owner control's visibility, so the result doesn't depend on the
        // previous state. NO_DATA still shows the view count text, but not its icon. The failed
        // and publishing states also hide the loading spinner.
        switch (selfPublishState) {
            case OTHER:
                // 展现浏览量字样
                saveToLocal.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                publishingState.setVisibility(View.GONE);
                publishingHint.setVisibility(View.GONE);
                refresh.setVisibility(View.GONE);
                overflow.setVisibility(View.VISIBLE);
                viewCountIcon.setVisibility(View.VISIBLE);
                viewCount.setVisibility(View.VISIBLE);
                break;
            case SELF_PUBLISH_FAILED:
                // 显示发布失败，点击重发，删除图标，保存文件图标，刷新图标
                saveToLocal.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                bottomProgressBar.setVisibility(View.GONE);
                publishingState.setVisibility(View.VISIBLE);
                publishingState.setText(R.string.publish_failed);
                publishingHint.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.VISIBLE);
                overflow.setVisibility(View.GONE);
                viewCountIcon.setVisibility(View.GONE);
                viewCount.setVisibility(View.GONE);
                break;
            case SELF_PUBLISHING:
                // 显示发布中，隐藏进度条，不显示浏览量字段
                saveToLocal.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the delete icon's space while publishing, so
                // the other icons don't move.
                delete.setVisibility(View.INVISIBLE);
                bottomProgressBar.setVisibility(View.GONE);
                publishingState.setVisibility(View.VISIBLE);
                publishingState.setText(R.string.publishing);
                publishingHint.setVisibility(View.GONE);
                refresh.setVisibility(View.GONE);
                overflow.setVisibility(View.GONE);
                viewCountIcon.setVisibility(View.GONE);
                viewCount.setVisibility(View.GONE);
                break;
            case SELF_PUBLISH_SUCCEEDED:
                // 已经发布，显示浏览量字样
                saveToLocal.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                publishingState.setVisibility(View.GONE);
                publishingHint.setVisibility(View.GONE);
                refresh.setVisibility(View.GONE);
                overflow.setVisibility(View.GONE);
                viewCountIcon.setVisibility(View.VISIBLE);
                viewCount.setVisibility(View.VISIBLE);
                break;
            case NO_DATA:
                saveToLocal.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                publishingState.setVisibility(View.GONE);
                publishingHint.setVisibility(View.GONE);
                refresh.setVisibility(View.GONE);
                overflow.setVisibility(View.GONE);
                viewCountIcon.setVisibility(View.GONE);
                viewCount.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void resetMeetActionText() {
        // Black is restored here because the wanted animation left the text transparent.
        meetAction.setTextColor(Color.BLACK);
        meetAction.setText(getMeetActionLabel());
    }

    @NonNull
    private String getMeetActionLabel() {
        // Returns an empty label once detached, since getString needs an attached fragment.
        // Without a detail, or when gender is 2, the "her" string is used. Any other gender value
        // uses "him".
        return isDetached() ? "" :
                userStoryDetail == null ? getString(R.string.i_want_to_meet_her) :
                        userStoryDetail.getUser().getGender() == 2 ? getString(R.string.i_want_to_meet_her) : getString(R.string.i_want_to_meet_him);
    }

    private boolean isSelfStory() {
        // Needs a non-null userStoryDetail, so every caller runs only after a detail is set.
        return StringUtil.equals(AppConstants.currentUid, userStoryDetail.getUser().getUid());
    }

    /**
     * The control layouts that updateViewsForState can apply. Only NO_DATA doesn't come from a
     * story's upload state or owner.
     */
    public enum PageState {
        NO_DATA, OTHER, SELF_PUBLISHING, SELF_PUBLISH_FAILED, SELF_PUBLISH_SUCCEEDED
    }

    /**
     * Called after the last story finishes or is skipped, so the host can move on from this user's
     * page.
     */
    public interface OnReachLastUserStoryListener {
        void onReachLastUserStory();
    }
}
