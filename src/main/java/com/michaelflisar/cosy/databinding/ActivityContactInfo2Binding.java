/*
 * Abstract binding that exposes the contact details views as public final fields, so callers can
 * use either layout variant through one type. Subclasses look the views up and hand them to the
 * protected constructor, which stores each one once. The base keeps no binding logic of its own.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Common type for both contact details layout variants (plain and portrait). Each subclass fills
 * these fields from its own slots.
 */
public abstract class ActivityContactInfo2Binding extends ViewDataBinding {

    public final LinearLayout contactOnlyContainer;
    public final FrameLayout flHistoryImages;
    public final LinearLayout historyContainer;
    public final ImageView ivImage;
    public final RecyclerView rvHistory;
    public final RecyclerView rvNumbers;
    public final RecyclerView rvTypes;
    public final Toolbar toolbar;
    public final TextView tvName;
    public final TextView tvNoHistory;

    /**
     * localFieldCount goes straight to ViewDataBinding, and the view arguments are stored exactly
     * as given, so a null passed in stays null in its field.
     */
    protected ActivityContactInfo2Binding(DataBindingComponent bindingComponent, View root, int localFieldCount, LinearLayout contactOnlyContainer, FrameLayout flHistoryImages, LinearLayout historyContainer, ImageView ivImage, RecyclerView rvHistory, RecyclerView rvNumbers, RecyclerView rvTypes, Toolbar toolbar, TextView tvName, TextView tvNoHistory) {
        // Java requires this call to come first, which is why subclasses resolve the views before
        // calling this constructor.
        super(bindingComponent, root, localFieldCount);
        this.contactOnlyContainer = contactOnlyContainer;
        this.flHistoryImages = flHistoryImages;
        this.historyContainer = historyContainer;
        this.ivImage = ivImage;
        this.rvHistory = rvHistory;
        this.rvNumbers = rvNumbers;
        this.rvTypes = rvTypes;
        this.toolbar = toolbar;
        this.tvName = tvName;
        this.tvNoHistory = tvNoHistory;
    }
}
