// Stand-in for the maker's dialogs library (not served by any registry): a list dialog over
// mikepenz FastAdapter items that the subclass loads (on a worker thread); a tap sends a
// DialogFastAdapterEvent with the caller's id and the item.
package com.michaelflisar.dialogs.fastadapter;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.michaelflisar.dialogs.base.BaseDialogFragment;
import com.michaelflisar.dialogs.events.BaseDialogEvent;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;

public abstract class DialogFastAdapter extends BaseDialogFragment {

    protected static void initArgs(DialogFastAdapter dlg, int id, int title, int positiveButton) {
        Bundle args = dlg.newArgs(id);
        args.putInt("title", title);
        args.putInt("positive", positiveButton);
    }

    public void setDismissOnSelect(boolean dismissOnSelect) {
        getArguments().putBoolean("dismissOnSelect", dismissOnSelect);
    }

    /**
     * The extra bundle in the dialog's arguments, which the events are made with (null: none is set).
     */
    public Bundle getExtra() {
        return getArguments().getBundle("extra");
    }

    /**
     * Lets the subclass add buttons beside the positive one.
     */
    protected void configureButtons(MaterialDialog.Builder builder) {
    }

    /**
     * Loads the items; runs on a worker thread.
     */
    protected abstract ArrayList<IItem> loadItems();

    private FastItemAdapter<IItem> adapter;

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        adapter = new FastItemAdapter<>();
        adapter.withSelectable(false);
        adapter.withOnClickListener((v, a, item, position) -> onItemClicked(item, position));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(getArguments().getInt("title"))
                .positiveText(getArguments().getInt("positive"))
                .adapter(adapter, new LinearLayoutManager(getActivity()));
        configureButtons(builder);

        final FastItemAdapter<IItem> target = adapter;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<IItem> items = loadItems();
            main.post(() -> target.set(items));
        }, "DialogFastAdapter").start();

        return builder.build();
    }

    final boolean onItemClicked(IItem item, int position) {
        sendEvent(new DialogFastAdapterEvent(getExtra(), getRequestId(), item, position));
        if (getArguments().getBoolean("dismissOnSelect"))
            dismissDialog();
        return true;
    }

    public static class DialogFastAdapterEvent extends BaseDialogEvent {
        /**
         * The tapped item (null for events that concern no item).
         */
        public IItem item;

        /**
         * {@code index}: the item's position, which no receiver reads, so it is not kept.
         */
        public DialogFastAdapterEvent(Bundle extra, int id, IItem item, int index) {
            super(extra, id);
            this.item = item;
        }
    }
}
