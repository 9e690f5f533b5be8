/*
 * Changelog filter that shows only entries that have no tag or are tagged for the network
 * currently in use. It carries no state, so parceling writes nothing and unparceling just builds a
 * fresh instance.
 */
package com.michaelflisar.cosy.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.michaelflisar.changelog.classes.IChangelogFilter;
import com.michaelflisar.changelog.classes.IRecyclerViewItem;
import com.michaelflisar.cosy.networks.NetworkManager;

/**
 * Keeps an entry when entry.getFilterTag() is null or equals the current network's name, ignoring case.
 */
public class MyChangelogFilter implements Parcelable, IChangelogFilter {

    @Override
    public boolean keep(IRecyclerViewItem entry) {
        // For example, an entry tagged "x" is kept when the network's name() is "X", and an entry
        // tagged "y" is dropped.
        return entry.getFilterTag() == null || entry.getFilterTag().equalsIgnoreCase(NetworkManager.getNetwork().name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        MyChangelogFilterParcelablePlease.writeToParcel(this, dest, flags);
    }

    /**
     * Creator that Parcel uses to rebuild the filter; newArray only sizes an array for Parcel.
     */
    public static final Creator<MyChangelogFilter> CREATOR = new Creator<MyChangelogFilter>() {
        public MyChangelogFilter createFromParcel(Parcel source) {
            MyChangelogFilter target = new MyChangelogFilter();
            MyChangelogFilterParcelablePlease.readFromParcel(target, source);
            return target;
        }

        public MyChangelogFilter[] newArray(int size) {
            return new MyChangelogFilter[size];
        }
    };
}
