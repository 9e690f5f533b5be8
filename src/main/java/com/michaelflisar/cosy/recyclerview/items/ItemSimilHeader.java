/*
 * A non-selectable header row labelling a band of ten ranks, from rank minus ten up to rank, with
 * the string best_simil_from_to. The identifier is the negated rank, which keeps each band's
 * header distinct from the other headers.
 */
package com.michaelflisar.cosy.recyclerview.items;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.databinding.RowHeaderSimilBinding;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public class ItemSimilHeader extends AbstractItem<ItemSimilHeader, ItemSimilHeader.ViewHolder> {

    private int rank;

    public ItemSimilHeader(int rank) {
        this.rank = rank;
        // For example, rank 20 gives identifier -20.
        withIdentifier(rank * -1);
    }

    @Override
    public int getType() {
        return R.id.id_simil_header_row;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.row_header_simil;
    }

    //The viewHolder used for this item
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        RowHeaderSimilBinding binding;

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
        Context c = holder.itemView.getContext();
        // For example, rank 30 gives from = 20 and to = 30, which fill the two format arguments of
        // the title string.
        int from = rank - 10;
        int to = rank;
        holder.binding.tvTitle.setText(c.getString(R.string.best_simil_from_to, from, to));
    }

    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);
    }

    @Override
    public boolean isSelectable() {
        // Headers are only labels, so selection never applies to them.
        return false;
    }
}
