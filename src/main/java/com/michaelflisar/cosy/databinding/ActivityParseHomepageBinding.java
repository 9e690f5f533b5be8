/*
 * Finds the toolbar and web view of one screen under a root view and keeps them, with the root, in
 * final fields. It uses the same pending-rebind flags as the other bindings: invalidateAll sets
 * them and executeBindings clears them.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.michaelflisar.cosy.R;

public class ActivityParseHomepageBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    private long mDirtyFlags = -1L;

    static {
        viewIds.put(R.id.toolbar, 1);
        viewIds.put(R.id.webview, 2);
    }

    public final android.widget.RelativeLayout rootLayout;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.webkit.WebView webview;

    public ActivityParseHomepageBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array size is 3: slots 1 and 2 come from viewIds, plus slot 0 for the root.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includedLayouts, viewIds);
        // The root slot is exposed here as the public field rootLayout, so callers can reach the
        // root RelativeLayout directly.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.webview = (android.webkit.WebView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Bit 0 is the only flag used; it stays set until executeBindings runs.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
