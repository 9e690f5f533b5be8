/*
 * Resolves the contact details views from an inflated root into the base class fields. A static
 * table maps view ids to array slots, mapBindings fills an 11-slot array, and the private
 * constructor casts each slot into its field. dirtyFlags tracks whether a rebind is pending:
 * invalidateAll sets it and executeBindings clears it.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

/**
 * Contact details binding for the plain layout folder (image beside the details).
 */
public class ActivityContactInfo2BindingImpl extends ActivityContactInfo2Binding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds;
    static {
        // Slot 0 is reserved for the root layout, so ids start at 1. These slot numbers must match
        // the indexes read in the private constructor.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.toolbar, 1);
        viewsWithIds.put(R.id.ivImage, 2);
        viewsWithIds.put(R.id.tvName, 3);
        viewsWithIds.put(R.id.contactOnlyContainer, 4);
        viewsWithIds.put(R.id.rvNumbers, 5);
        viewsWithIds.put(R.id.rvTypes, 6);
        viewsWithIds.put(R.id.historyContainer, 7);
        viewsWithIds.put(R.id.flHistoryImages, 8);
        viewsWithIds.put(R.id.rvHistory, 9);
        viewsWithIds.put(R.id.tvNoHistory, 10);
    }

    private final LinearLayout rootLayout;

    private long dirtyFlags = -1L;

    public ActivityContactInfo2BindingImpl(DataBindingComponent bindingComponent, View root) {
        // The array is built in this delegating call because the private constructor's super call
        // must come first and already needs the views. 11 covers the root plus ten ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, includedLayouts, viewsWithIds));
    }

    private ActivityContactInfo2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[4]
            , (FrameLayout) bindings[8]
            , (LinearLayout) bindings[7]
            , (ImageView) bindings[2]
            , (RecyclerView) bindings[9]
            , (RecyclerView) bindings[5]
            , (RecyclerView) bindings[6]
            , (Toolbar) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[10]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's tag before setRootTag attaches this binding to the same view.
        this.rootLayout.setTag(null);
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
        // Copying and clearing happen under one lock, so an invalidateAll that arrives during a
        // rebind sets the flag again instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
