/*
 * Binds FriendStory items of a MultiType list to the item_friend_story row. Each row shows the
 * user's avatar and mark, and how long ago the first story in the user's list was created, as
 * relative text from TimeFormatter. A tap on the row hands the view and the item to the listener
 * given at construction.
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
import com.taltador.tiki.model.story.FriendStory;
import com.taltador.tiki.util.ImageLoader;
import com.taltador.tiki.util.TimeFormatter;

import me.drakeet.multitype.ItemViewBinder;

public class FriendStoryViewBinder extends ItemViewBinder<FriendStory, FriendStoryViewBinder.ViewHolder> {

    public interface OnFriendItemClickListener {
        void onFriendItemClicked(@NonNull View v, @NonNull FriendStory userStoryDetailWrapper);
    }

    /**
     * One listener is shared by every row this binder binds.
     */
    private final OnFriendItemClickListener listener;

    public FriendStoryViewBinder(@NonNull OnFriendItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_friend_story, parent, false));
    }

    @Override protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull FriendStory item) {
        ImageLoader.setImageURI(holder.avatar, item.detail.getUser().getAvatar());
        holder.nickname.setText(item.detail.getUser().getMark());
        // Reads the ctime of the first story only, so an empty story list throws
        // IndexOutOfBoundsException here. The three resource strings are the just-now, minutes and
        // hours texts that TimeFormatter picks from.
        holder.time.setText(TimeFormatter.formattedTimeWithin24H(
            holder.time.getResources().getString(R.string.just_now),
            holder.time.getResources().getString(R.string.format_minutes_ago),
            holder.time.getResources().getString(R.string.format_hours_ago),
            item.detail.getStories().get(0).getCtime()));
        // Reset on each bind, so a recycled row reports the item it now shows.
        holder.itemView.setOnClickListener(v -> listener.onFriendItemClicked(v, item));
    }

    /**
     * Holds the row's three views, looked up once when the row is inflated so that binds don't
     * search for them again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView nickname;
        final TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            nickname = itemView.findViewById(R.id.nickname);
            time = itemView.findViewById(R.id.time);
        }
    }
}
