/*
 * Row for one saved history image, held as a DocumentFile. bindView loads the file's URI through
 * GlideUtil and prints its modification date. unbindView clears the image so recycled rows start
 * empty. getFile exposes the file so a click handler can act on the chosen image.
 */
package com.michaelflisar.cosy.recyclerview.items;

import android.databinding.DataBindingUtil;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.databinding.RowHistoryImageBinding;
import com.michaelflisar.cosy.glide.GlideUtil;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

/**
 * One image of a contact's image history: the image file and the date it was saved.
 */
public class ItemHistoryImage extends AbstractItem<ItemHistoryImage, ItemHistoryImage.ViewHolder> {

    /**
     * getUri and lastModified are read from the file again on every bind.
     */
    private DocumentFile file;

    public ItemHistoryImage(DocumentFile file) {
        this.file = file;
    }

    public DocumentFile getFile() {
        return file;
    }

    @Override
    public int getType() {
        return R.id.id_history_image_row;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.row_history_image;
    }

    //The viewHolder used for this item
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        RowHistoryImageBinding binding;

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

        // The image loads by URI, so documents without a plain file path work too.
        GlideUtil.loadUri(holder.binding.ivHistoryImage, file.getUri());
        // A file without a known modification time (0) shows no date.
        long saved = file.lastModified();
        // Example: a lastModified of 0 gives an empty string, so no date from a recycled row stays
        // behind. Any positive value is formatted as a numeric date without a time.
        holder.binding.tvDate.setText(saved > 0 ? DateUtils.formatDateTime(holder.itemView.getContext(), saved, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE) : "");
    }

    @Override
    public void unbindView(ViewHolder holder) {
        // image resett
        Glide.clear(holder.binding.ivHistoryImage);
        // Cleared after Glide.clear, so the next row bound to this holder shows no old image while
        // its own load runs.
        holder.binding.ivHistoryImage.setImageDrawable(null);
        super.unbindView(holder);
    }
}
