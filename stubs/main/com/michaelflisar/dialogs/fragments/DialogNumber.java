// Stand-in for the maker's dialogs library (not served by any registry): a number input dialog
// (material-dialogs) that accepts only values within its limits; OK sends a DialogNumberEvent with
// the caller's id and the value.
package com.michaelflisar.dialogs.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.michaelflisar.dialogs.base.BaseDialogFragment;
import com.michaelflisar.dialogs.events.BaseDialogEvent;

public class DialogNumber extends BaseDialogFragment {

    /**
     * title and text are string resource ids (text may be null).
     */
    public static DialogNumber create(int id, int title, Integer text, int value) {
        DialogNumber dlg = new DialogNumber();
        Bundle args = dlg.newArgs(id);
        args.putInt("title", title);
        if (text != null)
            args.putInt("text", text);
        args.putInt("value", value);
        args.putInt("min", Integer.MIN_VALUE);
        args.putInt("max", Integer.MAX_VALUE);
        return dlg;
    }

    /**
     * Values outside min..max are refused with the error text.
     */
    public void setLimits(int min, int max, String error) {
        getArguments().putInt("min", min);
        getArguments().putInt("max", max);
        getArguments().putString("error", error);
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(args.getInt("title"))
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)
                .input(null, String.valueOf(args.getInt("value")), false, (dialog, input) -> { })
                .autoDismiss(false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive((dialog, which) -> onOk(dialog))
                .onNegative((dialog, which) -> dialog.dismiss());
        if (args.containsKey("text"))
            builder.content(args.getInt("text"));
        return builder.build();
    }

    final void onOk(MaterialDialog dialog) {
        Bundle args = getArguments();
        Integer value;
        try {
            value = Integer.valueOf(dialog.getInputEditText().getText().toString().trim());
        } catch (NumberFormatException e) {
            value = null;
        }
        if (value == null || value < args.getInt("min") || value > args.getInt("max")) {
            dialog.getInputEditText().setError(args.getString("error"));
            return;
        }
        sendEvent(new DialogNumberEvent(null, getRequestId(), value));
        dialog.dismiss();
    }

    public static class DialogNumberEvent extends BaseDialogEvent {
        public final int value;

        public DialogNumberEvent(Bundle extra, int id, int value) {
            super(extra, id);
            this.value = value;
        }
    }
}
