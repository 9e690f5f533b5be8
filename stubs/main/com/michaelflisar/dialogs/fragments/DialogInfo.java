// Stand-in for the maker's dialogs library (not served by any registry): a message dialog with a
// title, a text and up to three buttons (material-dialogs); a button press sends a DialogInfoEvent
// with the caller's id and the pressed button.
package com.michaelflisar.dialogs.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.michaelflisar.dialogs.base.BaseDialogFragment;
import com.michaelflisar.dialogs.events.BaseDialogEvent;

public class DialogInfo extends BaseDialogFragment {

    /**
     * title and text are a string resource id or a CharSequence. negative and neutral may be null
     * for no such button. html true shows the text as HTML (null counts as false). extra goes with no event
     * (see BaseDialogEvent).
     */
    public static DialogInfo create(int id, boolean darkTheme, Object title, Object text, int positive, Integer negative, Integer neutral, Boolean html, Bundle extra) {
        DialogInfo dlg = new DialogInfo();
        Bundle args = dlg.newArgs(id);
        args.putBoolean("darkTheme", darkTheme);
        putText(args, "title", title);
        putText(args, "text", text);
        args.putInt("positive", positive);
        if (negative != null)
            args.putInt("negative", negative);
        if (neutral != null)
            args.putInt("neutral", neutral);
        args.putBoolean("html", html != null && html);
        return dlg;
    }

    /**
     * Whether back and a touch outside close the dialog (without an event).
     */
    public DialogInfo withCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        CharSequence text = argText("text");
        if (args.getBoolean("html") && text != null)
            text = Html.fromHtml(text.toString());
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .theme(args.getBoolean("darkTheme") ? Theme.DARK : Theme.LIGHT)
                .positiveText(args.getInt("positive"))
                .onAny((dialog, which) -> onButton(which));
        CharSequence title = argText("title");
        if (title != null)
            builder.title(title);
        if (text != null)
            builder.content(text);
        if (args.containsKey("negative"))
            builder.negativeText(args.getInt("negative"));
        if (args.containsKey("neutral"))
            builder.neutralText(args.getInt("neutral"));
        return builder.build();
    }

    final void onButton(DialogAction which) {
        sendEvent(new DialogInfoEvent(null, getRequestId(), which));
    }

    public static class DialogInfoEvent extends BaseDialogEvent {
        /**
         * The button that was pressed.
         */
        public DialogAction button;

        public DialogInfoEvent(Bundle extra, int id, DialogAction which) {
            super(extra, id);
            button = which;
        }
    }
}
