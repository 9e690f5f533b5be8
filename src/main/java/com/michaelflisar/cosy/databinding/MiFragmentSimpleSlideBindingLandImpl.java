/*
 * Turns an inflated landscape slide layout into a binding whose image, title and description
 * fields live in the shared MiFragmentSimpleSlideBinding base. All view lookup happens once in the
 * constructor via mapBindings. After that the only state is dirtyFlags: the constructor and
 * invalidateAll set it to 1 before scheduling a rebind, and executeBindings clears it. So
 * hasPendingBindings is true from construction until the first rebind has run.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

/**
 * Binding of the intro slide layout in layout-land/mi_fragment_simple_slide.xml: the image sits beside the texts.
 */
public class MiFragmentSimpleSlideBindingLandImpl extends MiFragmentSimpleSlideBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Slot 0 is the root, then image, title and description.
     */
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.mi_image, 1);
        viewsWithIds.put(R.id.mi_title, 2);
        viewsWithIds.put(R.id.mi_description, 3);
    }

    private final LinearLayout mboundView0;
    private long dirtyFlags = -1L;

    public MiFragmentSimpleSlideBindingLandImpl(DataBindingComponent bindingComponent, View root) {
        // The lookup sits in the this(...) argument because Java allows no statement before the
        // super call, and the base class already needs the views for its final fields. The 4 slots
        // are the root plus the three ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewsWithIds));
    }

    private MiFragmentSimpleSlideBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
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
