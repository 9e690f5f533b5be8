/*
 * Binds the rows, texts, info icons, check boxes and two buttons of an advanced settings dialog to
 * fields, looked up under a LinearLayout root. mapBindings fills a sixteen-slot array from the
 * static id table, and the constructor casts each slot to its field. A single dirty bit tracks
 * pending rebinds: invalidateAll sets it, hasPendingBindings reads it and executeBindings clears
 * it.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.michaelflisar.cosy.R;

public class DialogAdvancedSettings4Binding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    private long mDirtyFlags = -1L;

    static {
        // The ids come in groups of three, a row, its text and its icon, taking slots 1 to 9. The
        // check boxes take 10 to 13 and the buttons take 14 and 15.
        viewIds.put(R.id.llLimitImageDownloadSize, 1);
        viewIds.put(R.id.tvLimitImageDownloadSize, 2);
        viewIds.put(R.id.ivInfoLimitImageDownloadSize, 3);
        viewIds.put(R.id.llFacebookFriendPageLoadingPause, 4);
        viewIds.put(R.id.tvFacebookFriendPageLoadingPause, 5);
        viewIds.put(R.id.ivFacebookFriendPageLoadingPause, 6);
        viewIds.put(R.id.llFacebookFriendPageLoadingPauseFrequency, 7);
        viewIds.put(R.id.tvFacebookFriendPageLoadingPauseFrequency, 8);
        viewIds.put(R.id.ivFacebookFriendPageLoadingPauseFrequency, 9);
        viewIds.put(R.id.cbCheckImageChangedOutside, 10);
        viewIds.put(R.id.cbEnableAdvancedLogging, 11);
        viewIds.put(R.id.cbShowDebugFunctions, 12);
        viewIds.put(R.id.cbDisableErrorOnlyNotifications, 13);
        viewIds.put(R.id.btResetAllContacts, 14);
        viewIds.put(R.id.btDebugDeleteAllFriend, 15);
    }

    /**
     * Each field is set once from the slot its id maps to, and is null if that id is missing from
     * the inflated layout.
     */
    public final android.widget.Button btDebugDeleteAllFriend;
    public final android.widget.Button btResetAllContacts;
    public final android.widget.CheckedTextView cbCheckImageChangedOutside;
    public final android.widget.CheckedTextView cbDisableErrorOnlyNotifications;
    public final android.widget.CheckedTextView cbEnableAdvancedLogging;
    public final android.widget.CheckedTextView cbShowDebugFunctions;
    public final android.widget.ImageView ivFacebookFriendPageLoadingPause;
    public final android.widget.ImageView ivFacebookFriendPageLoadingPauseFrequency;
    public final android.widget.ImageView ivInfoLimitImageDownloadSize;
    public final android.widget.LinearLayout llFacebookFriendPageLoadingPause;
    public final android.widget.LinearLayout llFacebookFriendPageLoadingPauseFrequency;
    public final android.widget.LinearLayout llLimitImageDownloadSize;
    /**
     * The root LinearLayout in slot 0 is kept private; only its tag is touched.
     */
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.TextView tvFacebookFriendPageLoadingPause;
    public final android.widget.TextView tvFacebookFriendPageLoadingPauseFrequency;
    public final android.widget.TextView tvLimitImageDownloadSize;

    public DialogAdvancedSettings4Binding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 16 is slot 15, the highest in viewIds, plus one for the root. Growing viewIds
        // past 15 needs this size raised too.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, includedLayouts, viewIds);
        // Trace: R.id.btDebugDeleteAllFriend maps to slot 15, so bindings[15] is that Button and
        // this cast keeps it.
        this.btDebugDeleteAllFriend = (android.widget.Button) bindings[15];
        this.btResetAllContacts = (android.widget.Button) bindings[14];
        // The views at the check box ids must be CheckedTextView, or their casts throw
        // ClassCastException during construction.
        this.cbCheckImageChangedOutside = (android.widget.CheckedTextView) bindings[10];
        this.cbDisableErrorOnlyNotifications = (android.widget.CheckedTextView) bindings[13];
        this.cbEnableAdvancedLogging = (android.widget.CheckedTextView) bindings[11];
        this.cbShowDebugFunctions = (android.widget.CheckedTextView) bindings[12];
        this.ivFacebookFriendPageLoadingPause = (android.widget.ImageView) bindings[6];
        this.ivFacebookFriendPageLoadingPauseFrequency = (android.widget.ImageView) bindings[9];
        this.ivInfoLimitImageDownloadSize = (android.widget.ImageView) bindings[3];
        this.llFacebookFriendPageLoadingPause = (android.widget.LinearLayout) bindings[4];
        this.llFacebookFriendPageLoadingPauseFrequency = (android.widget.LinearLayout) bindings[7];
        this.llLimitImageDownloadSize = (android.widget.LinearLayout) bindings[1];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvFacebookFriendPageLoadingPause = (android.widget.TextView) bindings[5];
        this.tvFacebookFriendPageLoadingPauseFrequency = (android.widget.TextView) bindings[8];
        this.tvLimitImageDownloadSize = (android.widget.TextView) bindings[2];
        // Stores this binding on the root view, so it can be retrieved from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigns 0x1 rather than combining it with the old flags, since only bit 0 is
                // used.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until executeBindings first zeroes the flags.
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
            // Snapshot and reset happen under one lock, so a concurrent invalidateAll is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
