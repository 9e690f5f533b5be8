/*
 * Adapts one IContact to a FastAdapter row. The constructor fixes the identifier from the contact
 * id. bindView fills in the icon, the name, an optional subtitle, an optional last-update time and
 * an optional link button. unbindView clears the image and the click listener, so a recycled view
 * keeps nothing of the previous contact. Details that only phone contacts have come from the
 * DBPhoneContact behind a LoadedPhoneContact; other contact kinds fall back to defaults. Whether
 * the link button shows depends on the listener given to the constructor, and its tint depends on
 * isLinked.
 */
package com.michaelflisar.cosy.recyclerview.items;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.databinding.RowContactBinding;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.interfaces.IContact;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

/**
 * Row for a phone contact or a friend (LoadedPhoneContact, LoadedFriend or DBFriend). The
 * identifier is the contact's id. The link button shows only when a LinkClickListener is given;
 * withChangeInfo adds the time of the contact's last image update.
 */
public class ItemContact extends AbstractItem<ItemContact, ItemContact.ViewHolder> {

    /**
     * bindView reads the contact again on every bind, so a changed contact shows once the item is
     * rebound.
     */
    private IContact contact;
    /**
     * A null listener hides the link button in every bind; it is set only at construction.
     */
    private LinkClickListener linkClickListener;
    /**
     * Off by default and turned on only by withChangeInfo. Even then, a time shows only for
     * contacts with a stored last update.
     */
    private boolean showChangeInfo = false;

    public ItemContact(IContact contact, LinkClickListener linkClickListener) {
        this.contact = contact;
        this.linkClickListener = linkClickListener;
        // Using the contact id as identifier lets the adapter find this row by contact, so two
        // items for the same contact share one identifier.
        withIdentifier(contact.getId());
    }

    public IContact getContact() {
        return contact;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ItemContact withChangeInfo() {
        showChangeInfo = true;
        return this;
    }

    @Override
    public int getType() {
        // A type id of its own keeps contact rows from being recycled into the views of headers or
        // other item types.
        return R.id.id_contact_row;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.row_contact;
    }

    //The viewHolder used for this item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RowContactBinding binding;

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

        // The image load starts first; unbindView clears the view through Glide if the row is
        // recycled.
        contact.loadImage(holder.binding.ivIcon, true);
        holder.binding.tvTitle.setText(contact.getName());
        String subtitle = contact.getSubtitle();
        holder.binding.tvText.setText(subtitle);
        // A null or empty subtitle hides the line rather than leaving an empty text view in the
        // layout.
        holder.binding.tvText.setVisibility(subtitle == null || subtitle.length() == 0 ? View.GONE : View.VISIBLE);

        // The change info is the exact time of the last image update, only phone contacts have
        // one.
        Long lastUpdate = getLastUpdateDate();
        // Both branches set text and visibility, because the holder may be recycled from a row
        // that showed a time.
        if (showChangeInfo && lastUpdate != null) {
            holder.binding.tvInfo.setText(DateUtils.formatDateTime(holder.itemView.getContext(), lastUpdate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            holder.binding.tvInfo.setVisibility(View.VISIBLE);
        } else {
            holder.binding.tvInfo.setText("");
            holder.binding.tvInfo.setVisibility(View.GONE);
        }

        // Every branch sets the listener, drawable and visibility, so a recycled view never keeps
        // the button state of the row it showed before.
        if (linkClickListener != null) {
            // Grey while the entry is not linked.
            holder.binding.btLink.setImageDrawable(new IconicsDrawable(holder.itemView.getContext())
                    .icon(GoogleMaterial.Icon.gmd_link)
                    .color(isLinked() ? holder.binding.tvTitle.getCurrentTextColor() : Color.GRAY)
                    .sizeDp(24));
            holder.binding.btLink.setVisibility(View.VISIBLE);
            holder.binding.btLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time, not when the row is
                    // bound.
                    linkClickListener.onLinkClick(ItemContact.this, holder, holder.getAdapterPosition());
                }
            });
        } else {
            holder.binding.btLink.setOnClickListener(null);
            holder.binding.btLink.setImageDrawable(null);
            holder.binding.btLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void unbindView(ViewHolder holder) {
        // image resett
        Glide.clear(holder.binding.ivIcon);
        // The drawable is cleared after Glide.clear, so no old contact's image shows when the view
        // is reused.
        holder.binding.ivIcon.setImageDrawable(null);
        // Drops the listener, which holds this item and the holder, so a recycled view cannot call
        // back into a stale item.
        holder.binding.btLink.setOnClickListener(null);
        super.unbindView(holder);
    }

    /**
     * Returns null for anything that is not a LoadedPhoneContact or has no DB row. bindView treats
     * null as no change info, even after withChangeInfo.
     */
    private Long getLastUpdateDate() {
        if (contact instanceof LoadedPhoneContact && ((LoadedPhoneContact) contact).getDbContact() != null)
            return ((LoadedPhoneContact) contact).getDbContact().getLastUpdateDate();
        return null;
    }

    /**
     * A phone contact is linked when it points to a friend, a friend when at least one contact
     * points to it.
     */
    private boolean isLinked() {
        if (contact instanceof LoadedPhoneContact) {
            DBPhoneContact dbContact = ((LoadedPhoneContact) contact).getDbContact();
            return dbContact != null && dbContact.getFkLinkedFacebookContact() != null;
        } else if (contact instanceof LoadedFriend)
            return ((LoadedFriend) contact).getIdCount() > 0;
        // Any other IContact kind counts as unlinked, so its button is grey.
        return false;
    }

    /**
     * Gets the item, its holder and the adapter position read at click time. That position can be
     * RecyclerView.NO_POSITION while the row is being removed.
     */
    public interface LinkClickListener {
        void onLinkClick(ItemContact item, ViewHolder viewHolder, int position);
    }
}
