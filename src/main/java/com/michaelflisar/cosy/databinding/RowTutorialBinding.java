/*
 * Binds a row layout whose only view is its root TextView. viewsWithIds is null because no
 * id-tagged child needs a slot, so mapBindings fills a one-slot array and slot 0 is cast into
 * textView. invalidateAll() sets the dirty flag and requests a rebind, hasPendingBindings()
 * reports the flag, and executeBindings() clears it without touching the view.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

public class RowTutorialBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds = null;
    // views
    public final TextView textView;

    private long dirtyFlags = -1L;
    public RowTutorialBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, includedLayouts, viewsWithIds);
        this.textView = (TextView) bindings[0];
        // textView is also the binding root, so its tag is cleared here and then taken over by
        // setRootTag(root).
        this.textView.setTag(null);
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
        // Read and reset share one lock, so a flag that invalidateAll() sets on another thread lands before
        // the read or after the reset, never between them.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
