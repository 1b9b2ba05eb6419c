/*
 * Writes a story list to the story cache file through StoryRepository, using the Application
 * instance as context.
 */
package com.taltador.tiki.story;

import android.support.annotation.NonNull;

import com.taltador.tiki.ChatApp;
import com.taltador.tiki.model.story.dto.StoryList;

public class StoryCacheWriter {

    public static void write(@NonNull StoryList storyList) {
        StoryRepository.saveCache(ChatApp.getInstance(), storyList);
    }
}
