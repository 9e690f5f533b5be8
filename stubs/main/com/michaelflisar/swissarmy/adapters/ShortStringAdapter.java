// Stand-in for the maker's swissarmy library (not served by any registry): ShortStringAdapter is a
// spinner adapter whose items show a short text in the closed spinner and a long text in the
// drop-down list.
package com.michaelflisar.swissarmy.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ShortStringAdapter extends ArrayAdapter<ShortStringAdapter.ShortStringItem> {

    public static class ShortStringItem {
        private final String shortText;
        private final String longText;

        public ShortStringItem(String shortText, String longText) {
            this.shortText = shortText;
            this.longText = longText;
        }

        @Override
        public String toString() {
            return longText;
        }
    }

    public ShortStringAdapter(Context context, int layoutResId, List<ShortStringItem> items) {
        super(context, layoutResId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        setText(view, getItem(position).shortText);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        setText(view, getItem(position).longText);
        return view;
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView)
            ((TextView) view).setText(text);
    }
}
