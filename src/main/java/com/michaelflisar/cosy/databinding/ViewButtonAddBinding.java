/*
 * Binds a button layout made of a RelativeLayout root and one TextView with id tvAdd, held in
 * slots 0 and 1 of the two-slot array from mapBindings. The root stays private and the text view
 * is public. ViewRowNumberPickerBinding holds an instance of this class as its included add
 * button. It invalidates this binding, checks it for pending work and runs it alongside its own
 * dirty flag.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

public class ViewButtonAddBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.tvAdd, 1);
    }
    // views
    public final TextView addTextView;

    private final RelativeLayout rootLayout;
    private long dirtyFlags = -1L;
    public ViewButtonAddBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 2 holds the root in slot 0 and tvAdd in slot 1, because viewsWithIds maps
        // R.id.tvAdd to 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, includedLayouts, viewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.addTextView = (TextView) bindings[1];
        // Attaches this binding to the root view, so the view can later be mapped back to this
        // binding.
        setRootTag(root);
        invalidateAll();
    }



    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value makes hasPendingBindings() return true. It is written under this lock because executeBindings()
            // reads and clears it under the same lock.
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
