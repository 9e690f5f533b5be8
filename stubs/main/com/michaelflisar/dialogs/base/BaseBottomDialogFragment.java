// Stand-in for the maker's dialogs library (not served by any registry): the base of a bottom
// sheet dialog fragment; the subclass makes the content view, and the sheet sends its result
// events like BaseDialogFragment does.
package com.michaelflisar.dialogs.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.michaelflisar.dialogs.events.BaseDialogEvent;

public abstract class BaseBottomDialogFragment extends BottomSheetDialogFragment {

    /**
     * Creates the content view of the sheet.
     */
    public abstract View createView(Bundle savedInstanceState);

    /**
     * True opens the sheet fully expanded instead of at its peek height.
     */
    public abstract boolean openExpanded();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        if (openExpanded()) {
            dialog.setOnShowListener(d -> {
                View sheet = dialog.findViewById(android.support.design.R.id.design_bottom_sheet);
                if (sheet != null)
                    BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            });
        }
        return dialog;
    }

    /**
     * Shows the sheet with its class name as tag.
     */
    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), getClass().getName());
    }

    /**
     * Dismisses the sheet.
     */
    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * Sends a result event to the host and to DialogSetup.
     */
    public void sendEvent(BaseDialogEvent event) {
        BaseDialogFragment.deliverEvent(this, event);
    }
}
