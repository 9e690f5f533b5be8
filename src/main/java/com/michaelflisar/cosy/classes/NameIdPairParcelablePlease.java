/*
 * Writes and reads a NameIdPair as two strings, name first and then id.
 */
package com.michaelflisar.cosy.classes;

import android.os.Parcel;

public class NameIdPairParcelablePlease {

    public static void writeToParcel(NameIdPair object, Parcel dest, int flags) {
        dest.writeString(object.name);
        dest.writeString(object.id);
    }

    /**
     * Must read in the same order as the write; swapping the reads would swap name and id.
     */
    public static void readFromParcel(NameIdPair object, Parcel source) {
        object.name = source.readString();
        object.id = source.readString();
    }

}
