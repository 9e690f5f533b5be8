/*
 * Shows the same ITextImageProvider items in a RecyclerView, with the row layout picked once in
 * the constructor from the icon size and the grid flag. createHolder inflates a row and sets its
 * check-mark drawable from the choice mode, so enableMultiChoice or enableSingleChoice has to be
 * called before rows are created. bindItem fills in text, image and check state and forwards
 * clicks to the listener. Checked positions are plain indices into items, and toggleChecked only
 * changes the set, so a row shows its new state once it is bound again.
 */
package com.michaelflisar.dialogs.adapters;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.michaelflisar.dialogs.R;
import com.michaelflisar.dialogs.enums.IconSize;
import com.michaelflisar.swissarmy.utils.Tools;

import java.util.HashSet;
import java.util.List;

public class TextImageRVAdapter extends RecyclerView.Adapter
{
    public static class TextImageViewHolder extends RecyclerView.ViewHolder
    {
        public CheckedTextView text;
        public ImageView image;

        public TextImageViewHolder(View view)
        {
            super(view);
            text = (CheckedTextView) view.findViewById(R.id.text);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }

    public interface ITextImageClickedListener
    {
        /**
         * index is the holder's adapter position at the moment of the click.
         */
        void onItemClicked(TextImageRVAdapter adapter, TextImageViewHolder holder, TextImageAdapter.ITextImageProvider item, int index);
    }

    private List<TextImageAdapter.ITextImageProvider> items;
    private int layoutResId;
    /**
     * Visibility of the image in rows without an image: INVISIBLE keeps its space, while
     * setGoneWhenEmpty collapses it.
     */
    private int emptyVisibility = View.INVISIBLE;
    private Integer checkMarkIcon = null;
    private boolean multiChoice = false;
    private boolean singleChoice = false;
    private HashSet<Integer> checkedPositions = new HashSet<>();
    private Integer singleChoicePosition = null;
    private boolean hideUnchecked = false;
    private ColorFilter colorFilter = null;
    private Integer tintColor = null;
    private PorterDuff.Mode tintMode = null;
    private ITextImageClickedListener listener;

    public TextImageRVAdapter(List<TextImageAdapter.ITextImageProvider> items, boolean grid, IconSize iconSize, ITextImageClickedListener listener)
    {
        this.items = items;
        // Large and Medium have their own layouts, and every other size uses the default row; each
        // comes in a list and a grid variant.
        switch (iconSize)
        {
            case Large:
                this.layoutResId = grid ? R.layout.row_adapter_text_image_big_grid : R.layout.row_adapter_text_image_big;
                break;
            case Medium:
                this.layoutResId = grid ? R.layout.row_adapter_text_image_medium_grid : R.layout.row_adapter_text_image_medium;
                break;
            default:
                this.layoutResId = grid ? R.layout.row_adapter_text_image_grid : R.layout.row_adapter_text_image;
                break;
        }
        this.listener = listener;
    }

    /**
     * Returns this so calls can be chained; a null color turns tinting off.
     */
    public TextImageRVAdapter setTint(Integer tintColor, PorterDuff.Mode mode)
    {
        this.tintColor = tintColor;
        this.tintMode = mode;
        return this;
    }

    public void setGoneWhenEmpty()
    {
        emptyVisibility = View.GONE;
    }

    /**
     * The caller's set is kept as it is, so toggleChecked and getCheckedPositions work on that
     * same instance.
     */
    public void enableMultiChoice(HashSet<Integer> checkedPositions, Integer checkMarkIcon)
    {
        this.multiChoice = true;
        this.checkedPositions = checkedPositions;
        this.checkMarkIcon = checkMarkIcon;
    }

    /**
     * checkedPosition must be non-null while single choice is on, since bindItem unboxes it in its
     * comparison.
     */
    public void enableSingleChoice(Integer checkedPosition, Integer checkMarkIcon)
    {
        this.singleChoice = true;
        this.singleChoicePosition = checkedPosition;
        this.checkMarkIcon = checkMarkIcon;
    }

    public void hideUncheckedIcons()
    {
        hideUnchecked = true;
    }

    public boolean isMultiChoice()
    {
        return multiChoice;
    }

    public void toggleChecked(int position)
    {
        // Adds the position if it is absent and removes it if it is present; nothing is redrawn
        // here.
        if (checkedPositions.contains(position))
            checkedPositions.remove(position);
        else
            checkedPositions.add(position);
    }

    public HashSet<Integer> getCheckedPositions()
    {
        return checkedPositions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    /**
     * Public so it can be called apart from onCreateViewHolder. viewType is not used, because
     * every row has the same layout.
     */
    public TextImageViewHolder createHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        TextImageViewHolder holder = new TextImageViewHolder(inflater.inflate(layoutResId, parent, false));
        if (multiChoice)
        {
            holder.text.setCheckMarkDrawable(checkMarkIcon == null ? Tools.getAttrResourceId(parent.getContext(), android.R.attr.listChoiceIndicatorMultiple) : checkMarkIcon);
        } else if (singleChoice)
        {
            holder.text.setCheckMarkDrawable(checkMarkIcon == null ? Tools.getAttrResourceId(parent.getContext(), android.R.attr.listChoiceIndicatorSingle) : checkMarkIcon);
        } else
        {
            // With no choice mode, any check mark the layout declares is cleared.
            holder.text.setCheckMarkDrawable(null);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((TextImageViewHolder) holder, position);
    }

    public void bindItem(final TextImageViewHolder holder, final int position)
    {
        // Check state is set first because the hideUnchecked branch below reads it.
        if (multiChoice)
            holder.text.setChecked(checkedPositions.contains(position));
        else if (singleChoice)
            holder.text.setChecked(position == singleChoicePosition);

        if (items.get(position).getSubText() == null)
            holder.text.setText(items.get(position).getText());
        else
        {
            SpannableString spannableString = new SpannableString(items.get(position).getText() + "\n" + items.get(position).getSubText());
            // Same two-line layout as the list adapter: the sub text after the line break is drawn
            // at 70% size.
            spannableString.setSpan(new RelativeSizeSpan(0.7f), items.get(position).getText().length() + 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.text.setText(spannableString);
        }

        if (items.get(position).hasImage())
        {
            if (hideUnchecked)
                holder.image.setVisibility(holder.text.isChecked() ? View.VISIBLE : View.INVISIBLE);
            else
                holder.image.setVisibility(View.VISIBLE);
            items.get(position).loadImage(holder.image);
            // Here the filter goes on the drawable rather than on the ImageView, and the tint
            // replaces any color filter applied just before it.
            if (colorFilter != null && holder.image.getDrawable() != null)
                holder.image.getDrawable().setColorFilter(colorFilter);
            if (tintColor != null && holder.image.getDrawable() != null)
                holder.image.getDrawable().setColorFilter(tintColor, tintMode);
        } else
        {
            holder.image.setVisibility(emptyVisibility);
        }

        // The listener is attached on each bind and reads the adapter position when clicked, so it
        // reports the current index even after items move without a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onItemClicked(TextImageRVAdapter.this, holder, items.get(holder.getAdapterPosition()), holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
