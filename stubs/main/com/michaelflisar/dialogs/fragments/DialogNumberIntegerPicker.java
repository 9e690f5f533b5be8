// Stand-in for the maker's dialogs library (not served by any registry): a dialog with a number
// picker (android.widget.NumberPicker in a material dialog); the positive button sends a
// DialogNumberIntegerPickerEvent with the caller's id and the picked value.
package com.michaelflisar.dialogs.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.michaelflisar.dialogs.base.BaseDialogFragment;
import com.michaelflisar.dialogs.events.BaseDialogEvent;

public class DialogNumberIntegerPicker extends BaseDialogFragment {

    /**
     * title, text, positive and negative are string resource ids (text and negative may be null).
     */
    public static DialogNumberIntegerPicker create(int id, int title, Integer text, int positive, Integer negative, int value) {
        DialogNumberIntegerPicker dlg = new DialogNumberIntegerPicker();
        Bundle args = dlg.newArgs(id);
        args.putInt("title", title);
        if (text != null)
            args.putInt("text", text);
        args.putInt("positive", positive);
        if (negative != null)
            args.putInt("negative", negative);
        args.putInt("value", value);
        args.putInt("min", Math.min(0, value));
        args.putInt("max", Math.max(100, value));
        return dlg;
    }

    /**
     * The range the picker offers.
     */
    public void setRange(int min, int max) {
        getArguments().putInt("min", min);
        getArguments().putInt("max", max);
    }

    private NumberPicker picker;

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        picker = new NumberPicker(getActivity());
        picker.setMinValue(args.getInt("min"));
        picker.setMaxValue(args.getInt("max"));
        picker.setValue(savedInstanceState != null ? savedInstanceState.getInt("value", args.getInt("value")) : args.getInt("value"));
        // material-dialogs allows no content text beside a custom view, so the text goes above the
        // picker in the custom view.
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        if (args.containsKey("text")) {
            TextView text = new TextView(getActivity());
            text.setText(args.getInt("text"));
            view.addView(text);
        }
        view.addView(picker);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(args.getInt("title"))
                .customView(view, false)
                .positiveText(args.getInt("positive"))
                .onPositive((dialog, which) -> onOk());
        if (args.containsKey("negative"))
            builder.negativeText(args.getInt("negative"));
        return builder.build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (picker != null)
            outState.putInt("value", picker.getValue());
    }

    final void onOk() {
        picker.clearFocus();
        sendEvent(new DialogNumberIntegerPickerEvent(null, getRequestId(), picker.getValue()));
    }

    public static class DialogNumberIntegerPickerEvent extends BaseDialogEvent {
        private final int value;

        public DialogNumberIntegerPickerEvent(Bundle extra, int id, int value) {
            super(extra, id);
            this.value = value;
        }

        /**
         * The picked value.
         */
        public int getValue() {
            return value;
        }
    }
}
