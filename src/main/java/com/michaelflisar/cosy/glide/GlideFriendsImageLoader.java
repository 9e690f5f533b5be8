package com.michaelflisar.cosy.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.networks.NetworkManager;
import com.michaelflisar.lumberjack.L;

import java.io.IOException;
import java.io.InputStream;

public class GlideFriendsImageLoader implements DataFetcher<InputStream>{

    private DBFriend friend;
    private boolean thumbnail;

    /**
     * Kept so cleanup() can close the stream once it has been opened.
     */
    protected InputStream stream = null;

    public GlideFriendsImageLoader(DBFriend friend, boolean thumbnail)
    {
        this.friend = friend;
        this.thumbnail = thumbnail;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        stream = NetworkManager.openFriendImageStream(friend, thumbnail, priority);
        return stream;
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void cleanup() {
        if (stream != null) {
            try {
                // A failure on close is only logged, never rethrown.
                stream.close();
            } catch (IOException e) {
                L.logWarning(e);
            }
        }
    }

    @Override
    public String getId() {
        // The thumbnail flag is included, so both sizes of one friend are cached apart.
        return "Friend|" + friend.getFacebookId() + "|" + thumbnail;
    }
}
