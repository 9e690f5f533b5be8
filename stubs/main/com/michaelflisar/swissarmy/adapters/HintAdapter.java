// Stand-in for the maker's swissarmy library (not served by any registry): HintAdapter is the list
// adapter base that holds the items (count and item by position) for adapters built on it.
package com.michaelflisar.swissarmy.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class HintAdapter<T> extends ArrayAdapter<T> {

    public HintAdapter(Context context, int layoutResId, List<T> items) {
        super(context, layoutResId, items);
    }
}
