/*
 * Binds a StoryCategory to the item_story_category row. The row shows only the title and has no
 * click handling.
 */
package com.taltador.tiki.ui.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltador.tiki.R;
import com.taltador.tiki.model.story.StoryCategory;

import me.drakeet.multitype.ItemViewBinder;

public class StoryCategoryViewBinder extends ItemViewBinder<StoryCategory, StoryCategoryViewBinder.ViewHolder> {

    @NonNull @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_story_category, parent, false));
    }

    @Override protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull StoryCategory category) {
        holder.title.setText(category.title);
    }

    /**
     * Looks the title view up once for each inflated row, not on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
