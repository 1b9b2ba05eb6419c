package com.taltador.tiki.story;

import android.support.annotation.NonNull;

import com.taltador.tiki.model.story.FriendStory;
import com.taltador.tiki.model.story.dto.UserStoryDetail;

import java.util.ArrayList;
import java.util.List;

public class FriendStoryMapper {

    @NonNull
    public static List<FriendStory> wrap(@NonNull List<UserStoryDetail> details) {
        return wrapWithType(details, FriendStory.Type.INDEFINITE);
    }

    @NonNull
    public static List<FriendStory> wrapWithType(@NonNull List<UserStoryDetail> details, @NonNull FriendStory.Type type) {
        List<FriendStory> result = new ArrayList<>();
        for (UserStoryDetail detail : details) {
            result.add(new FriendStory(detail, type));
        }
        return result;
    }
}
