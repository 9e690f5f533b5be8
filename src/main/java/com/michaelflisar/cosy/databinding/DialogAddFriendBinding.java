/*
 * Gathers the input row, name row, id row, status text, image, info icon and progress bar of a
 * dialog from its root view. The constructor fills an eleven-slot array through mapBindings and
 * casts slots into fields. The dirty flags follow the pending-rebind pattern: set at construction
 * and by invalidateAll, cleared by executeBindings.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.michaelflisar.cosy.R;

public class DialogAddFriendBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    private long mDirtyFlags = -1L;

    static {
        viewIds.put(R.id.llInput, 1);
        viewIds.put(R.id.etInput, 2);
        viewIds.put(R.id.btInfo, 3);
        viewIds.put(R.id.ivImage, 4);
        viewIds.put(R.id.pbCheck, 5);
        viewIds.put(R.id.llName, 6);
        viewIds.put(R.id.etName, 7);
        viewIds.put(R.id.tvStatus, 8);
        viewIds.put(R.id.llID, 9);
        viewIds.put(R.id.tvID, 10);
    }

    /**
     * btInfo is typed as an ImageView, not a Button, so the view at R.id.btInfo must be an
     * ImageView.
     */
    public final android.widget.ImageView btInfo;
    public final android.widget.EditText etInput;
    public final android.widget.EditText etName;
    /**
     * Unlike most of these bindings, the root FrameLayout field is public here, so callers can use
     * the dialog's root directly.
     */
    public final android.widget.FrameLayout mboundView0;
    public final android.widget.ImageView ivImage;
    public final android.widget.LinearLayout llID;
    public final android.widget.LinearLayout llInput;
    public final android.widget.LinearLayout llName;
    public final android.widget.ProgressBar pbCheck;
    public final android.widget.TextView tvID;
    public final android.widget.TextView tvStatus;

    public DialogAddFriendBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 11 is the highest slot, 10 for R.id.tvID, plus slot 0 for the root.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, includedLayouts, viewIds);
        this.btInfo = (android.widget.ImageView) bindings[3];
        this.etInput = (android.widget.EditText) bindings[2];
        this.etName = (android.widget.EditText) bindings[7];
        // Slot 0 is the root, and its plain tag is cleared after the lookup.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.ivImage = (android.widget.ImageView) bindings[4];
        this.llID = (android.widget.LinearLayout) bindings[9];
        this.llInput = (android.widget.LinearLayout) bindings[1];
        this.llName = (android.widget.LinearLayout) bindings[6];
        this.pbCheck = (android.widget.ProgressBar) bindings[5];
        this.tvID = (android.widget.TextView) bindings[10];
        this.tvStatus = (android.widget.TextView) bindings[8];
        setRootTag(root);
        // Bit 0 is set and a rebind is requested, so hasPendingBindings stays true until that
        // rebind runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing happen together under the lock.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
