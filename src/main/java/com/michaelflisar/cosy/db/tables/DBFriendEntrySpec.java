/*
 * Static helpers behind DBFriend's IContact methods, passing the friend on to NetworkManager,
 * GlideUtil or GlobalManager.
 */
package com.michaelflisar.cosy.db.tables;

import android.widget.ImageView;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.StringSignature;
import com.michaelflisar.cosy.classes.GlobalManager;
import com.michaelflisar.cosy.glide.GlideUtil;
import com.michaelflisar.cosy.networks.NetworkManager;

public class DBFriendEntrySpec
{
    public static boolean isPlaceholder(DBFriend data)
    {
        return false;
    }

    public static String getSubtitle(DBFriend data)
    {
        return NetworkManager.getFriendId(data);
    }

    public static void loadImage(DBFriend data, ImageView target, boolean usePlaceholders)
    {
        GlideUtil.loadFriend(data, target, usePlaceholders, null);
    }

    public static boolean hasImage(DBFriend data)
    {
        return NetworkManager.hasLocalImage(data);
    }

    public static Key createSignature(DBFriend data)
    {
        // The key text is imageKey|lastUpdateTime, for example "abc|500"; changing either part
        // gives a new Glide signature, and a null image key yields "null|500".
        return new StringSignature(data.getImageKey() + "|" + String.valueOf(GlobalManager.getInstance().getLastUpdateTime()));
    }
}
