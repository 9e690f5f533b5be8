/*
 * Shows a bottom sheet of import choices. A click on any row sends a DialogImportEvent that
 * carries the clicked view's id, then closes the sheet. The receiver tells the choices apart by
 * that id. The row for the root method appears only when root access is given. The view binding is
 * created in createView and released in onDestroyView.
 */
package com.michaelflisar.cosy.fragments;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.databinding.BottomSheetImportBinding;
import com.michaelflisar.dialogs.base.BaseBottomDialogFragment;
import com.michaelflisar.dialogs.events.BaseDialogEvent;
import com.stericson.RootTools.RootTools;

public class BottomSheetDialogImport extends BaseBottomDialogFragment
{
    // Statics
    public static BottomSheetDialogImport newInstance()
    {
        return new BottomSheetDialogImport();
    }

    // ------------------------
    // DATA
    // ------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Only delegates; the sheet keeps no data of its own.
        super.onCreate(savedInstanceState);
    }

    // ------------------------
    // VIEW DATA
    // ------------------------

    private BottomSheetImportBinding binding;

    // ------------------------
    // VIEW LIFECYCLE
    // ------------------------

    @Override
    public View createView(Bundle savedInstanceState)
    {
        // The root import row is hidden when RootTools.isAccessGiven() returns false, so it must be inflated
        // before the check.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.bottom_sheet_import, null, false);

        if (!RootTools.isAccessGiven())
        {
            binding.llImportRootMethod.setVisibility(View.GONE);
        }

        // One listener serves all five rows, because the clicked view's id is enough to tell them
        // apart.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BottomSheetDialogImport.this.onButtonClick(v);
            }
        };

        binding.llImportLogin.setOnClickListener(listener);
        binding.llImportCSV.setOnClickListener(listener);
        binding.llImportRootMethod.setOnClickListener(listener);
        binding.llImportHTCFromContacts.setOnClickListener(listener);
        binding.llImportManual.setOnClickListener(listener);

        return binding.getRoot();
    }

    final void onButtonClick(View v)
    {
        // The event is sent before the dismiss call, so the choice is delivered even though the
        // sheet closes at once.
        sendEvent(new DialogImportEvent(v.getId()));
        dismissDialog();
    }

    @Override
    public void onDestroyView()
    {
        // The binding is unbound before the view is torn down; a new createView builds a fresh
        // binding.
        binding.unbind();
        super.onDestroyView();
    }

    // ------------------------
    // necessary methods
    // ------------------------

    @Override
    public boolean openExpanded()
    {
        // Returning false lets the sheet open in its collapsed state.
        return false;
    }

    /**
     * Its only payload is viewId, which receivers compare with the R.id values of the rows. As an
     * inner class, each instance also holds a reference to the sheet that created it.
     */
    public class DialogImportEvent extends BaseDialogEvent
    {
        public int viewId;

        public DialogImportEvent(int viewId)
        {
            super(null, -1);
            this.viewId = viewId;
        }
    }
}
