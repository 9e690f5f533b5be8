/*
 * Binds one history image cell: a FrameLayout root in slot 0, the image in slot 1 and its date
 * text in slot 2, all found once by mapBindings in the constructor. Only the image and the date
 * are public; the root stays private. Afterwards the binding's only state is dirtyFlags, which
 * invalidateAll raises and executeBindings clears around a scheduled rebind.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

/**
 * One image of a contact's image history.
 */
public class RowHistoryImageBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.ivHistoryImage, 1);
        viewsWithIds.put(R.id.tvDate, 2);
    }
    // views
    public final ImageView ivHistoryImage;
    public final TextView tvDate;

    private final FrameLayout rootLayout;

    private long dirtyFlags = -1L;

    public RowHistoryImageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots hold the root plus two ids. If the layout's root were not a FrameLayout, the
        // cast below would throw ClassCastException during construction.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includedLayouts, viewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.ivHistoryImage = (ImageView) bindings[1];
        this.tvDate = (TextView) bindings[2];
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
        // The read and the reset happen in one synchronized block, so an invalidateAll from
        // another thread cannot slip between them.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
