// Stand-in for the maker's dialogs library (not served by any registry): the base of every dialog
// fragment. It shows the fragment on the main thread, builds its Dialog through createDialog, keeps
// the arguments the dialogs share (the caller's request id, texts given as resource id or text)
// and sends result events to the host (parent fragment or activity implementing
// DialogFragmentCallback) and to DialogSetup's result handler.
package com.michaelflisar.dialogs.base;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.michaelflisar.dialogs.DialogSetup;
import com.michaelflisar.dialogs.events.BaseDialogEvent;
import com.michaelflisar.dialogs.interfaces.DialogFragmentCallback;

public abstract class BaseDialogFragment extends DialogFragment {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs the task now when called on the main thread, otherwise posts it there.
     */
    protected static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper())
            task.run();
        else
            MAIN.post(task);
    }

    public abstract Dialog createDialog(Bundle savedInstanceState);

    /**
     * Gives the dialog a fresh arguments bundle holding the caller's request id, which its result
     * events carry (getRequestId()).
     */
    protected final Bundle newArgs(int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        setArguments(args);
        return args;
    }

    protected final int getRequestId() {
        return getArguments().getInt("id");
    }

    /**
     * Keeps text under key: a string resource id, a CharSequence, anything else as its String;
     * null keeps nothing. argText(key) reads it back.
     */
    protected static void putText(Bundle args, String key, Object text) {
        if (text instanceof Integer)
            args.putInt(key + "Res", (Integer) text);
        else if (text instanceof CharSequence)
            args.putCharSequence(key, (CharSequence) text);
        else if (text != null)
            args.putCharSequence(key, text.toString());
    }

    protected final CharSequence argText(String key) {
        Bundle args = getArguments();
        if (args.containsKey(key + "Res"))
            return getText(args.getInt(key + "Res"));
        return args.getCharSequence(key);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    /**
     * Shows the dialog with its class name as tag.
     */
    public void show(FragmentActivity activity) {
        showIn(activity, getClass().getName(), false);
    }

    /**
     * Shows the dialog under the given tag.
     */
    public void show(FragmentActivity activity, String tag) {
        showIn(activity, tag, false);
    }

    /**
     * Shows the dialog with its class name as tag, also after the activity saved its state.
     */
    public void showAllowingStateLoss(FragmentActivity activity) {
        showIn(activity, getClass().getName(), true);
    }

    private void showIn(final FragmentActivity activity, final String tag, final boolean allowStateLoss) {
        runOnMain(() -> {
            if (allowStateLoss) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } else
                show(activity.getSupportFragmentManager(), tag);
        });
    }

    public void dismissDialog() {
        runOnMain(() -> {
            if (getFragmentManager() != null)
                dismissAllowingStateLoss();
        });
    }

    public void sendEvent(BaseDialogEvent event) {
        deliverEvent(this, event);
    }

    static void deliverEvent(Fragment fragment, BaseDialogEvent event) {
        Fragment parent = fragment.getParentFragment();
        Object host = parent instanceof DialogFragmentCallback ? parent : fragment.getActivity();
        if (host instanceof DialogFragmentCallback)
            ((DialogFragmentCallback) host).onDialogEvent(event);
        DialogSetup.getInstance().deliverResult(event);
    }
}
