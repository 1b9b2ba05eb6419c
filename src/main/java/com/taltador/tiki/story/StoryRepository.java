/*
 * Static helpers around stored story data: a JSON file cache of the last StoryList in the app's
 * files directory, a pass that fills empty user marks, and a wanted-count tracker kept in default
 * shared preferences.
 */
package com.taltador.tiki.story;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltador.tiki.ChatApp;
import com.taltador.tiki.model.story.WantedCountInfo;
import com.taltador.tiki.model.story.dto.StoryList;
import com.taltador.tiki.model.story.dto.User;
import com.taltador.tiki.model.story.dto.UserStoryDetail;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

import io.reactivex.Observable;

public class StoryRepository {
    private static final String CACHE_FILE = "story_list.json";

    /** The cached story list, or nothing */
    @NonNull
    public static Observable<StoryList> queryCache(@NonNull Context context) {
        // The File is created only on subscription; a missing file yields an empty Observable, and
        // a read or parse failure arrives as onError.
        return Observable.fromCallable(() -> new File(context.getFilesDir(), CACHE_FILE))
            .filter(File::exists)
            .map(StoryRepository::readCache);
    }

    private static StoryList readCache(File file) throws IOException {
        try (Reader reader = new FileReader(file)) {
            return new Gson().fromJson(reader, StoryList.class);
        }
    }

    /**
     * Synchronized so that two writers do not interleave in the same file; an IO failure is
     * printed and not rethrown.
     */
    public static synchronized void saveCache(@NonNull Context context, @NonNull StoryList storyList) {
        try (Writer writer = new FileWriter(new File(context.getFilesDir(), CACHE_FILE))) {
            new Gson().toJson(storyList, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Shows the uid of users who have no mark */
    public static void washUserMarks(@NonNull List<UserStoryDetail> details) {
        for (UserStoryDetail detail : details) {
            User user = detail.getUser();
            // isEmpty covers both null and "", so each such user gets the uid as mark.
            if (TextUtils.isEmpty(user.getMark())) {
                user.setMark(user.getUid());
            }
        }
    }

    /** The increment is counted against the count seen last time, which is then stored */
    @NonNull
    public static WantedCountInfo checkoutWantedCountInfo(int count) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ChatApp.getInstance());
        int lastCount = preferences.getInt("wanted_count", 0);
        // The new count is stored before returning: with a last count of 3, a count of 5 gives
        // increment 2, a count of 1 gives 0 rather than -2, and repeating 5 gives 0.
        preferences.edit().putInt("wanted_count", count).apply();
        return new WantedCountInfo(count, Math.max(0, count - lastCount));
    }
}
