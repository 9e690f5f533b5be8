/*
 * Looks up the title and five option rows of an import sheet whose root is a ScrollView, and
 * exposes them as fields. The constructor fills a seven-slot array through mapBindings and casts
 * each slot. invalidateAll, hasPendingBindings and executeBindings share a single dirty flag.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.michaelflisar.cosy.R;

public class BottomSheetImportBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    private long mDirtyFlags = -1L;

    static {
        // The title id takes slot 1 and the five LinearLayout rows take slots 2 to 6.
        viewIds.put(R.id.title, 1);
        viewIds.put(R.id.llImportLogin, 2);
        viewIds.put(R.id.llImportCSV, 3);
        viewIds.put(R.id.llImportRootMethod, 4);
        viewIds.put(R.id.llImportManual, 5);
        viewIds.put(R.id.llImportHTCFromContacts, 6);
    }

    public final android.widget.LinearLayout llImportCSV;
    public final android.widget.LinearLayout llImportHTCFromContacts;
    public final android.widget.LinearLayout llImportLogin;
    public final android.widget.LinearLayout llImportManual;
    public final android.widget.LinearLayout llImportRootMethod;
    /**
     * The root ScrollView sits in slot 0 and is private; only its tag is cleared.
     */
    private final android.widget.ScrollView mboundView0;
    public final android.widget.TextView title;

    public BottomSheetImportBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 7 is slot 6, the highest in viewIds, plus one for the root.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, includedLayouts, viewIds);
        this.llImportCSV = (android.widget.LinearLayout) bindings[3];
        this.llImportHTCFromContacts = (android.widget.LinearLayout) bindings[6];
        this.llImportLogin = (android.widget.LinearLayout) bindings[2];
        this.llImportManual = (android.widget.LinearLayout) bindings[5];
        this.llImportRootMethod = (android.widget.LinearLayout) bindings[4];
        // The root must be a ScrollView, or this cast throws ClassCastException.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.title = (android.widget.TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        // The rebind request comes after the lock is released.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
