/*
 * A header row that cannot be selected. It stores a string resource id and a flag, shows the
 * string as its title, and exposes the flag so that a comparator can order the header relative to
 * the contact rows. It has no other state, so binding only sets the title.
 */
package com.michaelflisar.cosy.recyclerview.items;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.databinding.RowHeaderBinding;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

/**
 * Section header of the contact list. The top header is sorted above all contacts, the other one
 * below the selected contacts (see Sort.getItemComparator).
 */
public class ItemHeader extends AbstractItem<ItemHeader, ItemHeader.ViewHolder> {

    /**
     * The string resource id is resolved at bind time, not at construction.
     */
    private int titleRes;
    private boolean topHeader;

    public ItemHeader(int titleRes, boolean topHeader) {
        this.titleRes = titleRes;
        this.topHeader = topHeader;
    }

    /**
     * The sorting code reads this flag to place the header; the item itself never uses it.
     */
    public boolean isTopHeader() {
        return topHeader;
    }

    @Override
    public int getType() {
        // A type id of its own means the adapter never recycles a header view for a contact row.
        return R.id.id_header_row;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.row_header;
    }

    //The viewHolder used for this item
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        RowHeaderBinding binding;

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
        holder.binding.tvTitle.setText(titleRes);
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
    }

    /**
     * Keeps the adapter's selection from ever including a header.
     */
    @Override
    public boolean isSelectable() {
        // Always false for headers.
        return false;
    }
}
