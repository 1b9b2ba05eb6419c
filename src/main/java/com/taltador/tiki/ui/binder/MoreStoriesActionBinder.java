/*
 * Binds a MoreStoriesAction to a single text row whose label carries the action's name; tapping it
 * starts StoryListMoreActivity with the action's type and name.
 */
package com.taltador.tiki.ui.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltador.tiki.R;
import com.taltador.tiki.model.story.MoreStoriesAction;
import com.taltador.tiki.story.StoryListMoreActivity;

import me.drakeet.multitype.ItemViewBinder;

public class MoreStoriesActionBinder extends ItemViewBinder<MoreStoriesAction, MoreStoriesActionBinder.ViewHolder> {

    @NonNull @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_more_stories_action, parent, false));
    }

    @Override protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull MoreStoriesAction action) {
        // The action's name fills the placeholder of format_more_stories_action_text.
        holder.text.setText(holder.text.getResources().getString(R.string.format_more_stories_action_text, action.name));
        // Takes the context from the tapped view, so the binder needs no listener or activity.
        holder.itemView.setOnClickListener(v -> StoryListMoreActivity.start(v.getContext(), action.type, action.name));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }
}
