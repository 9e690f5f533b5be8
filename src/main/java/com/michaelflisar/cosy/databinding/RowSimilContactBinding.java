/*
 * Gives typed access to the views of a contact card row. The constructor has mapBindings walk the
 * view tree once and fill a six-slot array: slot 0 is the CardView root and slots 1 to 5 are the
 * views listed in viewsWithIds. It then casts each slot into a final field. No variables are
 * bound, so the only state is the dirty flag: invalidateAll() sets it and requests a rebind,
 * hasPendingBindings() reports it, and executeBindings() just clears it.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

public class RowSimilContactBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Maps each view id to its slot in the array returned by mapBindings. For example,
     * R.id.tvTitle goes to slot 4, which the constructor casts into titleView.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.llContent, 1);
        viewsWithIds.put(R.id.ivIcon, 2);
        viewsWithIds.put(R.id.llLeft, 3);
        viewsWithIds.put(R.id.tvTitle, 4);
        viewsWithIds.put(R.id.tvText, 5);
    }
    // views
    public final CardView cardView;
    public final ImageView iconView;
    public final LinearLayout contentLayout;
    public final LinearLayout leftLayout;
    public final TextView textView;
    public final TextView titleView;

    /**
     * Starts at -1, with all bits set, so hasPendingBindings() reports pending work until executeBindings() first clears it.
     */
    private long dirtyFlags = -1L;
    public RowSimilContactBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 6 is one above the highest slot, 5, in viewsWithIds, which leaves slot 0 for
        // the root.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds);
        this.cardView = (CardView) bindings[0];
        // The root's tag is cleared after mapping and before setRootTag(root) attaches this
        // binding to the same view.
        this.cardView.setTag(null);
        this.iconView = (ImageView) bindings[2];
        this.contentLayout = (LinearLayout) bindings[1];
        this.leftLayout = (LinearLayout) bindings[3];
        this.textView = (TextView) bindings[5];
        this.titleView = (TextView) bindings[4];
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
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
