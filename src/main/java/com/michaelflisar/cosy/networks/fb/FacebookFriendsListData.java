/*
 * Collects the friends loaded for one list, along with a total count, a count of entries without
 * new data, and blocked and complete flags, and can be parcelled via
 * FacebookFriendsListDataParcelablePlease. Entries are added with addFriend, which creates the
 * list lazily and can skip duplicate ids. removeInvalid and removeAlreadyStored then prune entries
 * in place. The no-argument constructor leaves friends null, so the list may stay null until the
 * first add.
 */
package com.michaelflisar.cosy.networks.fb;

import android.os.Parcel;
import android.os.Parcelable;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.db.Database;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.utils.ListUtils;
import com.michaelflisar.swissarmy.utils.SearchUtil;

import java.util.ArrayList;
import java.util.List;

public class FacebookFriendsListData implements Parcelable {

    int totalCount = 0;
    int noNewDataCount = 0;
    ArrayList<FacebookFriendData> friends = null;
    boolean blocked = false;
    boolean complete = false;

    public FacebookFriendsListData() {
    }

    public FacebookFriendsListData(int totalCount) {
        this.totalCount = totalCount;
        friends = new ArrayList<>();
    }

    // ---------------
    // logical api
    // ---------------

    public void removeInvalid() {
        if (friends == null)
            return;
        // Walks backwards so that removing index i does not shift the entries still to be checked;
        // an entry is dropped if its URL is null or is the bare profile.php URL.
        for (int i = friends.size() - 1; i >= 0; i--) {
            if (friends.get(i).getProfileUrl() == null || friends.get(i).getProfileUrl().equals("https://www.facebook.com/profile.php")) {
                friends.remove(i);
            }
        }
    }

    public int removeAlreadyStored() {
        Database database = MainApp.getDatabase();
        // Loads every stored DBFriend and collects their Facebook profile URLs; contains compares
        // with equals, so only exact string matches are removed.
        List urls = ListUtils.convert(database.queryList(DBFriend.table, new DBFriend(), null),
                (DBFriend dbFriend) -> dbFriend.getFacebookProfileUrl());
        int count = 0;
        for (int i = friends.size() - 1; i >= 0; i--) {
            if (urls.contains(friends.get(i).getProfileUrl())) {
                friends.remove(i);
                count++;
            }
        }
        // Returns how many entries were removed, for example 2 if two of five friends were already
        // stored.
        return count;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public int getNoNewDataCount() {
        return noNewDataCount;
    }

    public FacebookFriendData getFriend(int i) {
        return friends.get(i);
    }


    public void addFriend(final FacebookFriendData friend, boolean checkDuplicate) {
        // The duplicate check applies only when the new friend has an id, so a friend with a null
        // id is always added, even with checkDuplicate set.
        if (checkDuplicate && friend.id != null && friends != null
                && SearchUtil.contains(friends, (FacebookFriendData f) -> f.id != null && f.id.equals(friend.id))) {
            return;
        }
        if (friends == null)
            friends = new ArrayList<>();
        friends.add(friend);
    }

    public int getFriendCount() {
        return friends == null ? 0 : friends.size();
    }

    // ---------------
    // Parcelable implementation
    // ---------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        FacebookFriendsListDataParcelablePlease.writeFields(this, dest, flags);
    }

    public static final Creator<FacebookFriendsListData> CREATOR = new Creator<FacebookFriendsListData>() {
        @Override
        public FacebookFriendsListData createFromParcel(Parcel in) {
            FacebookFriendsListData target = new FacebookFriendsListData();
            FacebookFriendsListDataParcelablePlease.readFields(target, in);
            return target;
        }
        @Override
        public FacebookFriendsListData[] newArray(int size) {
            return new FacebookFriendsListData[size];
        }
    };
}
