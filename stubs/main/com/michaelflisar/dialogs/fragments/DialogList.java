// Stand-in for the maker's dialogs library (not served by any registry): a list dialog with optional
// icons (material-dialogs with the library's TextImageRVAdapter). A tap sends a DialogListEvent
// with the index; in multiple choice the button sends the checked indices.
package com.michaelflisar.dialogs.fragments;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.michaelflisar.dialogs.adapters.TextImageAdapter;
import com.michaelflisar.dialogs.adapters.TextImageRVAdapter;
import com.michaelflisar.dialogs.base.BaseDialogFragment;
import com.michaelflisar.dialogs.enums.IconSize;
import com.michaelflisar.dialogs.events.BaseDialogEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class DialogList extends BaseDialogFragment {

    public static DialogList create(int id, int title, Integer text, int button, boolean grid, ArrayList<String> items) {
        return create(id, title, text, button, grid, items, null);
    }

    /**
     * icons holds one drawable resource id per item, or is null for a list without icons.
     */
    public static DialogList create(int id, int title, Integer text, int button, boolean grid, ArrayList<String> items, ArrayList<Integer> icons) {
        DialogList dlg = new DialogList();
        Bundle args = dlg.newArgs(id);
        args.putInt("title", title);
        if (text != null)
            args.putInt("text", text);
        args.putInt("button", button);
        args.putBoolean("grid", grid);
        args.putStringArrayList("items", items);
        if (icons != null)
            args.putIntegerArrayList("icons", icons);
        return dlg;
    }

    /**
     * Tints the icons.
     */
    public DialogList withTint(int color, PorterDuff.Mode mode) {
        getArguments().putInt("tintColor", color);
        getArguments().putString("tintMode", mode.name());
        return this;
    }

    /**
     * Switches to multiple choice with the given indices checked; checkMarkIcon null uses the
     * platform's check box.
     */
    public DialogList withMultiChoice(Integer checkMarkIcon, ArrayList<Integer> preselected) {
        getArguments().putBoolean("multi", true);
        if (checkMarkIcon != null)
            getArguments().putInt("checkMarkIcon", checkMarkIcon);
        getArguments().putIntegerArrayList("checked", preselected != null ? preselected : new ArrayList<>());
        return this;
    }

    /**
     * Rows without an icon leave no space for one.
     */
    public DialogList withGoneWhenEmpty() {
        getArguments().putBoolean("goneWhenEmpty", true);
        return this;
    }

    private TextImageRVAdapter adapter;

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        ArrayList<String> items = args.getStringArrayList("items");
        ArrayList<Integer> icons = args.getIntegerArrayList("icons");
        List<TextImageAdapter.ITextImageProvider> rows = new ArrayList<>();
        for (int i = 0; i < items.size(); i++)
            rows.add(new TextImageAdapter.TextImageItem(icons != null && i < icons.size() ? icons.get(i) : 0, items.get(i)));

        boolean grid = args.getBoolean("grid");
        adapter = new TextImageRVAdapter(rows, grid, icons != null ? IconSize.Medium : IconSize.Small,
                (a, holder, item, index) -> onItemClicked(index));
        if (args.containsKey("tintColor"))
            adapter.setTint(args.getInt("tintColor"), PorterDuff.Mode.valueOf(args.getString("tintMode")));
        if (args.getBoolean("goneWhenEmpty"))
            adapter.setGoneWhenEmpty();
        if (args.getBoolean("multi"))
            adapter.enableMultiChoice(new HashSet<>(args.getIntegerArrayList("checked")), args.containsKey("checkMarkIcon") ? args.getInt("checkMarkIcon") : null);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(args.getInt("title"))
                .positiveText(args.getInt("button"))
                .adapter(adapter, grid ? new GridLayoutManager(getActivity(), 3) : new LinearLayoutManager(getActivity()))
                .onPositive((dialog, which) -> onButton());
        if (args.containsKey("text"))
            builder.content(args.getInt("text"));
        return builder.build();
    }

    final void onItemClicked(int index) {
        if (adapter.isMultiChoice()) {
            adapter.toggleChecked(index);
            adapter.notifyItemChanged(index);
            getArguments().putIntegerArrayList("checked", new ArrayList<>(adapter.getCheckedPositions()));
        } else {
            sendEvent(new DialogListEvent(null, getRequestId(), index));
            dismissDialog();
        }
    }

    final void onButton() {
        if (adapter.isMultiChoice()) {
            ArrayList<Integer> checked = new ArrayList<>(adapter.getCheckedPositions());
            Collections.sort(checked);
            sendEvent(new DialogListMultiSelectEvent(null, getRequestId(), checked));
        }
    }

    public static class DialogListEvent extends BaseDialogEvent {
        /**
         * The index of the tapped item.
         */
        public int index;

        public DialogListEvent(Bundle extra, int id, int index) {
            super(extra, id);
            this.index = index;
        }
    }

    public static class DialogListMultiSelectEvent extends BaseDialogEvent {
        /**
         * The checked indices, ascending.
         */
        public ArrayList<Integer> checkedIndices;

        public DialogListMultiSelectEvent(Bundle extra, int id, ArrayList<Integer> checked) {
            super(extra, id);
            checkedIndices = checked;
        }
    }
}
