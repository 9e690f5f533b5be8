// Stand-in for the maker's dialogs library (not served by any registry): an indeterminate progress
// dialog (material-dialogs). The latest one shown can get a new text and be dismissed from any
// thread through the static members.
package com.michaelflisar.dialogs.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.michaelflisar.dialogs.base.BaseDialogFragment;

public class DialogProgress extends BaseDialogFragment {

    private static DialogProgress current = null;

    private boolean dismissWhenStarted = false;

    /**
     * title and text are string resource ids (text may be null).
     */
    public static DialogProgress create(Integer title, Integer text, boolean cancelable) {
        DialogProgress dlg = new DialogProgress();
        Bundle args = new Bundle();
        putText(args, "title", title);
        putText(args, "text", text);
        dlg.setArguments(args);
        dlg.setCancelable(cancelable);
        current = dlg;
        return dlg;
    }

    /**
     * Replaces the text of the current progress dialog. text is a string resource id or a
     * CharSequence; the dialog resolves an id itself, so context (which may be null) is not used.
     */
    public static void updateText(final Context context, final Object text) {
        runOnMain(() -> {
            DialogProgress dlg = current;
            if (dlg == null)
                return;
            dlg.getArguments().remove("textRes");
            dlg.getArguments().remove("text");
            putText(dlg.getArguments(), "text", text);
            MaterialDialog dialog = (MaterialDialog) dlg.getDialog();
            if (dialog != null)
                dialog.setContent(dlg.argText("text"));
        });
    }

    /**
     * Dismisses the current progress dialog, also when it is not shown yet.
     */
    public static void dismissProgress() {
        runOnMain(() -> {
            DialogProgress dlg = current;
            current = null;
            if (dlg == null)
                return;
            if (dlg.isAdded())
                dlg.dismissAllowingStateLoss();
            else
                dlg.dismissWhenStarted = true;
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dismissWhenStarted)
            dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        if (current == this)
            current = null;
        super.onDestroy();
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .progress(true, 0);
        CharSequence title = argText("title");
        if (title != null)
            builder.title(title);
        CharSequence text = argText("text");
        builder.content(text != null ? text : "");
        return builder.build();
    }
}
