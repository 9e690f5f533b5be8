/*
 * Gathers the many controls of a settings screen: check boxes, edit texts, spinners, image views
 * and the rows that contain them. These are located under one root by resource id. The static
 * id-to-slot table drives mapBindings, which fills a 40-slot array that the constructor then casts
 * into fields one by one. The dirty flags hold a single pending bit: set at construction and by
 * invalidateAll, reported by hasPendingBindings, and cleared by executeBindings.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.michaelflisar.cosy.R;

public class ActivitySettingsLayoutBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Slots run from 1 to 39 without gaps. Each slot must be unique and lower than the array size
     * passed to mapBindings.
     */
    private static final android.util.SparseIntArray viewIds = new android.util.SparseIntArray();
    /**
     * Starting at -1 means the binding reports pending work until executeBindings first runs.
     */
    private long mDirtyFlags = -1L;

    static {
        // For example, R.id.toolbar maps to slot 1, so bindings[1] is the Toolbar and the toolbar
        // field takes it.
        viewIds.put(R.id.toolbar, 1);
        viewIds.put(R.id.tvAccountTypes, 2);
        viewIds.put(R.id.cbUseDarkAppTheme, 3);
        viewIds.put(R.id.llAutoExport, 4);
        viewIds.put(R.id.cbAutoExport, 5);
        viewIds.put(R.id.ivAutoExport, 6);
        viewIds.put(R.id.cbAutoSyncManually, 7);
        viewIds.put(R.id.llAutoSyncFrequency, 8);
        viewIds.put(R.id.etAutoSyncFrequencyFactor, 9);
        viewIds.put(R.id.spAutoSyncFrequency, 10);
        viewIds.put(R.id.llAutoSyncDay, 11);
        viewIds.put(R.id.spAutoSyncDay, 12);
        viewIds.put(R.id.llAutoSyncTime, 13);
        viewIds.put(R.id.etAutoSyncTime, 14);
        viewIds.put(R.id.cbPreconditionWifi, 15);
        viewIds.put(R.id.cbPreconditionCharging, 16);
        viewIds.put(R.id.llSilentNotification, 17);
        viewIds.put(R.id.cbSilentNotifications, 18);
        viewIds.put(R.id.ivInfoSilentNotifications, 19);
        viewIds.put(R.id.cbSilentMode, 20);
        viewIds.put(R.id.ivInfoSilentMode, 21);
        viewIds.put(R.id.llImageFormat, 22);
        viewIds.put(R.id.spImageFormat, 23);
        viewIds.put(R.id.cbTintImage, 24);
        viewIds.put(R.id.llTintImageColor, 25);
        viewIds.put(R.id.ivImageTint, 26);
        viewIds.put(R.id.tvHistoryHeader, 27);
        viewIds.put(R.id.cvHistory, 28);
        viewIds.put(R.id.cbEnableHistoryImages, 29);
        viewIds.put(R.id.llHistoryCount, 30);
        viewIds.put(R.id.etHistoryCount, 31);
        viewIds.put(R.id.llHistoryPath, 32);
        viewIds.put(R.id.etHistoryPath, 33);
        viewIds.put(R.id.btWithdrawConsent, 34);
        viewIds.put(R.id.btAdvancedSettings, 35);
        // Slots 36 to 39 follow on after 35. A new id would take slot 40 and would also need the
        // array size raised to 41.
        viewIds.put(R.id.llAutoSyncSettings, 36);
        viewIds.put(R.id.llFacebookOnly, 37);
        viewIds.put(R.id.tvHistoryInfo, 38);
        viewIds.put(R.id.vTintImageColor, 39);
    }

    /**
     * The field order here does not follow the slot order. The slot each field reads is fixed by
     * viewIds, not by where the field is declared.
     */
    public final android.widget.Button btAdvancedSettings;
    public final android.widget.Button btWithdrawConsent;
    /**
     * These are CheckedTextView controls, not CheckBox. The view at each of these ids must be a
     * CheckedTextView, or the cast in the constructor fails.
     */
    public final android.widget.CheckedTextView cbAutoExport;
    public final android.widget.CheckedTextView cbAutoSyncManually;
    public final android.widget.CheckedTextView cbEnableHistoryImages;
    public final android.widget.CheckedTextView cbPreconditionCharging;
    public final android.widget.CheckedTextView cbPreconditionWifi;
    public final android.widget.CheckedTextView cbSilentMode;
    public final android.widget.CheckedTextView cbSilentNotifications;
    public final android.widget.CheckedTextView cbTintImage;
    public final android.widget.CheckedTextView cbUseDarkAppTheme;
    public final android.support.v7.widget.CardView cvHistory;
    public final android.widget.EditText etAutoSyncFrequencyFactor;
    public final android.widget.EditText etAutoSyncTime;
    public final android.widget.EditText etHistoryCount;
    public final android.widget.EditText etHistoryPath;
    public final android.widget.ImageView ivAutoExport;
    public final android.widget.ImageView ivImageTint;
    public final android.widget.ImageView ivInfoSilentMode;
    public final android.widget.ImageView ivInfoSilentNotifications;
    public final android.widget.LinearLayout llAutoExport;
    public final android.widget.LinearLayout llAutoSyncDay;
    public final android.widget.LinearLayout llAutoSyncFrequency;
    public final android.widget.LinearLayout llAutoSyncTime;
    public final android.widget.LinearLayout llHistoryCount;
    public final android.widget.LinearLayout llHistoryPath;
    public final android.widget.LinearLayout llImageFormat;
    public final android.widget.LinearLayout llSilentNotification;
    public final android.widget.LinearLayout llTintImageColor;
    /**
     * Slot 0 holds the root RelativeLayout. It stays private and is only touched to clear its tag.
     */
    private final android.widget.RelativeLayout mboundView0;
    public final android.widget.Spinner spAutoSyncDay;
    public final android.widget.Spinner spAutoSyncFrequency;
    public final android.widget.Spinner spImageFormat;
    public final android.support.v7.widget.Toolbar toolbar;
    public final android.widget.TextView tvAccountTypes;
    public final android.widget.TextView tvHistoryHeader;
    public final android.widget.LinearLayout llAutoSyncSettings;
    public final android.widget.LinearLayout llFacebookOnly;
    public final android.widget.TextView tvHistoryInfo;
    /**
     * Typed as a plain View, so any view class under that id passes the cast.
     */
    public final android.view.View vTintImageColor;

    public ActivitySettingsLayoutBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 40 is the highest slot (39) plus one for the root.
        final Object[] bindings = mapBindings(bindingComponent, root, 40, includedLayouts, viewIds);
        // Trace: viewIds maps R.id.btAdvancedSettings to 35, mapBindings stores that Button at
        // bindings[35], and the cast puts it here. A view missing from the layout would leave the
        // field null.
        this.btAdvancedSettings = (android.widget.Button) bindings[35];
        this.btWithdrawConsent = (android.widget.Button) bindings[34];
        this.cbAutoExport = (android.widget.CheckedTextView) bindings[5];
        this.cbAutoSyncManually = (android.widget.CheckedTextView) bindings[7];
        this.cbEnableHistoryImages = (android.widget.CheckedTextView) bindings[29];
        this.cbPreconditionCharging = (android.widget.CheckedTextView) bindings[16];
        this.cbPreconditionWifi = (android.widget.CheckedTextView) bindings[15];
        this.cbSilentMode = (android.widget.CheckedTextView) bindings[20];
        this.cbSilentNotifications = (android.widget.CheckedTextView) bindings[18];
        this.cbTintImage = (android.widget.CheckedTextView) bindings[24];
        this.cbUseDarkAppTheme = (android.widget.CheckedTextView) bindings[3];
        this.cvHistory = (android.support.v7.widget.CardView) bindings[28];
        this.etAutoSyncFrequencyFactor = (android.widget.EditText) bindings[9];
        this.etAutoSyncTime = (android.widget.EditText) bindings[14];
        // etHistoryCount reads slot 31 and etHistoryPath reads slot 33. Swapping these numbers
        // without changing viewIds would give each field the other's view.
        this.etHistoryCount = (android.widget.EditText) bindings[31];
        this.etHistoryPath = (android.widget.EditText) bindings[33];
        this.ivAutoExport = (android.widget.ImageView) bindings[6];
        this.ivImageTint = (android.widget.ImageView) bindings[26];
        this.ivInfoSilentMode = (android.widget.ImageView) bindings[21];
        this.ivInfoSilentNotifications = (android.widget.ImageView) bindings[19];
        this.llAutoExport = (android.widget.LinearLayout) bindings[4];
        this.llAutoSyncDay = (android.widget.LinearLayout) bindings[11];
        this.llAutoSyncFrequency = (android.widget.LinearLayout) bindings[8];
        this.llAutoSyncTime = (android.widget.LinearLayout) bindings[13];
        this.llHistoryCount = (android.widget.LinearLayout) bindings[30];
        this.llHistoryPath = (android.widget.LinearLayout) bindings[32];
        this.llImageFormat = (android.widget.LinearLayout) bindings[22];
        this.llSilentNotification = (android.widget.LinearLayout) bindings[17];
        this.llTintImageColor = (android.widget.LinearLayout) bindings[25];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's plain tag after mapBindings has filled the array.
        this.mboundView0.setTag(null);
        this.spAutoSyncDay = (android.widget.Spinner) bindings[12];
        this.spAutoSyncFrequency = (android.widget.Spinner) bindings[10];
        this.spImageFormat = (android.widget.Spinner) bindings[23];
        this.toolbar = (android.support.v7.widget.Toolbar) bindings[1];
        this.tvAccountTypes = (android.widget.TextView) bindings[2];
        this.tvHistoryHeader = (android.widget.TextView) bindings[27];
        // These four fields read the appended slots 36 to 39, which is why they come after the
        // alphabetical run.
        this.llAutoSyncSettings = (android.widget.LinearLayout) bindings[36];
        this.llFacebookOnly = (android.widget.LinearLayout) bindings[37];
        this.tvHistoryInfo = (android.widget.TextView) bindings[38];
        this.vTintImageColor = (android.view.View) bindings[39];
        // Attaches this binding to the root, so it can be found again from that view.
        setRootTag(root);
        // Marks bit 0 dirty and requests a rebind. Construction therefore always ends with a
        // rebind scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigns 0x1 outright, since bit 0 is the only flag this class uses.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any flag bit is set; it is false only after executeBindings has
        // zeroed them.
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
            // Copies and zeroes the flags together under the lock. An invalidateAll that lands
            // afterwards sets the bit again for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
