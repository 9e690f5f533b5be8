/*
 * Shows a stored DBSimil match with its friend as a row: the friend's picture and name, and the
 * similarity text. The identifier comes from the simil's row id, and the getters let callers read
 * back the pair the row was built from. unbindView cancels the image load before the holder is
 * reused.
 */
package com.michaelflisar.cosy.recyclerview.items;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.databinding.RowSimilContactBinding;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBSimil;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class ItemSimilContact extends AbstractItem<ItemSimilContact, ItemSimilContact.ViewHolder> {

    private DBSimil simil;
    /**
     * It may be null; bindView then blanks both texts.
     */
    private DBFriend friend;

    public ItemSimilContact(DBSimil simil, DBFriend friend) {
        this.simil = simil;
        this.friend = friend;
        // The simil must be non-null, because its row id is read here. Items for the same DBSimil
        // row share one identifier.
        withIdentifier(simil.getRowId());
    }

    public DBFriend getFriend() {
        return friend;
    }

    public DBSimil getSimil() {
        return simil;
    }

    @Override
    public int getType() {
        return R.id.id_simil_contact_row;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.row_simil_contact;
    }

    //The viewHolder used for this item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RowSimilContactBinding binding;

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
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);

        // With no friend, iconView is left untouched here; the image is cleared in unbindView
        // before the holder is reused.
        if (friend != null) {
            friend.loadImage(holder.binding.iconView, true);
            holder.binding.titleView.setText(friend.getName());
            // The similarity text comes from the simil itself, but it is shown only when a friend
            // is present.
            holder.binding.textView.setText(simil.getSimilarityText());
        } else {
            holder.binding.titleView.setText("");
            holder.binding.textView.setText("");
        }
    }

    @Override
    public void unbindView(ViewHolder holder) {
        // image resett
        Glide.clear(holder.binding.iconView);
        // Glide.clear cancels a pending load that could otherwise set the picture after it has
        // been reset.
        holder.binding.iconView.setImageDrawable(null);
        super.unbindView(holder);
    }

}
