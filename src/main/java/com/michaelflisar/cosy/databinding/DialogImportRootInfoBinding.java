/*
 * Finds three text views and two status image views inside a LinearLayout root and keeps them as
 * fields. The constructor fills a six-slot array through mapBindings and casts each slot. The
 * dirty flags mark a pending rebind: set at construction and by invalidateAll, cleared by
 * executeBindings.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.michaelflisar.cosy.R;

public class DialogImportRootInfoBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    private long mDirtyFlags = -1L;

    static {
        // Texts and images alternate: the texts take slots 1, 3 and 5 and the images take slots 2
        // and 4.
        viewIds.put(R.id.tvText3, 1);
        viewIds.put(R.id.ivFacebookAppInstalled, 2);
        viewIds.put(R.id.tvText4, 3);
        viewIds.put(R.id.ivRooted, 4);
        viewIds.put(R.id.tvText5, 5);
    }

    public final android.widget.ImageView ivFacebookAppInstalled;
    public final android.widget.ImageView ivRooted;
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.TextView tvText3;
    public final android.widget.TextView tvText4;
    public final android.widget.TextView tvText5;

    public DialogImportRootInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 6 is slot 5, the highest in viewIds, plus the root slot 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, includedLayouts, viewIds);
        // For example, R.id.ivFacebookAppInstalled maps to slot 2, so bindings[2] must be an
        // ImageView for this cast to succeed.
        this.ivFacebookAppInstalled = (android.widget.ImageView) bindings[2];
        this.ivRooted = (android.widget.ImageView) bindings[4];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag once the views have been collected.
        this.mboundView0.setTag(null);
        this.tvText3 = (android.widget.TextView) bindings[1];
        this.tvText4 = (android.widget.TextView) bindings[3];
        this.tvText5 = (android.widget.TextView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags together keeps a concurrent invalidateAll from being
            // dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
