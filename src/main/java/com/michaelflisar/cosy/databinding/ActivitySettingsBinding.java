/*
 * Exposes every view with an id in the settings screen layout as a typed public field, found in
 * one pass over the inflated view tree. The static table maps each view id to a slot, and the
 * constructor then casts each filled slot into its field. The layout declares no binding
 * variables, so the dirty-flag methods only keep the pending-rebind state that the data binding
 * runtime asks about, and executeBindings writes nothing to the views.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

public class ActivitySettingsBinding extends ViewDataBinding {

    /**
     * Slot 0 of the mapped array, the RelativeLayout at the top of the layout; it is kept private
     * because callers reach it through getRoot().
     */
    private final RelativeLayout rootLayout;

    public final Button btAdvancedSettings;
    public final Button btWithdrawConsent;
    public final CheckedTextView cbAutoSyncManually;
    public final CheckedTextView cbEnableHistoryImages;
    public final CheckedTextView cbPreconditionCharging;
    public final CheckedTextView cbPreconditionWifi;
    public final CheckedTextView cbSilentMode;
    public final CheckedTextView cbSilentNotifications;
    public final CheckedTextView cbTintImage;
    public final CheckedTextView cbUseDarkAppTheme;
    public final CardView cvHistory;
    public final EditText etAutoSyncFrequencyFactor;
    public final EditText etAutoSyncTime;
    public final EditText etHistoryCount;
    public final EditText etHistoryPath;
    public final ImageView ivImageTint;

    public final ImageView ivInfoSilentMode;
    public final ImageView ivInfoSilentNotifications;
    public final LinearLayout llAutoSyncDay;
    public final LinearLayout llAutoSyncFrequency;
    public final LinearLayout llAutoSyncTime;
    public final LinearLayout llHistoryCount;
    public final LinearLayout llHistoryPath;
    public final LinearLayout llImageFormat;
    public final LinearLayout llSilentNotification;
    public final LinearLayout llTintImageColor;
    public final Spinner spAutoSyncDay;
    public final Spinner spAutoSyncFrequency;
    public final Spinner spImageFormat;
    public final Toolbar toolbar;
    public final TextView tvAccountTypes;
    public final TextView tvHistoryHeader;
    /**
     * Starts with all bits set, so hasPendingBindings reports true until the first executeBindings
     * run clears it to 0.
     */
    private long mDirtyFlags = -1;
    /**
     * Null because the layout pulls in no included layouts, so mapBindings has no nested bindings
     * to create.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills; for example, R.id.toolbar
     * maps to 1, so bindings[1] is cast to Toolbar. The slots run from 1 to 32 with none repeated,
     * because slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.tvAccountTypes, 2);
        sViewsWithIds.put(R.id.cbUseDarkAppTheme, 3);
        sViewsWithIds.put(R.id.cbAutoSyncManually, 4);
        sViewsWithIds.put(R.id.llAutoSyncFrequency, 5);
        sViewsWithIds.put(R.id.etAutoSyncFrequencyFactor, 6);
        sViewsWithIds.put(R.id.spAutoSyncFrequency, 7);
        sViewsWithIds.put(R.id.llAutoSyncDay, 8);
        sViewsWithIds.put(R.id.spAutoSyncDay, 9);
        sViewsWithIds.put(R.id.llAutoSyncTime, 10);
        sViewsWithIds.put(R.id.etAutoSyncTime, 11);
        sViewsWithIds.put(R.id.cbPreconditionWifi, 12);
        sViewsWithIds.put(R.id.cbPreconditionCharging, 13);
        sViewsWithIds.put(R.id.llSilentNotification, 14);
        sViewsWithIds.put(R.id.cbSilentNotifications, 15);
        sViewsWithIds.put(R.id.ivInfoSilentNotifications, 16);
        sViewsWithIds.put(R.id.cbSilentMode, 17);
        sViewsWithIds.put(R.id.ivInfoSilentMode, 18);
        sViewsWithIds.put(R.id.llImageFormat, 19);
        sViewsWithIds.put(R.id.spImageFormat, 20);
        sViewsWithIds.put(R.id.cbTintImage, 21);
        sViewsWithIds.put(R.id.llTintImageColor, 22);
        sViewsWithIds.put(R.id.ivImageTint, 23);
        sViewsWithIds.put(R.id.tvHistoryHeader, 24);
        sViewsWithIds.put(R.id.cvHistory, 25);
        sViewsWithIds.put(R.id.cbEnableHistoryImages, 26);
        sViewsWithIds.put(R.id.llHistoryCount, 27);
        sViewsWithIds.put(R.id.etHistoryCount, 28);
        sViewsWithIds.put(R.id.llHistoryPath, 29);
        sViewsWithIds.put(R.id.etHistoryPath, 30);
        sViewsWithIds.put(R.id.btWithdrawConsent, 31);
        sViewsWithIds.put(R.id.btAdvancedSettings, 32);
    }

    public ActivitySettingsBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the count of observable fields this binding listens to, and it is 0 because the
        // layout binds no variables.
        super(bindingComponent, root, 0);
        // 33 slots hold the 32 mapped ids plus the root in slot 0. A slot stays null if its id is
        // missing from the inflated tree, and a view of the wrong type makes the cast below throw
        // ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds);
        this.btAdvancedSettings = (Button) bindings[32];
        this.btWithdrawConsent = (Button) bindings[31];
        this.cbAutoSyncManually = (CheckedTextView) bindings[4];
        this.cbEnableHistoryImages = (CheckedTextView) bindings[26];
        this.cbPreconditionCharging = (CheckedTextView) bindings[13];
        this.cbPreconditionWifi = (CheckedTextView) bindings[12];
        this.cbSilentMode = (CheckedTextView) bindings[17];
        this.cbSilentNotifications = (CheckedTextView) bindings[15];
        this.cbTintImage = (CheckedTextView) bindings[21];
        this.cbUseDarkAppTheme = (CheckedTextView) bindings[3];
        this.cvHistory = (CardView) bindings[25];
        this.etAutoSyncFrequencyFactor = (EditText) bindings[6];
        this.etAutoSyncTime = (EditText) bindings[11];
        this.etHistoryCount = (EditText) bindings[28];
        this.etHistoryPath = (EditText) bindings[30];
        this.ivImageTint = (ImageView) bindings[23];
        this.ivInfoSilentMode = (ImageView) bindings[18];
        this.ivInfoSilentNotifications = (ImageView) bindings[16];
        this.llAutoSyncDay = (LinearLayout) bindings[8];
        this.llAutoSyncFrequency = (LinearLayout) bindings[5];
        this.llAutoSyncTime = (LinearLayout) bindings[10];
        this.llHistoryCount = (LinearLayout) bindings[27];
        this.llHistoryPath = (LinearLayout) bindings[29];
        this.llImageFormat = (LinearLayout) bindings[19];
        this.llSilentNotification = (LinearLayout) bindings[14];
        this.llTintImageColor = (LinearLayout) bindings[22];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the tag that marked the root for mapBindings, so the tag is free once mapping has
        // used it.
        this.rootLayout.setTag(null);
        this.spAutoSyncDay = (Spinner) bindings[9];
        this.spAutoSyncFrequency = (Spinner) bindings[7];
        this.spImageFormat = (Spinner) bindings[20];
        this.toolbar = (Toolbar) bindings[1];
        this.tvAccountTypes = (TextView) bindings[2];
        this.tvHistoryHeader = (TextView) bindings[24];
        // Stores this binding on the root view, so the binding can later be looked up from the
        // view itself.
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0 is set, since this binding has no variables that would need bits of their
            // own.
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it now, so several invalidations made
        // before the next frame lead to one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that invalidateAll and executeBindings use, so a
        // write made on another thread is seen.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies the flags and clears them under one lock, so an invalidateAll that arrives during
        // the pass stays pending for the next one. The copy is then left unread, because the
        // layout has no expressions to update.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
