/*
 * Works like the add button binding, but for the subtract button. It holds a RelativeLayout root
 * in slot 0 and the tvSubtract TextView in slot 1 of a two-slot array. ViewRowNumberPickerBinding
 * keeps an instance as its included subtract button and reaches invalidateAll(),
 * hasPendingBindings() and executeBindings() through its own methods. No variables are bound, so
 * the only state is the dirty flag, which is set on invalidation and cleared when bindings run.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

public class ViewButtonSubtractBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.tvSubtract, 1);
    }
    // views
    public final TextView subtractTextView;

    private final RelativeLayout rootLayout;
    private long dirtyFlags = -1L;
    public ViewButtonSubtractBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, includedLayouts, viewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Only the root's tag is cleared. setRootTag(root) below then attaches this binding to
        // that same view.
        this.rootLayout.setTag(null);
        this.subtractTextView = (TextView) bindings[1];
        setRootTag(root);
        // Called last, after both fields are assigned, so the binding starts with its flag at 1
        // and a rebind requested.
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
            // True for any set bit, whether from the initial -1 or from invalidateAll().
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
            // Copy and reset happen in one synchronized block, so no flag set by invalidateAll() is lost
            // between them.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
