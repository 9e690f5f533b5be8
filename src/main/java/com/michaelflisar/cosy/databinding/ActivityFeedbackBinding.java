/*
 * Looks up the feedback screen's toolbar, scroll view, text, list and button once from the
 * inflated root and keeps them as public final fields. The slot numbers in the id table decide
 * where mapBindings places each view, and the constructor reads the same indexes back. A dirty
 * flag records whether a rebind is pending.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

/**
 * Typed references for the feedback screen: an info text or a list, and one optional button.
 */
public class ActivityFeedbackBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        // Slot 0 stays free for the root, and these five ids take slots 1 to 5.
        viewsWithIds.put(R.id.toolbar, 1);
        viewsWithIds.put(R.id.scrollView, 2);
        viewsWithIds.put(R.id.feedbackText, 3);
        viewsWithIds.put(R.id.feedbackList, 4);
        viewsWithIds.put(R.id.button, 5);
    }
    // views
    public final Button button;
    public final ListView feedbackList;
    public final TextView feedbackText;
    public final ScrollView scrollView;
    public final Toolbar toolbar;

    private final LinearLayout rootLayout;

    private long dirtyFlags = -1L;

    public ActivityFeedbackBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root plus five views. Each cast below throws ClassCastException if the
        // layout holds a different view type at that id.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.button = (Button) bindings[5];
        this.feedbackList = (ListView) bindings[4];
        this.feedbackText = (TextView) bindings[3];
        this.scrollView = (ScrollView) bindings[2];
        this.toolbar = (Toolbar) bindings[1];
        // Ties this binding to the root view once all view fields are assigned.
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
        // The flag is taken and zeroed in one synchronized block. There are no variables to bind,
        // so clearing the flag is all a rebind does.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
