/*
 * Binds items that expose text, an optional sub text and an optional image to rows made of a
 * CheckedTextView and an ImageView, for both list and drop-down views. getView and getDropDownView
 * share bindView, which reuses recycled rows through a ViewHolder tag. On every bind it sets check
 * marks, font weight, text, image visibility and tint. The ItemFilter copies the base adapter's
 * whole list, keeps the matching items and publishes them to filteredItems. While that list is
 * non-null, getCount, getItem and getProvider read from it instead of the base adapter, but
 * checked positions still refer to the whole list.
 */
package com.michaelflisar.dialogs.adapters;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.ImageView;

import com.michaelflisar.dialogs.R;
import com.michaelflisar.swissarmy.adapters.HintAdapter;
import com.michaelflisar.swissarmy.utils.Tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TextImageAdapter<T extends TextImageAdapter.ITextImageProvider> extends HintAdapter
{
    // -------------------
    // Helper classes
    // -------------------

    public interface ICurrentItemProvider
    {
        /**
         * Only consulted in drop-down rows, where a current item is drawn in bold.
         */
        boolean isCurrent();
    }

    public interface IImageLoader
    {
        /**
         * Fallback image source for TextImageItem when it has no drawable resource.
         */
        void loadImage(ImageView imageView);
    }

    public interface ITextImageProvider
    {
        /**
         * getText must not return null, since filtering and binding call methods on it directly;
         * getSubText may return null to show a single line.
         */
        String getText();
        String getSubText();
        void loadImage(ImageView imageView);
        boolean hasImage();
    }

    /**
     * Plain item whose image comes from a resource id or, failing that, from an image loader. The
     * no-argument constructor leaves every field at its default, so the item has no text and no
     * image.
     */
    public static class TextImageItem implements ICurrentItemProvider, ITextImageProvider
    {
        private String text;
        private String subText;
        private int imageResId;
        private IImageLoader imageLoader;
        private boolean current;

        public TextImageItem()
        {

        }

        public TextImageItem(int imageResId, String text)
        {
            this.imageResId = imageResId;
            this.imageLoader = null;
            this.text = text;
            this.subText = null;
            this.current = false;
        }

        @Override
        public String getText()
        {
            return text;
        }

        @Override
        public String getSubText()
        {
            return subText;
        }

        @Override
        public void loadImage(ImageView imageView)
        {
            // A resource id above 0 wins over the loader. With neither, the drawable is cleared so
            // a recycled row does not keep the previous item's image.
            if (imageResId > 0)
            {
                imageView.setImageResource(imageResId);
            } else if (imageLoader != null)
            {
                imageLoader.loadImage(imageView);
            } else
            {
                imageView.setImageDrawable(null);
            }
        }

        @Override
        public boolean hasImage()
        {
            // Mirrors the first two branches of loadImage, so bindView calls loadImage only when
            // one of them applies.
            return imageResId > 0 || imageLoader != null;
        }

        @Override
        public boolean isCurrent()
        {
            return current;
        }
    }

    /**
     * Created once per inflated row and kept as its tag, so later binds skip findViewById.
     */
    public class ViewHolder
    {
        public CheckedTextView text;
        public ImageView image;
    }

    // -------------
    // Custom Filter
    // -------------

    private class ItemFilter extends Filter
    {
        /**
         * Outer adapter reference, used in publishResults to store the result and refresh the
         * views.
         */
        TextImageAdapter adapter = TextImageAdapter.this;

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // the whole list, as the base adapter holds it
            final List<T> list = new ArrayList<>();
            // Reads through super so the count and items come from the base adapter's full list.
            // The overridden versions would return the current filtered list, and each new filter
            // would then only narrow the last result.
            for (int i = 0; i < TextImageAdapter.super.getCount(); i++)
                list.add((T) TextImageAdapter.super.getItem(i));

            int count = list.size();
            final ArrayList<T> nlist = new ArrayList<>(count);

            String filterableString;

            // Matching is a case-insensitive substring test on the text, then on the sub text;
            // continue keeps an item that matches both from being added twice. Example: the filter
            // "AN" becomes "an" and keeps "Anna" by its text, and an item whose sub text is "Jane"
            // by its sub text.
            for (int i = 0; i < count; i++)
            {
                filterableString = list.get(i).getText();
                if (filterableString.toLowerCase().contains(filterString))
                {
                    nlist.add(list.get(i));
                    continue;
                }
                filterableString = list.get(i).getSubText();
                if (filterableString != null && filterableString.toLowerCase().contains(filterString))
                {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // From here on getCount and getProvider use the filtered list, and
            // notifyDataSetChanged makes the views rebind with it.
            adapter.filteredItems = (ArrayList<T>) results.values;
            adapter.notifyDataSetChanged();
        }
    }

    // ------------------------
    // Constructor and Vars
    // ------------------------

    @Override
    public Object getItem(int position)
    {
        return getProvider(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions in the list currently shown, so they shift when the filter changes.
        return position;
    }

    @Override
    public int getCount()
    {
        // A null filteredItems means no filter has been published yet, so the base list is shown.
        return filteredItems == null ? super.getCount() : filteredItems.size();
    }

    public T getProvider(int position)
    {
        return (T) (filteredItems == null ? super.getItem(position) : filteredItems.get(position));
    }

    /**
     * Null until the filter first publishes. An empty list after that means nothing matched, which
     * is not the same as null.
     */
    private List<T> filteredItems;
    private TextImageAdapter<T>.ItemFilter filter = new ItemFilter();
    private int layoutResId;
    /**
     * Visibility given to the image view of rows that have no image.
     */
    private int noImageVisibility;
    private boolean multiChoice;
    private boolean singleChoice;
    /**
     * Positions in the full list, looked up with getPosition while a filter is active.
     */
    private HashSet<Integer> checkedPositions;
    private Integer checkedPosition;
    private Integer checkMarkIcon;
    private boolean hideUnchecked;
    private ColorFilter colorFilter;
    private Integer tintColor;
    private PorterDuff.Mode tintMode;
    /**
     * Image spacing in dp; a negative value leaves the margins as inflated.
     */
    private int imageMargin;

    protected TextImageAdapter()
    {
        super(null, 0, null);
    }

    // ----------------------
    // Create and bind View
    // ----------------------

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return bindView(false, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return bindView(true, position, convertView, parent);
    }

    private View bindView(boolean dropDown, int position, View convertView, ViewGroup parent)
    {
        ITextImageProvider info = getProvider(position);
        View view = convertView;
        TextImageAdapter<T>.ViewHolder holder;

        // Layout, holder and check-mark drawable are set up only on inflation; a recycled row
        // keeps them.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.text = (CheckedTextView) view.findViewById(R.id.text);
            holder.image = (ImageView) view.findViewById(R.id.image);

            if (multiChoice)
            {
                // Without a custom icon, the theme's standard multiple-choice indicator is used;
                // the single-choice branch below does the same with its own attribute.
                holder.text.setCheckMarkDrawable(checkMarkIcon == null ? Tools.getAttrResourceId(parent.getContext(), android.R.attr.listChoiceIndicatorMultiple) : checkMarkIcon);
            } else if (singleChoice)
            {
                holder.text.setCheckMarkDrawable(checkMarkIcon == null ? Tools.getAttrResourceId(parent.getContext(), android.R.attr.listChoiceIndicatorSingle) : checkMarkIcon);
            }

            if (imageMargin >= 0)
            {
                // The value is converted from dp to pixels. The image gets it as its start margin
                // and the text as its end margin, and setMargins sets all other margins of both
                // views to 0. setMarginStart and setMarginEnd on API 17 and above also cover
                // right-to-left layouts.
                int margin = Tools.convertDpToPixel(imageMargin, parent.getContext());
                // erste Margin ist der Abstand Start (also links)
                {
                    ViewGroup.MarginLayoutParams layoutParameter = (ViewGroup.MarginLayoutParams) holder.image.getLayoutParams();
                    layoutParameter.setMargins(margin, 0, 0, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        layoutParameter.setMarginStart(margin);
                    holder.image.setLayoutParams(layoutParameter);
                }
                // zweite Margin ist der Abstand Ende (also rechts)
                {
                    ViewGroup.MarginLayoutParams layoutParameter = (ViewGroup.MarginLayoutParams) holder.text.getLayoutParams();
                    layoutParameter.setMargins(0, 0, margin, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        layoutParameter.setMarginEnd(margin);
                    holder.text.setLayoutParams(layoutParameter);
                }
            }

            view.setTag(holder);
        } else
        {
            holder = (TextImageAdapter<T>.ViewHolder) view.getTag();
        }

        // Checked state is set on every bind because a recycled view keeps its old state. Checked
        // positions index the whole list, so a filtered row is looked up there. In single choice,
        // checkedPosition must be non-null, because the comparison unboxes it.
        int index = filteredItems == null ? position : getPosition(info);
        if (multiChoice)
            holder.text.setChecked(checkedPositions.contains(index));
        else if (singleChoice)
            holder.text.setChecked(index == checkedPosition);

        if (info instanceof ICurrentItemProvider)
        {
            // Set on every bind, so a recycled row drops the bold. Only the current item in the
            // drop-down is bold; list rows always stay normal.
            holder.text.setTypeface(null, (dropDown && ((ICurrentItemProvider)info).isCurrent()) ? Typeface.BOLD : Typeface.NORMAL);
        }

        if (info.getSubText() == null)
            holder.text.setText(info.getText());
        else
        {
            // The sub text goes on a second line at 70% size: for "Anna" and "Mail" the string is
            // "Anna\nMail", and the span covers indices 5 to 10, everything after the line break.
            SpannableString spannableString = new SpannableString(info.getText() + "\n" + info.getSubText());
            spannableString.setSpan(new RelativeSizeSpan(0.7f), info.getText().length() + 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.text.setText(spannableString);
        }

        if (info.hasImage())
        {
            // Relies on setChecked above having already run for this item, so the check state must
            // be set before this block.
            if (hideUnchecked)
                holder.image.setVisibility(holder.text.isChecked() ? View.VISIBLE : View.INVISIBLE);
            else
                holder.image.setVisibility(View.VISIBLE);
            info.loadImage(holder.image);
            // Both filters need the drawable that loadImage just set. When both are configured,
            // the tint is applied last and replaces the color filter.
            if (colorFilter != null && holder.image.getDrawable() != null)
                holder.image.setColorFilter(colorFilter);
            if (tintColor != null && holder.image.getDrawable() != null)
                holder.image.setColorFilter(tintColor, tintMode);
        } else
        {
            holder.image.setVisibility(noImageVisibility);
        }

        return view;
    }

    @Override
    public Filter getFilter()
    {
        // The same filter instance is returned on every call.
        return filter;
    }
}
