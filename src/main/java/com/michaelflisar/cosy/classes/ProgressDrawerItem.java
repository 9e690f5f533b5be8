/*
 * Drawer item for the MaterialDrawer library that inflates its own progress layout and binds an
 * optional text into it. The text is kept as a resource holder and resolved only when the row is
 * bound.
 */
package com.michaelflisar.cosy.classes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.michaelflisar.cosy.R;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.AbstractDrawerItem;

import java.util.List;

/**
 * Drawer row that shows a spinning progress indicator next to a text, for a state that is still
 * being loaded (the dashboard shows one while the "pro" state is checked and removes it by its
 * identifier once the state is known). It cannot be selected.
 */
public class ProgressDrawerItem extends AbstractDrawerItem<ProgressDrawerItem, ProgressDrawerItem.ViewHolder> {

    private StringHolder text;

    public ProgressDrawerItem() {
        // Set in the constructor, so a new item is not selectable unless a caller turns selection
        // back on later.
        withSelectable(false);
    }

    public ProgressDrawerItem withText(int textRes) {
        this.text = new StringHolder(textRes);
        return this;
    }

    @Override
    public int getType() {
        // A resource id used as the adapter view type, which keeps these rows apart from other
        // drawer item types.
        return R.id.id_progress_drawer_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawer_item_progress;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        super.bindView(viewHolder, payloads);
        viewHolder.itemView.setId(hashCode());
        viewHolder.itemView.setEnabled(isEnabled());
        // Hides the text view when withText was never called.
        StringHolder.applyToOrHide(text, viewHolder.text);
        // lets a listener set with withPostOnBindViewListener adjust the bound view
        onPostBindView(this, viewHolder.itemView);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView text;

        public ViewHolder(View view) {
            super(view);
            // Looked up once per holder, so rebinding reuses the found view.
            text = view.findViewById(R.id.tvProgressText);
        }
    }
}
