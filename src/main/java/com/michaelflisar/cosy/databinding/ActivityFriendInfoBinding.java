/*
 * Finds the friend details views (toolbar, avatar image, loading progress, no-image text and name)
 * in the inflated root and holds them as public final fields. mapBindings places each view in the
 * slot its id is given in the static table, and the constructor casts those slots back.
 * invalidateAll, hasPendingBindings and executeBindings share one dirty flag under the object's
 * lock.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

/**
 * Typed references for the friend details screen.
 */
public class ActivityFriendInfoBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.toolbar, 1);
        viewsWithIds.put(R.id.avatarImage, 2);
        viewsWithIds.put(R.id.loadingProgress, 3);
        viewsWithIds.put(R.id.noImageText, 4);
        viewsWithIds.put(R.id.nameText, 5);
    }
    // views
    public final ImageView avatarImage;
    public final ProgressBar loadingProgress;
    public final TextView nameText;
    public final TextView noImageText;
    public final Toolbar toolbar;

    private final LinearLayout rootLayout;

    private long dirtyFlags = -1L;

    public ActivityFriendInfoBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots, with index 0 for the root layout. The slot indexes must match the table
        // above, or a view lands in the wrong field or fails its cast.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatarImage = (ImageView) bindings[2];
        this.loadingProgress = (ProgressBar) bindings[3];
        // nameText comes from slot 5 and noImageText from slot 4, following the table rather than
        // the field order.
        this.nameText = (TextView) bindings[5];
        this.noImageText = (TextView) bindings[4];
        this.toolbar = (Toolbar) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A value of 1 marks a rebind as pending, and hasPendingBindings reports true until
            // executeBindings resets it to 0.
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
