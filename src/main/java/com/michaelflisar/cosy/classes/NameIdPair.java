/*
 * Parcelable pair of a name and an id string, with parceling done by NameIdPairParcelablePlease.
 */
package com.michaelflisar.cosy.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class NameIdPair implements Parcelable
{
    /**
     * Package-private empty constructor for the Creator, which then fills both fields from the
     * parcel.
     */
    NameIdPair()
    {

    }

    public NameIdPair(String name, String id)
    {
        this.name = name;
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        NameIdPairParcelablePlease.writeToParcel(this, dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Either field may be null, because Parcel string writes and reads carry null through.
     */
    public String name;
    public String id;

    public static final Parcelable.Creator<NameIdPair> CREATOR = new Parcelable.Creator<NameIdPair>() {
        public NameIdPair createFromParcel(Parcel source) {
            NameIdPair target = new NameIdPair();
            NameIdPairParcelablePlease.readFromParcel(target, source);
            return target;
        }

        public NameIdPair[] newArray(int size) {
            return new NameIdPair[size];
        }
    };
}
