/*
 * Writes and reads FacebookFriendsListData fields in one fixed order: total count, no-new-data
 * count, a presence byte and the friends list, then the blocked and complete flags; readFields
 * must mirror this order exactly.
 */
package com.michaelflisar.cosy.networks.fb;

import android.os.Parcel;

public class FacebookFriendsListDataParcelablePlease {

    public static void writeFields(FacebookFriendsListData target, Parcel dest, int flags) {
        dest.writeInt(target.totalCount);
        dest.writeInt(target.noNewDataCount);
        // A byte of 1 marks a non-null list, so readFields can restore null rather than an empty
        // list; the list itself is written only when present.
        dest.writeByte((byte) (target.friends != null ? 1 : 0));
        if (target.friends != null)
        dest.writeList(target.friends);
        dest.writeByte((byte) (target.blocked ? 1 : 0));
        dest.writeByte((byte) (target.complete ? 1 : 0));
    }

    public static void readFields(FacebookFriendsListData target, Parcel in) {
        target.totalCount = in.readInt();
        target.noNewDataCount = in.readInt();
        boolean __friendsIsNotNull = in.readByte() == 1;
        if (__friendsIsNotNull) {
            java.util.ArrayList<com.michaelflisar.cosy.networks.fb.FacebookFriendData> _cursorfriendsData = new java.util.ArrayList<com.michaelflisar.cosy.networks.fb.FacebookFriendData>();
            // Each element is read with FacebookFriendData's class loader so that its CREATOR can
            // be found.
            in.readList(_cursorfriendsData, com.michaelflisar.cosy.networks.fb.FacebookFriendData.class.getClassLoader());
            target.friends = _cursorfriendsData;
        } else {
            target.friends = null;
        }
        target.blocked = in.readByte() == 1;
        target.complete = in.readByte() == 1;
    }
}
