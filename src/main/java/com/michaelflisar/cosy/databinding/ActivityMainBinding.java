/*
 * Holds typed references to the views of one screen, looked up once from an inflated root view. A
 * static table maps each view resource id to a slot in an array. The constructor asks mapBindings
 * to walk the hierarchy under root and fill that array, then casts each slot into a final field.
 * The dirty flags record whether a rebind is pending: invalidateAll sets them and asks for a
 * rebind, hasPendingBindings reports them, and executeBindings clears them without touching any
 * view.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.michaelflisar.cosy.R;

public class ActivityMainBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps each view resource id to its array slot. It is shared by every instance and filled once
     * when the class loads. Slot 0 is kept for the root view, so entries start at 1.
     */
    private static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    /**
     * Starts with every bit set (-1), so a new binding counts as pending even before invalidateAll
     * runs. It is read and written only under the instance lock.
     */
    private long mDirtyFlags = -1L;

    static {
        // Each slot must be unique. If two ids shared a slot, the view found later would overwrite
        // the earlier one, and both fields would then point at the same view.
        viewIds.put(R.id.toolbar, 1);
        viewIds.put(R.id.textView, 2);
        viewIds.put(R.id.rvMainInfos, 3);
        viewIds.put(R.id.textView2, 4);
        viewIds.put(R.id.cv2, 5);
        viewIds.put(R.id.llImport, 6);
        viewIds.put(R.id.tvInfoImport, 7);
        viewIds.put(R.id.btImport, 8);
        viewIds.put(R.id.llLink, 9);
        viewIds.put(R.id.tvInfoLink, 10);
        viewIds.put(R.id.btLink, 11);
        viewIds.put(R.id.llDownloadImages, 12);
        viewIds.put(R.id.tvDownloadImages, 13);
        viewIds.put(R.id.btDownloadImages, 14);
        viewIds.put(R.id.llStartSync, 15);
        viewIds.put(R.id.tvInfoSync, 16);
        viewIds.put(R.id.btSync, 17);
        viewIds.put(R.id.btShowFAQ, 18);
        viewIds.put(R.id.btContact, 19);
        viewIds.put(R.id.firstTutorialTarget, 20);
        viewIds.put(R.id.secondTutorialTarget, 21);
        viewIds.put(R.id.thirdTutorialTarget, 22);
        viewIds.put(R.id.fourthTutorialTarget, 23);
        viewIds.put(R.id.tutorialTargetContainer, 24);
    }

    /**
     * Each field is set once in the constructor from its slot. A view whose id is absent from the
     * inflated layout leaves its slot null, so its field is null too.
     */
    public final android.widget.Button btContact;
    public final android.widget.Button btDownloadImages;
    public final android.widget.Button btImport;
    public final android.widget.Button btLink;
    public final android.widget.Button btShowFAQ;
    public final android.widget.Button btSync;
    public final android.support.v7.widget.CardView cardView2;
    public final android.widget.LinearLayout llDownloadImages;
    public final android.widget.LinearLayout llImport;
    public final android.widget.LinearLayout llLink;
    public final android.widget.LinearLayout llStartSync;
    private final android.widget.RelativeLayout mboundView0;
    public final android.support.v7.widget.RecyclerView rvMainInfos;
    public final android.widget.TextView textView;
    public final android.widget.TextView textView2;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.widget.TextView tvDownloadImages;
    public final android.widget.TextView tvInfoImport;
    public final android.widget.TextView tvInfoLink;
    public final android.widget.TextView tvInfoSync;
    public final android.widget.FrameLayout firstTutorialTarget;
    public final android.widget.FrameLayout secondTutorialTarget;
    public final android.widget.FrameLayout thirdTutorialTarget;
    public final android.widget.FrameLayout fourthTutorialTarget;
    public final android.widget.LinearLayout tutorialTargetContainer;

    public ActivityMainBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The third argument is 0, so the base class watches no observable data fields for this
        // binding.
        super(bindingComponent, root, 0);
        // The size 25 is the highest slot in viewIds (24) plus one for the root. Adding an id
        // without raising this size would index past the end of the array.
        final Object[] bindings = mapBindings(bindingComponent, root, 25, includedLayouts, viewIds);
        this.btContact = (android.widget.Button) bindings[19];
        this.btDownloadImages = (android.widget.Button) bindings[14];
        this.btImport = (android.widget.Button) bindings[8];
        this.btLink = (android.widget.Button) bindings[11];
        this.btShowFAQ = (android.widget.Button) bindings[18];
        this.btSync = (android.widget.Button) bindings[17];
        this.cardView2 = (android.support.v7.widget.CardView) bindings[5];
        this.llDownloadImages = (android.widget.LinearLayout) bindings[12];
        this.llImport = (android.widget.LinearLayout) bindings[6];
        this.llLink = (android.widget.LinearLayout) bindings[9];
        this.llStartSync = (android.widget.LinearLayout) bindings[15];
        // Slot 0 holds the root view itself, and its plain tag is cleared once the array is
        // filled.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rvMainInfos = (android.support.v7.widget.RecyclerView) bindings[3];
        this.textView = (android.widget.TextView) bindings[2];
        this.textView2 = (android.widget.TextView) bindings[4];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.tvDownloadImages = (android.widget.TextView) bindings[13];
        this.tvInfoImport = (android.widget.TextView) bindings[7];
        this.tvInfoLink = (android.widget.TextView) bindings[10];
        this.tvInfoSync = (android.widget.TextView) bindings[16];
        this.firstTutorialTarget = (android.widget.FrameLayout) bindings[20];
        this.secondTutorialTarget = (android.widget.FrameLayout) bindings[21];
        this.thirdTutorialTarget = (android.widget.FrameLayout) bindings[22];
        this.fourthTutorialTarget = (android.widget.FrameLayout) bindings[23];
        this.tutorialTargetContainer = (android.widget.LinearLayout) bindings[24];
        // Attaches this binding to the root view, so the binding can later be found again from
        // that view.
        setRootTag(root);
        // Sets the single dirty bit and requests a rebind, so executeBindings is scheduled right
        // after construction.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
