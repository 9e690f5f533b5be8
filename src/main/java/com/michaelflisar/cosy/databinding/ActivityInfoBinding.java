/*
 * Collects the about screen's views from the inflated root as public final fields: a toolbar, five
 * text views and six buttons. The static table gives each id a slot from 1 to 12, mapBindings
 * fills a 13-slot array, and the constructor casts each slot into its field. One synchronized
 * dirty flag marks whether a rebind is pending.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

/**
 * Typed references for the about screen. The buttons call the activity's onClick from the layout.
 */
public class ActivityInfoBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        // The text views take slots 2 to 6 and the buttons take 7 to 12; slot 0 is the root and
        // slot 1 the toolbar.
        viewsWithIds.put(R.id.toolbar, 1);
        viewsWithIds.put(R.id.executedChecksText, 2);
        viewsWithIds.put(R.id.executedAutoSyncsText, 3);
        viewsWithIds.put(R.id.executedUpdatesText, 4);
        viewsWithIds.put(R.id.lastCheckText, 5);
        viewsWithIds.put(R.id.lastAutoSyncText, 6);
        viewsWithIds.put(R.id.btChangelog, 7);
        viewsWithIds.put(R.id.btRate, 8);
        viewsWithIds.put(R.id.btUsedLibraries, 9);
        viewsWithIds.put(R.id.btContributorsAndTranslators, 10);
        viewsWithIds.put(R.id.btResetTutorials, 11);
        viewsWithIds.put(R.id.btRestart, 12);
    }
    // views
    public final Button btChangelog;
    public final Button btContributorsAndTranslators;
    public final Button btRate;
    public final Button btResetTutorials;
    public final Button btRestart;
    public final Button btUsedLibraries;
    public final TextView executedAutoSyncsText;
    public final TextView executedChecksText;
    public final TextView executedUpdatesText;
    public final TextView lastAutoSyncText;
    public final TextView lastCheckText;
    public final Toolbar toolbar;

    private final LinearLayout rootLayout;

    private long dirtyFlags = -1L;

    public ActivityInfoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 13 slots cover the root plus twelve ids. Every index read below must stay under 13 and
        // match the table.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, includedLayouts, viewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's tag before setRootTag attaches this binding to the same view.
        this.rootLayout.setTag(null);
        // Fields are assigned in name order, not slot order, so check each index against the table
        // when adding a view.
        this.btChangelog = (Button) bindings[7];
        this.btContributorsAndTranslators = (Button) bindings[10];
        this.btRate = (Button) bindings[8];
        this.btResetTutorials = (Button) bindings[11];
        this.btRestart = (Button) bindings[12];
        this.btUsedLibraries = (Button) bindings[9];
        this.executedAutoSyncsText = (TextView) bindings[3];
        this.executedChecksText = (TextView) bindings[2];
        this.executedUpdatesText = (TextView) bindings[4];
        this.lastAutoSyncText = (TextView) bindings[6];
        this.lastCheckText = (TextView) bindings[5];
        this.toolbar = (Toolbar) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flag is set under the lock it shares with the other two methods. requestRebind
            // then runs outside that lock, so scheduling a rebind never holds the monitor.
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
        // Copying and zeroing together means an invalidateAll that arrives during a rebind raises
        // the flag again rather than being dropped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
