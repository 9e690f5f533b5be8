/*
 * Wraps a stored DBFriend together with the set of raw contact ids linked to it, passing every
 * IContact call straight to the friend.
 */
package com.michaelflisar.cosy.classes;

import android.widget.ImageView;

import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.interfaces.IContact;

import java.util.HashSet;

public class LoadedFriend implements IContact {

    private DBFriend friend;
    /**
     * The caller's set is kept by reference, so changes made through addId and removeId show in
     * that set, and the other way round.
     */
    private HashSet<Long> linkedContactIds;

    public LoadedFriend(DBFriend friend, HashSet<Long> linkedContactIds) {

        this.friend = friend;
        this.linkedContactIds = linkedContactIds;
    }

    public DBFriend getFriend() {
        return friend;
    }

    public int getIdCount() { return linkedContactIds.size(); }
    /**
     * As with HashSet, addId returns false when the id is already present and removeId returns
     * false when it is absent, so duplicates never raise getIdCount.
     */
    public boolean addId(long rawId) { return linkedContactIds.add(rawId); }
    public boolean removeId(long rawId) { return linkedContactIds.remove(rawId); }

    @Override
    public boolean isPlaceholder() {
        return friend.isPlaceholder();
    }

    @Override
    public long getId() {
        return friend.getId();
    }

    @Override
    public String getName() {
        return friend.getName();
    }

    @Override
    public String getSubtitle() {
        return friend.getSubtitle();
    }

    @Override
    public boolean hasImage() {
        return friend.hasImage();
    }

    @Override
    public void loadImage(ImageView view, boolean roundCorners) {
        friend.loadImage(view, roundCorners);
    }
}
