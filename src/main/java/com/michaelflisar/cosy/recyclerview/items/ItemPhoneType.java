/*
 * Shows one PhoneAccountType as a row, reusing the phone-number layout: the account name goes into
 * the label view and the type string into the number view. A separate type id keeps these rows
 * apart from phone-number rows in the adapter.
 */
package com.michaelflisar.cosy.recyclerview.items;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.classes.PhoneAccountType;
import com.michaelflisar.cosy.databinding.RowPhoneNumberBinding;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class ItemPhoneType extends AbstractItem<ItemPhoneType, ItemPhoneType.ViewHolder> {

    /**
     * It is read in bindView without a null check, so it must be non-null when the row is bound.
     */
    private PhoneAccountType accountType;

    public ItemPhoneType(PhoneAccountType accountType) {
        this.accountType = accountType;
    }

    @Override
    public int getType() {
        // It differs from ItemPhoneNumber's id even though the layout is the same, so the two item
        // classes are never given each other's holders.
        return R.id.id_account_type_row;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.row_phone_number;
    }

    //The viewHolder used for this item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * This is the same generated binding class as ItemPhoneNumber's, because both classes bind
         * row_phone_number.
         */
        RowPhoneNumberBinding binding;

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

        holder.binding.tvType.setText(accountType.getName());
        // The view named tvNumber is reused here to show the account type string.
        holder.binding.tvNumber.setText(accountType.getType());
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
    }
}
