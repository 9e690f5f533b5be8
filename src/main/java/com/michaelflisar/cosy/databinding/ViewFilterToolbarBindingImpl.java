/*
 * Binds one layout of the filter toolbar: a Toolbar root, three image-label and spinner filter
 * pairs, a search layout with an EditText, and a divider. The public constructor maps the view
 * tree into a ten-slot array and passes it to the private constructor, which casts each slot into
 * the matching superclass parameter. viewsWithIds fixes which slot each view lands in, so the map
 * and the casts must change together.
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

public class ViewFilterToolbarBindingImpl extends ViewFilterToolbarBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * In this layout the image, source and auto-sync pairs take slots 1-2, 3-4 and 5-6.
     * ViewFilterToolbarBindingPortImpl orders them differently, so its casts differ too.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.ivFilterImage, 1);
        viewsWithIds.put(R.id.spFilterImage, 2);
        viewsWithIds.put(R.id.ivFilterSource, 3);
        viewsWithIds.put(R.id.spFilterSource, 4);
        viewsWithIds.put(R.id.ivFilterAutoSync, 5);
        viewsWithIds.put(R.id.spFilterAutoSync, 6);
        viewsWithIds.put(R.id.llSearch, 7);
        viewsWithIds.put(R.id.etSearch, 8);
        viewsWithIds.put(R.id.filterDivider, 9);
    }

    private long dirtyFlags = -1L;
    public ViewFilterToolbarBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings runs inside the this(...) call because the superclass takes every view as a
        // constructor argument for its final fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includedLayouts, viewsWithIds));
    }
    private ViewFilterToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass parameter order, not slot order. For example,
        // syncFilterLabel is bindings[5] (ivFilterAutoSync) and accountFilterSpinner is
        // bindings[4] (spFilterSource).
        super(bindingComponent, root, 0
            , (EditText) bindings[8]
            , (ImageView) bindings[5]
            , (ImageView) bindings[1]
            , (ImageView) bindings[3]
            , (LinearLayout) bindings[7]
            , (Toolbar) bindings[0]
            , (Spinner) bindings[6]
            , (Spinner) bindings[2]
            , (Spinner) bindings[4]
            , (View) bindings[9]
            );
        // toolbar is the root from slot 0. Its tag is cleared before setRootTag(root) attaches
        // this binding to it.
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
