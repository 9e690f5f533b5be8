/*
 * FastItemAdapter that reports each bound row position to its data-ready listeners and marks the
 * data as ready once the first row binds.
 */
package com.michaelflisar.cosy.classes;

import android.support.v7.widget.RecyclerView;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.HashSet;

public class MyFastAdapter<Item extends IItem> extends FastItemAdapter<Item> {

    private HashSet<IDataReadyListener> dataReadyListeners = new HashSet<>();

    /**
     * Becomes true on the first bind and is never reset in this class.
     */
    private boolean dataReady = false;

    public void notifyDataReady(int position) {
        dataReady = true;
        for (IDataReadyListener listener : dataReadyListeners) {
            listener.onDataReady(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Listeners are notified after the base binding, so the row is already filled when they
        // run.
        notifyDataReady(position);
    }

    public interface IDataReadyListener {
        public void onDataReady(int position);
    }
}
