/*
 * Binds a WantedCountInfo to a row with the total count and an increment line, each formatted from
 * a string resource. The increment line is shown only when the increment is positive.
 */
package com.taltador.tiki.ui.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltador.tiki.R;
import com.taltador.tiki.model.story.WantedCountInfo;

import me.drakeet.multitype.ItemViewBinder;

public class WantedCountInfoViewBinder extends ItemViewBinder<WantedCountInfo, WantedCountInfoViewBinder.ViewHolder> {

    @NonNull @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_wanted_count, parent, false));
    }

    @Override protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull WantedCountInfo info) {
        holder.count.setText(holder.count.getResources().getString(R.string.format_wanted_count, info.count));
        holder.increment.setText(holder.increment.getResources().getString(R.string.format_wanted_increment, info.increment));
        // An increment of zero or below hides the view with GONE, so it takes no space, though its
        // text was still set above. For example, 0 hides it, and 5 shows format_wanted_increment
        // filled with 5.
        holder.increment.setVisibility(info.increment > 0 ? View.VISIBLE : View.GONE);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView count;
        final TextView increment;

        ViewHolder(View itemView) {
            super(itemView);
            count = itemView.findViewById(R.id.count);
            increment = itemView.findViewById(R.id.increment);
        }
    }
}
