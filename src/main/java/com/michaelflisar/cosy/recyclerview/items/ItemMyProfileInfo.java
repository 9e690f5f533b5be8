/*
 * Renders the single "my profile" row: a circular profile photo, a progress bar while the contact
 * is still loading, and a sync icon showing either the linked friend's picture or a grey "sync
 * disabled" glyph. The item starts in the loading state and leaves it only through setContact, and
 * the new state appears on the next bindView. Each bind reads the contact and queries the database
 * for the linked friend. unbindView cancels the photo load so a recycled holder does not show a
 * stale picture.
 */
package com.michaelflisar.cosy.recyclerview.items;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.databinding.RowMyProfileInfo2Binding;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.glide.GlideUtil;
import com.michaelflisar.lumberjack.L;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

public class ItemMyProfileInfo extends AbstractItem<ItemMyProfileInfo, ItemMyProfileInfo.ViewHolder> {

    /**
     * True from construction until setContact is called; it decides whether pbLoading is shown.
     */
    private boolean loading;
    private LoadedPhoneContact contact;

    public ItemMyProfileInfo(LoadedPhoneContact contact) {
        this.contact = contact;
        loading = true;
    }

    /**
     * Clears the loading flag even when the new contact is null, so a null contact then shows as a
     * finished row with no photo and a disabled sync icon.
     */
    public void setContact(LoadedPhoneContact contact) {
        this.contact = contact;
        loading = false;
    }

    public LoadedPhoneContact getContact() {
        return contact;
    }

    @Override
    public int getType() {
        return R.id.id_my_profile_row;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.row_my_profile_info2;
    }


    //The viewHolder used for this item
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        RowMyProfileInfo2Binding binding;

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

        // Stays null when there is no contact or it has no image; otherwise getDbContact is used
        // without a null check.
        Uri photoUri = contact != null && contact.hasImage() ? Uri.parse(contact.getDbContact().getMeProfileUri()) : null;
        // Null means no linked friend, and it drives both the overlay visibility and the database
        // lookup below.
        Long linkedFriendId = contact != null ? contact.getDbContact().getFkLinkedFacebookContact() : null;

        holder.binding.tvTitle.setText(R.string.my_profile);

        // Without a photo, the drawable is cleared so a recycled holder does not keep the previous
        // row's image.
        if (photoUri != null) {
            GlideUtil.loadCircularUri(photoUri, holder.binding.ivIcon, true);
        } else {
            holder.binding.ivIcon.setImageDrawable(null);
        }
        holder.binding.pbLoading.setVisibility(loading ? View.VISIBLE : View.GONE);

        // INVISIBLE rather than GONE keeps the overlay's space in the layout, so the row does not
        // shift when a link appears.
        holder.binding.ivSyncIconOverlay.setVisibility(linkedFriendId != null ? View.VISIBLE : View.INVISIBLE);
        if (linkedFriendId != null) {
            // hole den zugehörigen friend aus der DB
            DBFriend friend = new DBFriend();
            // Looks up the friend whose row id equals the linked friend id; a null result only logs,
            // leaving the sync icon as it was.
            friend = MainApp.getDatabase().queryOne(DBFriend.table, friend, DBFriend.rowIdProperty.eq(linkedFriendId));
            if (friend != null)
                friend.loadImage(holder.binding.ivSyncIcon, true);
            else {
                L.logDebug("No linked contact found!");
            }

        } else {
            // No link: a grey sync-disabled glyph from the Material icon font replaces any friend
            // picture.
            GlideUtil.loadIcon(GoogleMaterial.Icon.gmd_sync_disabled, holder.binding.ivSyncIcon, Color.GRAY);
        }
    }

    @Override
    public void unbindView(ViewHolder holder) {
        // image resett
        Glide.clear(holder.binding.ivIcon);
        // Glide.clear cancels a pending load that could otherwise finish after the drawable is
        // reset.
        holder.binding.ivIcon.setImageDrawable(null);
        super.unbindView(holder);
    }
}
