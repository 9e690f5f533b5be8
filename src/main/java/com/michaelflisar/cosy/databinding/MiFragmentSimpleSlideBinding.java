/*
 * Abstract binding that gives both slide layouts one type, with the title, image and description
 * views as public final fields.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Common type for both intro slide layout variants (portrait and landscape). Each subclass fills
 * these fields from its own slot order.
 */
public abstract class MiFragmentSimpleSlideBinding extends ViewDataBinding {

    public final TextView miDescription;
    public final ImageView miImage;
    public final TextView miTitle;

    /**
     * The parameters come in description, image, title order, and subclasses must pass their slots
     * in exactly this order. The two text views share a type, so swapping them still compiles but
     * mixes up title and description.
     */
    protected MiFragmentSimpleSlideBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TextView miDescription, ImageView miImage, TextView miTitle) {
        super(bindingComponent, root, localFieldCount);
        this.miDescription = miDescription;
        this.miImage = miImage;
        this.miTitle = miTitle;
    }
}
