package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * Common type for both filter toolbar layout variants. Each subclass fills these fields from its
 * own slot order.
 */
public abstract class ViewFilterToolbarBinding extends ViewDataBinding {

    public final EditText searchText;
    public final ImageView autoSyncIcon;
    public final ImageView imageIcon;
    public final ImageView sourceIcon;
    public final LinearLayout searchLayout;
    public final Toolbar toolbar;
    public final Spinner autoSyncSpinner;
    public final Spinner imageSpinner;
    public final Spinner sourceSpinner;

    /**
     * Views are stored exactly as passed. Casting from the bindings array is left to the subclass,
     * whose slots must match its own viewsWithIds.
     */
    protected ViewFilterToolbarBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, EditText searchText, ImageView autoSyncIcon, ImageView imageIcon, ImageView sourceIcon, LinearLayout searchLayout, Toolbar toolbar, Spinner autoSyncSpinner, Spinner imageSpinner, Spinner sourceSpinner) {
        super(bindingComponent, root, localFieldCount);
        this.searchText = searchText;
        this.autoSyncIcon = autoSyncIcon;
        this.imageIcon = imageIcon;
        this.sourceIcon = sourceIcon;
        this.searchLayout = searchLayout;
        this.toolbar = toolbar;
        this.autoSyncSpinner = autoSyncSpinner;
        this.imageSpinner = imageSpinner;
        this.sourceSpinner = sourceSpinner;
    }
}
