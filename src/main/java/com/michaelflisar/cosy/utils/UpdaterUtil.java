/*
 * Brings stored data and settings up to date after the app version changes, all in one pass
 * through runUpdates. It compares the version code saved in the preferences with the installed one
 * and applies every migration step whose threshold lies above the saved code. It then stores the
 * installed code so the steps do not run again. Steps are cumulative: a jump from 30 to 70 runs
 * all of them in order. Deleting friends, renaming history images and rewriting phone contacts all
 * go through the database and storage reached via MainApp.
 */
package com.michaelflisar.cosy.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.provider.ContactsContract;
import android.support.v4.provider.DocumentFile;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.history.HistoryImageManager;
import com.michaelflisar.cosy.networks.NetworkManager;
import com.michaelflisar.cosy.networks.fb.FacebookUtil;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmy.utils.Tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class UpdaterUtil
{
    public static void runUpdates()
    {
        int version_saved = MainApp.getPrefs().lastVersion();
        int version_now = Tools.getAppVersionCode(MainApp.getInstance());

        L.logInfo("Update: %d => %d", version_saved, version_now);

        // A saved code of 0 means no version has been stored yet. It resets the account filter
        // here and skips the image rename step below, while every other threshold check passes for
        // it.
        if (version_saved == 0)
        {
            resetFilteredAccounts();
        }

        // Returning here leaves lastVersion untouched, which is fine because it already equals the
        // installed code.
        if (version_saved == version_now)
            return;

        if (version_saved < 34)
        {
            // Freunde ohne ID löschen
            int count = MainApp.getDatabase().deleteWhere(DBFriend.class, DBFriend.facebookId.isNull());
            L.logInfo("Gelöschte Freunde ohne ID: %d", count);
        }

        if (version_saved != 0 && version_saved < 41)
        {
            try
            {
                // History-Bilder von Telefonkontakten mit dem Netzwerk-Präfix versehen
                List<DocumentFile> files = StorageUtil.listFiles(HistoryImageManager.getHistoryFolder());
                // Names are taken in the same order as files, so an index found in fileNames
                // addresses the same file in files.
                List<String> fileNames = ListUtils.convert(files, file -> file.getName());

                List<DBPhoneContact> contacts = MainApp.getDatabase().queryList(DBPhoneContact.table, new DBPhoneContact(), null);
                if (contacts != null)
                {
                    for (DBPhoneContact c : contacts)
                    {
                        // The trailing underscore keeps ids apart: for id 1 the key is "1_", which
                        // matches "1_a.jpg" but not "12_a.jpg".
                        String compare = String.valueOf(c.getId()) + "_";
                        List<Integer> indices = new ArrayList<>();

                        for (int i = 0; i < fileNames.size(); ++i)
                        {
                            String p = fileNames.get(i);
                            if (p.startsWith(compare))
                            {
                                indices.add(i);
                            }
                        }

                        for (Integer index : indices)
                        {
                            DocumentFile path = files.get(index);
                            // Files that already carry the current network's prefix are left
                            // alone, so running the step twice does not prefix twice; a name N
                            // becomes prefix + N.
                            if (!path.getName().startsWith(NetworkManager.getNetwork().getShortcutPrefix()))
                            {
                                String newName = NetworkManager.getNetwork().getShortcutPrefix() + path.getName();
                                path.renameTo(newName);
                            }
                        }
                    }
                }
            } catch (Exception e)
            {
                // Any failure while listing or renaming is only logged, and the later steps still
                // run.
                L.logException(e);
            }
        }

        if (version_saved < 48)
        {
            MainApp.getPrefs().onlyUseNonZeroProfileId(true);
        }

        if (version_saved < 64)
        {
            // Facebook Login zurücksetzen
            FacebookUtil.resetLogin();
        }

        if (version_saved < 66)
        {
            // Einstellungen für Pause beim Laden der Freunde setzen
            MainApp.getPrefs().openFriendsPagePause(5);
            MainApp.getPrefs().openFriendsPagePauseFrequency(1);
        }

        // Without contact permissions the step is skipped with a warning. The new version is still
        // stored at the end, so the step is not attempted again.
        if (version_saved < 70)
        {
            // 1) make sure we have write permissions
            if (PermissionsUtil.hasAllPermissions(MainApp.getInstance(), PermissionsUtil.permissions))
            {
                // 2) build export operations for all contacts and apply them

                ArrayList<ContentProviderOperation> contactOperations = new ArrayList<>();
                List<DBPhoneContact> contacts = MainApp.getDatabase().queryList(DBPhoneContact.table, new DBPhoneContact(), null);
                ArrayList<DBFriend> friends = MainApp.getDatabase().queryList(DBFriend.table, new DBFriend(), null);
                // Operations for every stored phone contact are built against the full friend list
                // and sent as one batch to the contacts provider.
                for (int i = 0; i < contacts.size(); ++i)
                {
                    LoadedPhoneContact loadedContact = new LoadedPhoneContact(contacts.get(i));
                    ArrayList<ContentProviderOperation> ops = PhoneContactUtil.buildExportOperations(loadedContact, friends, false);
                    contactOperations.addAll(ops);
                }
                // changes stays 0 when there is nothing to apply or when the batch throws; the
                // exception is only logged.
                int changes = 0;
                if (contactOperations.size() > 0)
                {
                    try
                    {
                        ContentProviderResult[] result = MainApp.getInstance().getContentResolver().applyBatch(ContactsContract.AUTHORITY, contactOperations);
                        changes = PhoneContactUtil.countResults(result);
                    } catch (Exception e)
                    {
                        L.logException(e);
                    }
                }
                L.logInfo("Export ID Konvertierung - Änderungen: %d", changes);
            } else
            {
                L.logWarning("Export ID Konvertierung - Nicht möglich, Berechtigung für Kontakte fehlte!");
            }
        }

        // Reached only when the versions differ. An exception thrown outside the guarded blocks,
        // for instance by the friend delete, ends the method before this line, so the steps run
        // again on the next start.
        MainApp.getPrefs().lastVersion(version_now);
    }

    /**
     * Stores an empty set as the account filter.
     */
    private static void resetFilteredAccounts()
    {
        // Filter der angezeigten Accounts zurücksetzen
        HashSet<String> anzeigeAccounts = new HashSet<>();
        MainApp.getPrefs().filteredAccounts(anzeigeAccounts);
    }
}
