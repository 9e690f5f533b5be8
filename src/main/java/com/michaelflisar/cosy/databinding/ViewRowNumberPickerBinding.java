/*
 * Binds a number picker row: a LinearLayout root that includes the subtract and add button layouts
 * and holds a number TextView. mapBindings builds a child binding for each include and places it,
 * with the text view, in a four-slot array. The constructor then registers both children as
 * contained bindings. Each lifecycle call also reaches the children. invalidateAll() flags this
 * binding and invalidates both children, hasPendingBindings() is true if any of the three has
 * work, and executeBindings() clears this flag and then runs the subtract binding and then the add
 * binding.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

public class ViewRowNumberPickerBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewsWithIds;

    static {
        // There are four slots: 0 is the root, 1 and 2 are the subtract and add includes found
        // inside the root (index 0), and 3 is the tvNumber view from viewsWithIds.
        includedLayouts = new ViewDataBinding.IncludedLayouts(4);
        includedLayouts.setIncludes(0, new String[] {"view_button_subtract", "view_button_add"}, new int[] {1, 2}, new int[] {R.layout.view_button_subtract, R.layout.view_button_add});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.tvNumber, 3);
    }

    // views
    public final TextView numberTextView;

    // included layouts
    public final ViewButtonAddBinding addButtonBinding;
    public final ViewButtonSubtractBinding subtractButtonBinding;

    private final LinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public ViewRowNumberPickerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.numberTextView = (TextView) bindings[3];
        this.addButtonBinding = (ViewButtonAddBinding) bindings[2];
        // Makes this binding the container of the add include, so a rebind that the include
        // requests is passed up to this binding.
        setContainedBinding(this.addButtonBinding);
        this.subtractButtonBinding = (ViewButtonSubtractBinding) bindings[1];
        setContainedBinding(this.subtractButtonBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets 4 instead of 1. hasPendingBindings() only tests for non-zero, so either value marks work
            // pending.
            dirtyFlags = 4;
        }
        // The children are invalidated after this flag is set and before requestRebind(), so the
        // pass that follows finds all three bindings dirty.
        subtractButtonBinding.invalidateAll();
        addButtonBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
            // The children are checked only when this binding's own flag is clear, the subtract
            // include first and the add include second.
            if (subtractButtonBinding.hasPendingBindings()) {
                return true;
            }
            if (addButtonBinding.hasPendingBindings()) {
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
        // Each include's pending bindings run after this binding's flag has been cleared, so the
        // whole row is brought up to date in one pass.
        executeBindingsOn(subtractButtonBinding);
        executeBindingsOn(addButtonBinding);
    }
}
