/*
 * Shows one PhoneNumber as a row, with its label in tvType and the number in tvNumber, through
 * data binding on row_phone_number.
 */
package com.michaelflisar.cosy.recyclerview.items;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.classes.PhoneNumber;
import com.michaelflisar.cosy.databinding.RowPhoneNumberBinding;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class ItemPhoneNumber extends AbstractItem<ItemPhoneNumber, ItemPhoneNumber.ViewHolder> {

    /**
     * It is dereferenced in bindView without a null check, so a null value fails only when the row
     * is bound.
     */
    private PhoneNumber phoneNumber;

    public ItemPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int getType() {
        // This id tells the adapter which rows can share recycled holders.
        return R.id.id_phone_number_row;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.row_phone_number;
    }

    //The viewHolder used for this item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RowPhoneNumberBinding binding;

        public ViewHolder(View itemView) {
            super(itemView);
            // The binding is created once per holder, and bindView reaches the row's views through
            // its fields.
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

        holder.binding.tvType.setText(phoneNumber.getName());
        holder.binding.tvNumber.setText(phoneNumber.getNumber());
    }

    /**
     * The row loads no images, so nothing needs clearing before the holder is reused.
     */
    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
    }
}
