/*
 * Links WhatsApp contacts to this app's friends through root access. loadFriends reads WhatsApp's
 * contacts table and creates a friend for each user jid not yet stored. prepareFriends later
 * copies each friend's cached profile picture to a local path and saves that path. getPhoneNumber
 * turns the stored jid back into a number, which linkFriend uses to open the chat. All methods are
 * static and share only the constants below.
 */
package com.michaelflisar.cosy.networks.wa;

import android.content.Intent;
import android.net.Uri;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.BaseDef;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.utils.PhoneNumberTools;
import com.michaelflisar.cosy.utils.RootNetworkUtil;
import com.michaelflisar.cosy.utils.RootUtils;
import com.michaelflisar.lumberjack.L;

import java.util.ArrayList;
import java.util.List;

/**
 * WhatsApp flavour of the friend source (needs root): the WhatsApp users among WhatsApp's contacts
 * become friends (their jid, e.g. "491701234567@s.whatsapp.net", is stored as the friend's id), and
 * their profile pictures are copied out of WhatsApp's cache into local files (path in data2).
 */
public class WhatsAppUtil
{
    private static final String waContactsDb = "/data/data/" + BaseDef.whatsAppPackage + "/databases/wa.db";
    private static final String waContactsTable = "wa_contacts";
    private static final String waUserSuffix = "@s.whatsapp.net";
    // columns of a wa_contacts row: 1 = jid, 7 = display_name
    private static final int indexJid = 1;
    private static final int indexName = 7;

    /**
     * Reads WhatsApp's contacts with root and stores each WhatsApp user not known yet as friend.
     * Returns the friends that were added; a failed read is logged and gives what was added so far.
     */
    public static List<DBFriend> loadFriends()
    {
        List<DBFriend> added = new ArrayList<>();
        try
        {
            // A null result ends the load with the empty list. Otherwise the row parser pairs the
            // jid column as key with the name column as value.
            List<String> lines = RootNetworkUtil.queryDatabase(null, waContactsDb, waContactsTable, BaseDef.rootMethod);
            if (lines == null)
                return added;
            for (RootNetworkUtil.Data data : RootNetworkUtil.parseRows(lines, BaseDef.rootMethod, indexJid, indexName, null))
            {
                // A row is skipped when its key is missing, when its jid does not end in the user
                // suffix, or when the jid is already stored as a friend.
                if (data.key == null || !data.key.endsWith(waUserSuffix) || DBManager.friendExists(data.key))
                    continue;
                added.add(DBManager.createFriend(data.key, null, null, data.value, true));
            }
        }
        catch (Exception e)
        {
            // Any exception ends the loop and is logged under the root-import tag; the friends
            // created before it are still returned.
            L.tag(BaseDef.friendsImportRootTag).logException(e);
        }
        return added;
    }

    /**
     * Copies each friend's profile picture from WhatsApp's cache to the first local candidate path
     * and stores that path in the friend's data2 (null if the friend has no picture there).
     */
    public static void prepareFriends(List<LoadedFriend> friends)
    {
        // The picture directory is listed once before the loop, and the same listing is handed to
        // every copy.
        List<String> pictures = RootUtils.listDirectory(BaseDef.whatsAppPicDir);
        for (LoadedFriend friend : friends)
        {
            DBFriend dbFriend = friend.getFriend();
            String source = BaseDef.whatsAppPicDir + dbFriend.getFacebookId() + BaseDef.jpgExtension;
            String path = RootUtils.copyFileToFirstAvailablePath(pictures, source, BaseDef.getCandidatePaths(source));
            dbFriend.setData2(path);
            // Each friend is persisted right after its path is set, so an exception at a later
            // friend leaves the earlier ones already updated.
            MainApp.getDatabase().persist(dbFriend);
        }
    }

    /**
     * The friend's phone number ("+" and the digits of the jid); normalized gives it in the form the
     * phone contacts' numbers are compared in. Null if the friend's id is no WhatsApp jid.
     */
    public static String getPhoneNumber(DBFriend friend, boolean normalized)
    {
        String jid = friend.getFacebookId();
        if (jid == null || !jid.endsWith(waUserSuffix))
            return null;
        // For example, a jid of 4912345 followed by the user suffix gives "+4912345". A null id,
        // or one without the suffix, has already returned null above.
        String number = "+" + jid.substring(0, jid.length() - waUserSuffix.length());
        return normalized ? PhoneNumberTools.normalizeNumber(number, false) : number;
    }

    /**
     * Opens the friend's chat in WhatsApp, where WhatsApp loads the friend's current picture.
     */
    public static void linkFriend(LoadedFriend friend)
    {
        String number = getPhoneNumber(friend.getFriend(), false);
        // Nothing happens for a friend without a WhatsApp jid. Otherwise the smsto: intent is
        // restricted to WhatsApp's package, so no other messaging app picks it up.
        if (number == null)
            return;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.setPackage(BaseDef.whatsAppPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApp.getInstance().startActivity(intent);
    }
}
