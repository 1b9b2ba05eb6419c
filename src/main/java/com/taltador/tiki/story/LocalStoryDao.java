/*
 * Reads local story rows from the default Realm. One query turns every row whose uploadState is
 * not 2, the value RepublishManager writes after a successful upload, into a Story; the other
 * returns one row by id.
 */
package com.taltador.tiki.story;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taltador.tiki.model.story.dto.Story;
import com.taltador.tiki.model.story.dto.TikiLocalStory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;

public class LocalStoryDao {

    /** The local stories not yet published, newest first */
    @NonNull
    public static List<Story> queryLocalNonSuccessfulStories() {
        List<Story> stories = new ArrayList<>();
        // Values are copied into plain Story objects inside the try, because Realm results can
        // only be read while the instance is open.
        try (Realm realm = Realm.getDefaultInstance()) {
            List<TikiLocalStory> localStories = realm.where(TikiLocalStory.class)
                .notEqualTo("uploadState", 2)
                .findAll();
            for (TikiLocalStory localStory : localStories) {
                Story story = new Story();
                story.setSid(localStory.getId());
                story.setUrl(localStory.getVideoPath());
                story.setCover("file://" + localStory.getCoverPath());
                story.setCtime(localStory.getCtime());
                story.setUploadState(localStory.getUploadState());
                stories.add(story);
            }
        }
        // Sorts by ctime descending: ctimes 100 and 300 come out as 300, then 100.
        Collections.sort(stories, (a, b) -> Long.compare(b.getCtime(), a.getCtime()));
        return stories;
    }

    @Nullable
    public static TikiLocalStory queryLocalStory(String id) {
        return Realm.getDefaultInstance().where(TikiLocalStory.class).equalTo("id", id).findFirst();
    }
}
