/*
 * Holds one friend entry (name, profile URL and an id) and makes it Parcelable so it can pass
 * through Android Parcels. Writing and reading go through FacebookFriendDataParcelablePlease,
 * which handles the fields in a fixed order. The creator builds an empty instance with the
 * no-argument constructor and lets the helper fill it.
 */
package com.michaelflisar.cosy.networks.fb;

import android.os.Parcel;
import android.os.Parcelable;

public class FacebookFriendData implements Parcelable {

    String profileUrl;
    String name;
    String id;

    public FacebookFriendData() {

    }

    public FacebookFriendData(String name, String profileUrl) {
        this.name = name;
        // The stored URL is the result of normalizeFacebookUrl, not the raw argument; this
        // constructor leaves id null.
        this.profileUrl = FacebookUtil.normalizeFacebookUrl(profileUrl);
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        FacebookFriendDataParcelablePlease.writeFields(this, dest, flags);
    }

    public static final Creator<FacebookFriendData> CREATOR = new Creator<FacebookFriendData>() {
        @Override
        public FacebookFriendData createFromParcel(Parcel in) {
            FacebookFriendData target = new FacebookFriendData();
            FacebookFriendDataParcelablePlease.readFields(target, in);
            return target;
        }
        @Override
        public FacebookFriendData[] newArray(int size) {
            return new FacebookFriendData[size];
        }
    };
}
