/*
 * republish marks the row, runs onStart, then starts a single upload and shares its outcome: a
 * story returned by publishStory maps to true, and any error maps to false.
 */
package com.taltador.tiki.story;

import android.support.annotation.NonNull;

import com.taltador.tiki.core.app.AppComponent;
import com.taltador.tiki.model.story.dto.TikiLocalStory;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Uploads a local story's video, keeping the local row's uploadState: 3 while sending, then 2
 * or 1. The upload goes on when the activity is gone; only the result is bound to it.
 */
public class RepublishManager {
    private static final RepublishManager INSTANCE = new RepublishManager();

    public static RepublishManager getInstance() {
        return INSTANCE;
    }

    public void republish(@NonNull RxAppCompatActivity activity, @NonNull TikiLocalStory localStory,
        @NonNull Action onStart, @NonNull Consumer<Boolean> onResult) {
        setUploadState(localStory, 3);
        // onStart runs on the caller's thread after the row is marked; if it throws, the exception
        // is rethrown unchecked and the upload is never started, so the row stays at 3.
        try {
            onStart.run();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        RequestBody video = RequestBody.create(MediaType.parse("video/mp4"), new File(localStory.getVideoPath()));
        Observable<Boolean> upload = AppComponent.getInstance().getStoryManager()
            .publishStory(localStory.getCtime(), video)
            .subscribeOn(Schedulers.io())
            .map(story -> true)
            .onErrorReturnItem(false)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(success -> setUploadState(localStory, success ? 2 : 1))
            .cache();
        // cache makes both subscriptions share one request: this unbound one keeps it running and
        // records the state, while the second delivers the result only while the activity lives.
        upload.subscribe();
        upload.compose(activity.bindToLifecycle())
            .subscribe(onResult);
    }

    private void setUploadState(TikiLocalStory localStory, int uploadState) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Each state change is its own transaction on a fresh default Realm instance, which is
            // closed right after.
            realm.executeTransaction(transactionRealm -> localStory.setUploadState(uploadState));
        }
    }
}
