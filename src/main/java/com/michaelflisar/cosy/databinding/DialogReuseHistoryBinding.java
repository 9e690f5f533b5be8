/*
 * Holds the reuse-history dialog's title, progress bar, two image views and two buttons as public
 * final fields, found once in the inflated root. The slot numbers in the static id table decide
 * where mapBindings stores each view, and the constructor reads the same indexes back. A dirty
 * flag guarded by the object's lock marks pending rebinds.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

/**
 * Typed references for the dialog that puts a history image back into a contact.
 */
public class DialogReuseHistoryBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        // These ids take slots 1 to 6, and slot 0 belongs to the root LinearLayout.
        viewsWithIds.put(R.id.tvTitle, 1);
        viewsWithIds.put(R.id.pbLoading, 2);
        viewsWithIds.put(R.id.ivCurrent, 3);
        viewsWithIds.put(R.id.ivNew, 4);
        viewsWithIds.put(R.id.btReplace, 5);
        viewsWithIds.put(R.id.btReplaceAndAddToHistory, 6);
    }
    // views
    public final Button btReplace;
    public final Button btReplaceAndAddToHistory;
    public final ImageView ivCurrent;
    public final ImageView ivNew;
    public final ProgressBar pbLoading;
    public final TextView tvTitle;

    private final LinearLayout rootLayout;

    private long dirtyFlags = -1L;

    public DialogReuseHistoryBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: the root plus six ids. Each cast assumes the view type found at that id in
        // the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, includedLayouts, viewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.btReplace = (Button) bindings[5];
        this.btReplaceAndAddToHistory = (Button) bindings[6];
        this.ivCurrent = (ImageView) bindings[3];
        this.ivNew = (ImageView) bindings[4];
        this.pbLoading = (ProgressBar) bindings[2];
        this.tvTitle = (TextView) bindings[1];
        // Runs after all fields are set and attaches this binding to the root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The constructor relies on this, so a new binding starts with a rebind pending.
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
        // Reading and zeroing in one block keeps a concurrent invalidateAll from being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
