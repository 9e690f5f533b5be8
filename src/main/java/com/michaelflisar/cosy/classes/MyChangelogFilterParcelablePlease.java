/*
 * Parcel helpers for MyChangelogFilter that write and read nothing, since the filter has no
 * fields.
 */
package com.michaelflisar.cosy.classes;

import android.os.Parcel;

public class MyChangelogFilterParcelablePlease {

    public static void writeToParcel(MyChangelogFilter object, Parcel dest, int flags) {
    }

    public static void readFromParcel(MyChangelogFilter object, Parcel source) {
    }

}
