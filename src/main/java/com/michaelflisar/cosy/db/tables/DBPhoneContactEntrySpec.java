/*
 * Static helpers behind DBPhoneContact's photo, subtitle and image loading methods, using Android
 * contacts provider URIs, relative time formatting and GlideUtil.
 */
package com.michaelflisar.cosy.db.tables;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.StringSignature;
import com.michaelflisar.cosy.classes.GlobalManager;
import com.michaelflisar.cosy.glide.GlideUtil;

import java.util.Date;

public class DBPhoneContactEntrySpec
{
    public static Uri getPhotoUri(DBPhoneContact contact, boolean bigImage)
    {
        // A stored me profile URI is returned as it is, and bigImage is ignored.
        if (contact.getMeProfileUri() != null)
            return Uri.parse(contact.getMeProfileUri());

        // Otherwise the URI is built from the contacts content URI and phoneId: phoneId 42 gives
        // .../contacts/42/display_photo for big images and .../contacts/42/photo for thumbnails.
        if (bigImage)
            return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getPhoneId()), ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        else
            return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getPhoneId()), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    public static String formatLastUpdate(DBPhoneContact contact)
    {
        // Elapsed time is shown in steps of at least whole minutes, giving text such as "5 minutes
        // ago"; a null date gives an empty string.
        return contact.getLastUpdateDate() != null ? DateUtils.getRelativeTimeSpanString(contact.getLastUpdateDate(), new Date().getTime(), DateUtils.MINUTE_IN_MILLIS).toString() : "";
    }

    public static void loadImage(DBPhoneContact contact, ImageView target, boolean usePlaceholder)
    {
        // Checks photoId first, then meProfileUri; with neither, the view's drawable is set to
        // null so no earlier picture stays visible.
        if (contact.getPhotoId() > 0)
            GlideUtil.loadContact(contact, target, usePlaceholder);
        else if (contact.getMeProfileUri() != null)
            GlideUtil.loadCircularUri(Uri.parse(contact.getMeProfileUri()), target, false);
        else
            target.setImageDrawable(null);
    }

    public static boolean hasPhoto(DBPhoneContact contact)
    {
        return contact.getPhotoId() > 0 || contact.getMeProfileUri() != null;
    }

    public static boolean isPlaceholder(DBPhoneContact contact)
    {
        return contact.getPhotoId() == -1111;
    }

    public static Key createSignature(DBPhoneContact contact)
    {
        // Nulls count as 0, so an update time of 500, phoneVersion 3 and no lastUpdateDate give
        // "500|3|0".
        return new StringSignature(GlobalManager.getInstance().getLastUpdateTime() + "|" + ((contact.getPhoneVersion() != null ? contact.getPhoneVersion() : 0) + "|" + (contact.getLastUpdateDate() != null ? contact.getLastUpdateDate() : 0)));
    }
}
