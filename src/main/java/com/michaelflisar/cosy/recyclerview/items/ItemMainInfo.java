/*
 * Dashboard card that shows a changeable count as text. bindView rebuilds the icon drawable and
 * sets both colors on every bind, so the card must be rebound before a new count or color appears.
 * The optional icon and count colors are set with chained with-methods. When they are unset, the
 * icon takes the title's current text color and the count falls back to the color captured when
 * the holder was created.
 */
package com.michaelflisar.cosy.recyclerview.items;

import android.content.res.ColorStateList;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.databinding.RowMainInfoBinding;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;

/**
 * Dashboard card with an icon, a count and a title. The count is changed with setCount, after
 * which the card has to be notified as changed.
 */
public class ItemMainInfo extends AbstractItem<ItemMainInfo, ItemMainInfo.ViewHolder> {

    private IIcon icon;
    private int titleRes;
    private int count;
    // null means the colors of the theme
    private Integer iconColor = null;
    private Integer countColor = null;

    public ItemMainInfo(IIcon icon, int titleRes, int count) {
        this.icon = icon;
        this.titleRes = titleRes;
        this.count = count;
    }

    /**
     * Returns this for chaining; calling it again replaces the earlier color.
     */
    public ItemMainInfo withIconColor(int color) {
        iconColor = color;
        return this;
    }

    public ItemMainInfo withCountColor(int color) {
        countColor = color;
        return this;
    }

    public int getCount() {
        return count;
    }

    /**
     * Changes only the field; nothing is redrawn until bindView runs again.
     */
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getType() {
        return R.id.id_main_info_row;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.row_main_info;
    }

    //The viewHolder used for this item
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        RowMainInfoBinding binding;
        // the theme's count color, restored for cards without their own
        ColorStateList defaultCountColor;

        public ViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // Captured once, before any card sets its own color, so it holds the layout's color
            // and not one left behind by an earlier bind.
            defaultCountColor = binding.tvCount.getTextColors();
        }
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindView(ViewHolder holder, List<Object> payloads) {
        super.bindView(holder, payloads);

        holder.binding.ivIcon.setImageDrawable(new IconicsDrawable(holder.itemView.getContext())
                .icon(icon)
                .color(iconColor != null ? iconColor : holder.binding.tvTitle.getCurrentTextColor())
                .sizeDp(36));
        holder.binding.tvCount.setText(String.valueOf(count));
        // Both branches set a color, because the holder may come from a card that had its own
        // count color.
        if (countColor != null)
            holder.binding.tvCount.setTextColor(countColor);
        else
            holder.binding.tvCount.setTextColor(holder.defaultCountColor);
        holder.binding.tvTitle.setText(titleRes);
    }

    @Override
    public void unbindView(ViewHolder holder) {
        // Drops the drawable so the holder does not keep this card's icon while it waits to be
        // reused.
        holder.binding.ivIcon.setImageDrawable(null);
        super.unbindView(holder);
    }
}
