/*
 * Collects the views of a screen with a toolbar, a count text, an ad view and a bottom bar with
 * cancel and continue parts, looked up from the root by resource id. The constructor fills a
 * ten-slot array through mapBindings and casts each slot into a field. The dirty flags track a
 * pending rebind: invalidateAll sets them and executeBindings clears them.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.michaelflisar.cosy.R;

public class ActivityReportBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    /**
     * Starts at -1, so hasPendingBindings is true from the moment the object exists.
     */
    private long mDirtyFlags = -1L;

    static {
        viewIds.put(R.id.toolbar, 1);
        viewIds.put(R.id.tvCount, 2);
        viewIds.put(R.id.adView, 3);
        viewIds.put(R.id.tvInfoBottom, 4);
        viewIds.put(R.id.llBottom, 5);
        viewIds.put(R.id.btCancel, 6);
        viewIds.put(R.id.llContinue, 7);
        viewIds.put(R.id.tvContinue, 8);
        viewIds.put(R.id.tvContinueSub, 9);
    }

    public final com.google.android.gms.ads.AdView adView;
    public final android.widget.Button btCancel;
    public final android.widget.LinearLayout llBottom;
    public final android.widget.LinearLayout llContinue;
    private final android.widget.LinearLayout mboundView0;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.widget.TextView tvContinue;
    public final android.widget.TextView tvContinueSub;
    public final android.widget.TextView tvCount;
    public final android.widget.TextView tvInfoBottom;

    public ActivityReportBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // There are ten slots: the highest slot in viewIds is 9, plus slot 0 for the root
        // LinearLayout.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, includedLayouts, viewIds);
        // The view found under adView's id must be an AdView. Any other type throws
        // ClassCastException while the binding is being built.
        this.adView = (com.google.android.gms.ads.AdView) bindings[3];
        this.btCancel = (android.widget.Button) bindings[6];
        this.llBottom = (android.widget.LinearLayout) bindings[5];
        this.llContinue = (android.widget.LinearLayout) bindings[7];
        // Slot 0 is the root, kept private and only used here to clear its tag.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.tvContinue = (android.widget.TextView) bindings[8];
        this.tvContinueSub = (android.widget.TextView) bindings[9];
        this.tvCount = (android.widget.TextView) bindings[2];
        this.tvInfoBottom = (android.widget.TextView) bindings[4];
        setRootTag(root);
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
        // Taking and zeroing the flags under one lock keeps invalidateAll from racing with the
        // reset.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
