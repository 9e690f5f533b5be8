/*
 * Binds a second layout of the filter toolbar that has the same ten views as
 * ViewFilterToolbarBindingImpl, with the filter pairs in a different order. The public constructor
 * maps the view tree into a ten-slot array, and the private one casts each slot into the
 * superclass parameter for the same view id, so callers see identical fields. Like the other
 * variant, it binds no variables and only sets, tests and clears its dirty flag.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.michaelflisar.cosy.R;

public class ViewFilterToolbarBindingPortImpl extends ViewFilterToolbarBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Here the image, auto-sync and source pairs take slots 1-2, 3-4 and 5-6. The auto-sync and
     * source pairs are swapped compared with ViewFilterToolbarBindingImpl.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.ivFilterImage, 1);
        viewsWithIds.put(R.id.spFilterImage, 2);
        viewsWithIds.put(R.id.ivFilterAutoSync, 3);
        viewsWithIds.put(R.id.spFilterAutoSync, 4);
        viewsWithIds.put(R.id.ivFilterSource, 5);
        viewsWithIds.put(R.id.spFilterSource, 6);
        viewsWithIds.put(R.id.llSearch, 7);
        viewsWithIds.put(R.id.etSearch, 8);
        viewsWithIds.put(R.id.filterDivider, 9);
    }

    private long dirtyFlags = -1L;
    public ViewFilterToolbarBindingPortImpl(DataBindingComponent bindingComponent, View root) {
        // Size 10 covers slots 0 to 9, which are the toolbar root plus nine mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includedLayouts, viewsWithIds));
    }
    private ViewFilterToolbarBindingPortImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the slot order above. For example, syncFilterLabel is bindings[3]
        // (ivFilterAutoSync) here but bindings[5] in the other variant, and accountFilterSpinner
        // is bindings[6] (spFilterSource). Reusing the other variant's indices would put the wrong
        // view in each field, or fail a cast where an ImageView and a Spinner trade places.
        super(bindingComponent, root, 0
            , (EditText) bindings[8]
            , (ImageView) bindings[3]
            , (ImageView) bindings[1]
            , (ImageView) bindings[5]
            , (LinearLayout) bindings[7]
            , (Toolbar) bindings[0]
            , (Spinner) bindings[4]
            , (Spinner) bindings[2]
            , (Spinner) bindings[6]
            , (View) bindings[9]
            );
        // toolbar, the root from slot 0, has its tag cleared before setRootTag(root) attaches this
        // binding.
        this.toolbar.setTag(null);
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
