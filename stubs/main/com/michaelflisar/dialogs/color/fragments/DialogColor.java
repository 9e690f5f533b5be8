// Stand-in for the maker's dialogs library (not served by any registry): a colour choice dialog
// showing ColorUtil's palette (plus the current colour when the palette lacks it) as swatches; a
// tap sends a DialogColorEvent with the caller's id and the colour.
package com.michaelflisar.dialogs.color.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.michaelflisar.dialogs.base.BaseDialogFragment;
import com.michaelflisar.dialogs.color.utils.ColorUtil;
import com.michaelflisar.dialogs.events.BaseDialogEvent;
import com.michaelflisar.swissarmy.utils.Tools;

public class DialogColor extends BaseDialogFragment {

    /**
     * selectedIndex is the position of color in ColorUtil.PALETTE (ColorUtil.getPaletteIndex), -1 when the
     * palette does not hold it.
     */
    public static DialogColor create(int id, boolean darkTheme, int selectedIndex, int color) {
        DialogColor dlg = new DialogColor();
        Bundle args = dlg.newArgs(id);
        args.putBoolean("darkTheme", darkTheme);
        args.putInt("selectedIndex", selectedIndex);
        args.putInt("color", color);
        return dlg;
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        boolean darkTheme = args.getBoolean("darkTheme");
        int selectedIndex = args.getInt("selectedIndex");
        int[] colors = ColorUtil.PALETTE;
        if (selectedIndex < 0) {
            colors = new int[ColorUtil.PALETTE.length + 1];
            System.arraycopy(ColorUtil.PALETTE, 0, colors, 0, ColorUtil.PALETTE.length);
            colors[ColorUtil.PALETTE.length] = args.getInt("color");
            selectedIndex = ColorUtil.PALETTE.length;
        }

        int size = Tools.convertDpToPixel(40, getActivity());
        int margin = Tools.convertDpToPixel(6, getActivity());
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(5);
        for (int i = 0; i < colors.length; i++) {
            final int color = colors[i];
            View swatch = new View(getActivity());
            ColorUtil.setSwatch(swatch, true, darkTheme, color);
            FrameLayout cell = new FrameLayout(getActivity());
            int pad = i == selectedIndex ? Tools.convertDpToPixel(3, getActivity()) : 0;
            cell.setPadding(pad, pad, pad, pad);
            cell.addView(swatch, new FrameLayout.LayoutParams(size - 2 * pad, size - 2 * pad));
            if (i == selectedIndex)
                ColorUtil.setSwatch(cell, true, darkTheme, 0);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            cell.setOnClickListener(v -> onColor(color));
            grid.addView(cell, lp);
        }

        return new MaterialDialog.Builder(getActivity())
                .theme(darkTheme ? Theme.DARK : Theme.LIGHT)
                .customView(grid, true)
                .negativeText(android.R.string.cancel)
                .build();
    }

    final void onColor(int color) {
        sendEvent(new DialogColorEvent(null, getRequestId(), color));
        dismissDialog();
    }

    public static class DialogColorEvent extends BaseDialogEvent {
        /**
         * The chosen colour.
         */
        public int color;

        public DialogColorEvent(Bundle extra, int id, int color) {
            super(extra, id);
            this.color = color;
        }
    }
}
