/*
 * Binds a contact or friend row and exposes every view of it as a public final field. The base
 * constructor runs first, then mapBindings fills six slots. Slot 0 is the row root llRow and slots
 * 1 to 5 follow the id table, so R.id.btLink lands in slot 5 and becomes btLink. After that only
 * dirtyFlags changes: invalidateAll sets it and requests a rebind, and executeBindings takes it
 * back to 0.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

/**
 * Row of a phone contact or a friend. The root row (llRow) sits in slot 0; btLink is the image
 * button that starts linking.
 */
public class RowContactBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.ivIcon, 1);
        viewsWithIds.put(R.id.tvTitle, 2);
        viewsWithIds.put(R.id.tvText, 3);
        viewsWithIds.put(R.id.tvInfo, 4);
        viewsWithIds.put(R.id.btLink, 5);
    }
    // views
    public final LinearLayout llRow;
    public final ImageView btLink;
    public final ImageView ivIcon;
    public final TextView tvInfo;
    public final TextView tvText;
    public final TextView tvTitle;

    private long dirtyFlags = -1L;

    public RowContactBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The 6 is the root slot plus the five table entries. Adding an id to the table means
        // raising this count and adding a matching cast below.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds);
        this.llRow = (LinearLayout) bindings[0];
        this.llRow.setTag(null);
        this.btLink = (ImageView) bindings[5];
        this.ivIcon = (ImageView) bindings[1];
        this.tvInfo = (TextView) bindings[4];
        this.tvText = (TextView) bindings[3];
        this.tvTitle = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The swap happens under the lock, so a concurrent invalidateAll is not lost between the
        // read and the reset.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
