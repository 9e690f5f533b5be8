/*
 * Runs the checks needed before a root-based contact import. It tests whether either of two
 * packages is installed and whether root access is granted, shows a green check or a red cross for
 * each, and enables Continue only when both hold. Continue shows a progress dialog, starts
 * ImportRootFacebookJob and closes the dialog. The three flags are set once in createDialog and
 * read again later by the positive callback.
 */
package com.michaelflisar.cosy.fragments;

import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.databinding.DialogImportRootInfoBinding;
import com.michaelflisar.cosy.jobs.ImportRootFacebookJob;
import com.michaelflisar.cosy.utils.RootUtils;
import com.michaelflisar.dialogs.base.BaseDialogFragment;
import com.michaelflisar.dialogs.fragments.DialogProgress;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.stericson.RootTools.RootTools;

public class DialogImportRootInfo extends BaseDialogFragment {

    private DialogImportRootInfoBinding binding = null;
    /**
     * All three start false and are set in createDialog before the positive button can be enabled.
     */
    private boolean hasFacebookApp = false, hasMessengerApp = false, hasRootAccess = false;

    public static DialogImportRootInfo newInstance() {
        return new DialogImportRootInfo();
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        // autoDismiss(false) means the buttons do not close the dialog by themselves, so each
        // callback dismisses it when it wants to.
        MaterialDialog mDialog = new MaterialDialog.Builder(getActivity())
                .cancelable(true)
                .autoDismiss(false)
                .customView(R.layout.dialog_import_root_info, true)
                .title(R.string.dialog_info_root_title)
                .positiveText(R.string.bt_continue)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Repeats the check that decides whether the button is enabled, so nothing
                        // starts unless an app is present and root is granted.
                        if ((hasFacebookApp || hasMessengerApp) && hasRootAccess) {
                            // The progress dialog is shown before the job starts.
                            DialogProgress.create(R.string.import_contacts_title, R.string.import_contacts_text, false).show(getActivity());
                            new ImportRootFacebookJob().start(true);
                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();

        binding = DataBindingUtil.bind(mDialog.getCustomView());
        // Either package is enough; the two results are always combined with OR below.
        hasFacebookApp = RootUtils.isPackageInstalled("com.facebook.katana");
        hasMessengerApp = RootUtils.isPackageInstalled("com.facebook.orca");
        // The root check runs while the dialog is being built, on the thread that calls
        // createDialog.
        hasRootAccess = RootTools.isAccessGiven();

        // Resizes the dialog window when the soft keyboard opens, instead of letting the keyboard
        // cover it.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The casts assume the layout puts IconicsDrawable instances in these image views, and any
        // other drawable type throws a ClassCastException.
        IconicsDrawable dFacebookApp = (IconicsDrawable)binding.ivFacebookAppInstalled.getDrawable();
        IconicsDrawable dRoot = (IconicsDrawable)binding.ivRooted.getDrawable();
        // If only the second package is installed, the OR is true, so this icon still becomes a
        // green check.
        dFacebookApp.icon((hasFacebookApp || hasMessengerApp) ? GoogleMaterial.Icon.gmd_check : GoogleMaterial.Icon.gmd_clear)
            .sizeDp(36)
            .paddingDp(8)
            .color((hasFacebookApp || hasMessengerApp) ? Color.GREEN : Color.RED);
        dRoot.icon(hasRootAccess ? GoogleMaterial.Icon.gmd_check : GoogleMaterial.Icon.gmd_clear)
                .sizeDp(36)
                .paddingDp(8)
                .color(hasRootAccess ? Color.GREEN : Color.RED);

        boolean ok = (hasFacebookApp || hasMessengerApp) && hasRootAccess;
        // With ok false, Continue stays disabled and Cancel is the only way out.
        mDialog.getActionButton(DialogAction.POSITIVE).setEnabled(ok);

        return mDialog;
    }

    @Override
    public void onDestroyView() {
        binding.unbind();
        super.onDestroyView();
    }
}
