/*
 * Binds the current user's own story row: the avatar, a count of all their stories, and two
 * actions. Tapping the row hands only the stories with upload state 2 to StoryPageHolder and opens
 * StoryPlayerActivity. Tapping add, or tapping the row when there are no stories, opens video
 * recording for AppConstants.currentUid.
 */
package com.taltador.tiki.ui.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.taltador.tiki.R;
import com.taltador.tiki.config.AppConstants;
import com.taltador.tiki.model.story.MyStory;
import com.taltador.tiki.model.story.dto.Story;
import com.taltador.tiki.model.story.dto.UserStoryDetail;
import com.taltador.tiki.story.StoryPageHolder;
import com.taltador.tiki.story.StoryPlayerActivity;
import com.taltador.tiki.ui.activity.VideoRecordActivity2;
import com.taltador.tiki.ui.activity.base.BaseStoryActivity;
import com.taltador.tiki.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class MyStoryViewBinder extends ItemViewBinder<MyStory, MyStoryViewBinder.ViewHolder> {

    @NonNull @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_my_story, parent, false));
    }

    @Override protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull MyStory myStory) {
        ImageLoader.setImageURI(holder.avatar, myStory.detail.getUser().getAvatar());
        // Counts every story whatever its upload state, so the number can exceed the stories the
        // player is given.
        holder.count.setText(String.valueOf(myStory.detail.getStories().size()));
        holder.itemView.setOnClickListener(v -> openMyStories(v, myStory.detail));
        holder.add.setOnClickListener(this::record);
    }

    /** Opens my stories in the player, where the local ones are combined again, or recording when there are none */
    void openMyStories(View v, UserStoryDetail detail) {
        // Only an empty list goes to recording. A list whose stories all have other upload states
        // still opens the player, with an empty story list.
        if (detail.getStories().isEmpty()) {
            record(v);
            return;
        }
        List<Story> remoteStories = new ArrayList<>();
        for (Story story : detail.getStories()) {
            // Keeps upload state 2 only; for example, stories with states 2, 3 and 2 leave two.
            if (story.getUploadState() == 2) {
                remoteStories.add(story);
            }
        }
        // Pages are set before the player starts. The single page holds this user with the
        // filtered stories.
        StoryPageHolder.setPages(Collections.singletonList(new UserStoryDetail(detail.getUser(), remoteStories)));
        StoryPlayerActivity.start(v.getContext(), 0, true);
    }

    void record(View v) {
        // The cast needs the row to sit inside a BaseStoryActivity; any other context throws
        // ClassCastException.
        VideoRecordActivity2.launchActivityForStory((BaseStoryActivity) v.getContext(), AppConstants.currentUid);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView count;
        final View add;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            count = itemView.findViewById(R.id.count);
            add = itemView.findViewById(R.id.add);
        }
    }
}
