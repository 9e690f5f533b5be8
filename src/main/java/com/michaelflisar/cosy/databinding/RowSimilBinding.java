/*
 * Binds a similarity row under a private LinearLayout root. It holds a checkbox, a left half
 * (llLeft) with the contact's icon, title and text, and a right half (llRight) with the matching
 * friend's icon and name. mapBindings fills nine slots once in the constructor: checkbox 1, left
 * block 2 to 5, right block 6 to 8. Afterwards the binding only tracks through dirtyFlags whether
 * a rebind is due.
 */
package com.michaelflisar.cosy.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.michaelflisar.cosy.R;

/**
 * Row of the similarity list: the contact on the left, its best matching friend on the right.
 */
public class RowSimilBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.cbSelected, 1);
        viewsWithIds.put(R.id.llLeft, 2);
        viewsWithIds.put(R.id.ivIcon, 3);
        viewsWithIds.put(R.id.tvTitle, 4);
        viewsWithIds.put(R.id.tvText, 5);
        viewsWithIds.put(R.id.llRight, 6);
        viewsWithIds.put(R.id.ivSimilIcon, 7);
        viewsWithIds.put(R.id.tvSimilName, 8);
    }
    // views
    public final CheckBox cbSelected;
    public final ImageView ivIcon;
    public final ImageView ivSimilIcon;
    public final LinearLayout llLeft;
    public final LinearLayout llRight;
    public final TextView tvSimilName;
    public final TextView tvText;
    public final TextView tvTitle;

    private final LinearLayout rootLayout;

    private long dirtyFlags = -1L;

    public RowSimilBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Nine is the root plus eight ids. The casts below depend on these indices; for example,
        // slot 7 must be the friend's ImageView and slot 2 the left LinearLayout.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, includedLayouts, viewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.cbSelected = (CheckBox) bindings[1];
        this.ivIcon = (ImageView) bindings[3];
        this.ivSimilIcon = (ImageView) bindings[7];
        this.llLeft = (LinearLayout) bindings[2];
        this.llRight = (LinearLayout) bindings[6];
        this.tvSimilName = (TextView) bindings[8];
        this.tvText = (TextView) bindings[5];
        // tvTitle comes from slot 4 and tvText from slot 5, so the two TextViews of the left block
        // are told apart only by index.
        this.tvTitle = (TextView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
