/*
 * Resolves the list screen's views and the included filter toolbar binding from one inflated root.
 * The include is declared on the root (slot 0) and placed in slot 2, so mapBindings builds a
 * ViewFilterToolbarBinding there while plain views fill the other slots. Invalidation, pending
 * checks and rebinding are all passed on to that child binding, so the two refresh together.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

/**
 * Typed references for the list screen. The filter toolbar is an included layout with its own
 * binding in slot 2; the list button has the id btList.
 */
public class ActivityListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;
    static {
        // 10 is the total slot count and matches the size passed to mapBindings. setIncludes(0,
        // ...) attaches the include to the view in slot 0.
        includedLayouts = new ViewDataBinding.IncludedLayouts(10);
        includedLayouts.setIncludes(0, new String[] {"view_filter_toolbar"}, new int[] {2}, new int[] {R.layout.view_filter_toolbar});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.toolbar, 1);
        // Slot 2 is taken by the include, so the plain ids continue from 3.
        viewsWithIds.put(R.id.filterText, 3);
        viewsWithIds.put(R.id.dataList, 4);
        viewsWithIds.put(R.id.emptyImage, 5);
        viewsWithIds.put(R.id.emptyText, 6);
        viewsWithIds.put(R.id.loadingProgress, 7);
        viewsWithIds.put(R.id.loadingText, 8);
        viewsWithIds.put(R.id.btList, 9);
    }
    // views
    public final RecyclerView dataList;
    public final ImageView emptyImage;
    public final TextView emptyText;
    public final TextView filterText;
    public final Button listButton;
    public final ProgressBar loadingProgress;
    public final TextView loadingText;
    public final Toolbar toolbar;

    // included layouts
    public final ViewFilterToolbarBinding filterToolbar;

    private final LinearLayout rootLayout;

    private long dirtyFlags = -1L;

    public ActivityListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, includedLayouts, viewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.dataList = (RecyclerView) bindings[4];
        this.emptyImage = (ImageView) bindings[5];
        this.emptyText = (TextView) bindings[6];
        this.filterText = (TextView) bindings[3];
        this.listButton = (Button) bindings[9];
        this.loadingProgress = (ProgressBar) bindings[7];
        this.loadingText = (TextView) bindings[8];
        this.toolbar = (Toolbar) bindings[1];
        // The cast is to the include's binding type rather than a View, because slot 2 was
        // declared as an include.
        this.filterToolbar = (ViewFilterToolbarBinding) bindings[2];
        // Registers the child with this binding, so it is rebound through this parent.
        setContainedBinding(this.filterToolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value marks this binding as pending. The child toolbar is invalidated
            // as well, so both rebind.
            dirtyFlags = 0x2L;
        }
        filterToolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // A pending child counts as pending here, even when this binding's own flag is 0.
        if (filterToolbar.hasPendingBindings()) {
            return true;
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
        // Rebinds the included toolbar as part of this pass; this binding has nothing of its own
        // to bind.
        executeBindingsOn(filterToolbar);
    }
}
