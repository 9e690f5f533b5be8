// Stand-in for the maker's dialogs library (not served by any registry): a text input dialog
// (material-dialogs); OK sends a DialogInputEvent with the caller's id and the entered text.
package com.michaelflisar.dialogs.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.michaelflisar.dialogs.base.BaseDialogFragment;
import com.michaelflisar.dialogs.events.BaseDialogEvent;

public class DialogInput extends BaseDialogFragment {

    /**
     * title and hint are string resource ids, inputType an android.text.InputType value.
     */
    public static DialogInput create(Context context, int id, int title, int hint, int inputType, String prefill) {
        DialogInput dlg = new DialogInput();
        Bundle args = dlg.newArgs(id);
        args.putInt("title", title);
        args.putCharSequence("hint", context.getText(hint));
        args.putInt("inputType", inputType);
        args.putString("prefill", prefill);
        return dlg;
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new MaterialDialog.Builder(getActivity())
                .title(args.getInt("title"))
                .inputType(args.getInt("inputType"))
                .input(args.getCharSequence("hint"), args.getString("prefill"), (dialog, input) -> onInput(input))
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .build();
    }

    final void onInput(CharSequence input) {
        sendEvent(new DialogInputEvent(null, getRequestId(), input.toString()));
    }

    public static class DialogInputEvent extends BaseDialogEvent {
        private final String input;

        public DialogInputEvent(Bundle extra, int id, String input) {
            super(extra, id);
            this.input = input;
        }

        /**
         * The entered text.
         */
        public String getInput() {
            return input;
        }
    }
}
