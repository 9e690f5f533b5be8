/*
 * Binds the own-profile dashboard card: a public CardView root, the profile image, a loading
 * ProgressBar, a title, and the sync image with its overlay. mapBindings fills six slots once in
 * the constructor, and the table assigns them as icon 1, progress 2, title 3, sync icon 4 and
 * overlay 5. The fields are assigned in a different order, so the slot index, not the line order,
 * ties each field to its view. Afterwards the binding only tracks dirtyFlags.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

/**
 * Dashboard card of the own profile: its image, and the linked friend's image with an overlay.
 */
public class RowMyProfileInfo2Binding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.ivIcon, 1);
        viewsWithIds.put(R.id.pbLoading, 2);
        viewsWithIds.put(R.id.tvTitle, 3);
        viewsWithIds.put(R.id.ivSyncIcon, 4);
        viewsWithIds.put(R.id.ivSyncIconOverlay, 5);
    }
    // views
    public final CardView cardView;
    public final ImageView ivIcon;
    public final ImageView ivSyncIcon;
    public final ImageView ivSyncIconOverlay;
    public final ProgressBar pbLoading;
    public final TextView tvTitle;

    private long dirtyFlags = -1L;

    public RowMyProfileInfo2Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots are the root and five ids; adding a view to the table means raising this
        // count.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.ivIcon = (ImageView) bindings[1];
        this.ivSyncIcon = (ImageView) bindings[4];
        this.ivSyncIconOverlay = (ImageView) bindings[5];
        this.pbLoading = (ProgressBar) bindings[2];
        this.tvTitle = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is set under the lock and the rebind is only requested afterwards, outside it;
        // executeBindings later clears the flag.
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
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
