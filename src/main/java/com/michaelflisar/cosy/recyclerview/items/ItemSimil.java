/*
 * Shows a contact paired with its best-matching friend as a selectable row: a checkbox, the
 * contact's picture and name, and on the right either the match text with the friend's picture and
 * name or a "no friend found" placeholder. The item's identifier is the contact id, and the row
 * reports itself selectable only when a match exists. Tapping the right-hand area passes the item,
 * its holder and the current adapter position to an optional listener. unbindView cancels and
 * clears both image views.
 */
package com.michaelflisar.cosy.recyclerview.items;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.classes.Simil;
import com.michaelflisar.cosy.databinding.RowSimilBinding;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.glide.GlideUtil;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

public class ItemSimil extends AbstractItem<ItemSimil, ItemSimil.ViewHolder> {

    private Simil simil;
    /**
     * It may be null; in that case no click handler is attached to the right-hand area.
     */
    private SelectSimilClickListener clickListener;

    public ItemSimil(Simil simil, SelectSimilClickListener clickListener) {
        this.simil = simil;
        this.clickListener = clickListener;
        // The identifier is the contact id, so two items built for the same contact share one
        // identifier.
        withIdentifier(simil.getContact().getId());
    }

    public Simil getSimil() {
        return simil;
    }

    /**
     * Rows whose getSimil() is null are reported as not selectable.
     */
    @Override
    public boolean isSelectable() {
        return simil.getSimil() != null;
    }

    @Override
    public int getType() {
        return R.id.id_simil_row;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.row_simil;
    }

    //The viewHolder used for this item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RowSimilBinding binding;

        public ViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindView(final ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);

        // The checkbox is refreshed from the item's selection state on every bind, because a
        // recycled holder keeps the old check mark.
        holder.binding.cbSelected.setChecked(isSelected());
        simil.getContact().loadImage(holder.binding.ivIcon, true);
        holder.binding.tvTitle.setText(simil.getContact().getName());

        if (simil.getSimil() == null) {
            holder.binding.tvText.setText("");
            holder.binding.tvSimilName.setText(R.string.no_friend_found);
            GlideUtil.loadIcon(GoogleMaterial.Icon.gmd_clear, holder.binding.ivSimilIcon, Color.BLACK);
            // The listener is removed so a recycled holder cannot forward taps for a row that has
            // no match.
            holder.binding.llRight.setOnClickListener(null);
        } else {
            holder.binding.tvText.setText(simil.getSimil().getSimilarityText());
            DBFriend friend = simil.getFriend();
            // The friend can be null even when a match exists; the icon and name are then blanked.
            if (friend != null) {
                friend.loadImage(holder.binding.ivSimilIcon, true);
                holder.binding.tvSimilName.setText(friend.getName());
            } else {
                holder.binding.ivSimilIcon.setImageDrawable(null);
                holder.binding.tvSimilName.setText("");
            }

            if (clickListener != null)
                holder.binding.llRight.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at tap time, not at bind time, so it
                                // follows moves made since binding. It is RecyclerView.NO_POSITION
                                // (-1) if the row has been removed.
                                clickListener.onSimilSelected(ItemSimil.this, holder, holder.getAdapterPosition());
                            }
                        }
                );
        }
    }

    @Override
    public void unbindView(ViewHolder holder) {
        // image resett
        Glide.clear(holder.binding.ivIcon);
        Glide.clear(holder.binding.ivSimilIcon);
        holder.binding.ivIcon.setImageDrawable(null);
        holder.binding.ivSimilIcon.setImageDrawable(null);
        super.unbindView(holder);
    }

    public interface SelectSimilClickListener {
        void onSimilSelected(ItemSimil item, ViewHolder holder, int position);
    }
}
