/*
 * Copies the three FacebookFriendData fields to and from a Parcel; readFields must consume the
 * strings in the order writeFields wrote them: profile URL, name, then id.
 */
package com.michaelflisar.cosy.networks.fb;

import android.os.Parcel;

public class FacebookFriendDataParcelablePlease {

    public static void writeFields(FacebookFriendData target, Parcel dest, int flags) {
        dest.writeString(target.profileUrl);
        dest.writeString(target.name);
        dest.writeString(target.id);
    }

    public static void readFields(FacebookFriendData target, Parcel in) {
        target.profileUrl = in.readString();
        target.name = in.readString();
        target.id = in.readString();
    }
}
