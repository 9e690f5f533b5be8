/*
 * Declares the filter toolbar's views as public final fields that are shared by its layout
 * variants, so callers can use any variant through one type. Each subclass finds the views in its
 * own layout, casts them out of its own slot array and hands them to the protected constructor,
 * which only stores them. The fields are final and set only here, so a subclass must map its views
 * before this constructor runs. Both subclasses do this by calling mapBindings inside the argument
 * list of this(...).
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

public abstract class ViewFilterToolbarBinding extends ViewDataBinding {

    public final EditText searchText;
    public final ImageView syncFilterLabel;
    public final ImageView imageFilterLabel;
    public final ImageView accountFilterLabel;
    public final LinearLayout searchLayout;
    public final Toolbar toolbar;
    public final Spinner syncFilterSpinner;
    public final Spinner imageFilterSpinner;
    public final Spinner accountFilterSpinner;
    public final View filterDivider;

    /**
     * localFieldCount is passed straight to the base class. ViewFilterToolbarBindingImpl and
     * ViewFilterToolbarBindingPortImpl both pass 0.
     */
    protected ViewFilterToolbarBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, EditText searchText, ImageView syncFilterLabel, ImageView imageFilterLabel, ImageView accountFilterLabel, LinearLayout searchLayout, Toolbar toolbar, Spinner syncFilterSpinner, Spinner imageFilterSpinner, Spinner accountFilterSpinner, View filterDivider) {
        super(bindingComponent, root, localFieldCount);
        this.searchText = searchText;
        this.syncFilterLabel = syncFilterLabel;
        this.imageFilterLabel = imageFilterLabel;
        this.accountFilterLabel = accountFilterLabel;
        this.searchLayout = searchLayout;
        this.toolbar = toolbar;
        this.syncFilterSpinner = syncFilterSpinner;
        this.imageFilterSpinner = imageFilterSpinner;
        this.accountFilterSpinner = accountFilterSpinner;
        this.filterDivider = filterDivider;
    }
}
