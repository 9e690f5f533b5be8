/*
 * Backs up and restores the app's contact-to-friend links through BackupManager, using three
 * Java-serialised files in the cache directory. configureBackup registers callbacks: export writes
 * the linked visible phone contacts and every friend and phone-contact row to those files and
 * shows a summary dialog, while import registers the same files and lets the manager continue.
 * Import events then pass through onImportEvent; code 0 starts performImportStep on a worker
 * thread, which rebuilds the friend table, re-links contacts matched by contactComparator and
 * posts code 1 back on RxBus. Both sides rely on the same file order and on removing
 * comparator-equal duplicates.
 */
package com.michaelflisar.cosy.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.michaelflisar.backupmanager.main.BackupManager;
import com.michaelflisar.backupmanager.services.ExportService;
import com.michaelflisar.backupmanager.services.ImportService;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.activities.MainActivity;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.PhoneNumber;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.serialisable.DBDataWrapper;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.rx.RxManager;
import com.michaelflisar.dialogs.fragments.DialogInfo;
import com.michaelflisar.dialogs.fragments.DialogProgress;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.swissarmy.holders.IntHolder;
import com.michaelflisar.swissarmy.interfaces.IPredicate;
import com.michaelflisar.swissarmy.utils.SearchUtil;
import com.michaelflisar.swissarmy.utils.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class BackupUtil
{
    /**
     * Exported and imported in this order. The file names are fixed, so export and import must
     * point at the same File fields for the data to round-trip.
     */
    private final static File contactsFile = new File(MainApp.getInstance().getCacheDir(), "contacts");
    private final static File dbFriendRowsFile = new File(MainApp.getInstance().getCacheDir(), "db_contacts");
    private final static File dbPhoneContactRowsFile = new File(MainApp.getInstance().getCacheDir(), "db_friends");

    /**
     * Must run before any backup or import, because the callbacks registered here are the only
     * route into exportData and importData. The file name is the lower-cased app name with spaces
     * replaced by underscores, e.g. "Foo Bar" becomes "foo_bar.backup".
     */
    public static void configureBackup()
    {
        BackupManager.getInstance().init(
                new BackupManager.IBackManager()
                {
                    @Override
                    public void onEventReady(Object event)
                    {
                        // Manager events are posted on the app-wide RxBus instead of being handled
                        // here, so the ExportEvent and ImportEvent handlers below run wherever a
                        // bus subscriber forwards them.
                        RxBus.get().send(event);
                    }

                    @Override
                    public void onExport(final Activity context, Uri exportUri) throws IOException
                    {
                        BackupUtil.exportData(context, exportUri);
                    }

                    @Override
                    public void onImport(final Activity context, Uri importUri)
                    {
                        BackupUtil.importData(context, importUri);
                    }
                },
                MainApp.getInstance().getString(R.string.app_name_in_app),
                MainActivity.class);
        BackupManager.getInstance()
                .setBackupFileName(MainApp.getInstance().getString(R.string.app_name_in_app).toLowerCase().replaceAll(" ", "_") + ".backup")
                .setShowNotification(false)
                .setShowShareAfterExport(false)
                .setEnableRestart(false);
    }

    /**
     * Called at the start of both exportData and importData, so the manager knows the three cache
     * files before it packs or unpacks them.
     */
    private static void registerBackupFiles()
    {
        BackupManager.getInstance().addFile(contactsFile);
        BackupManager.getInstance().addFile(dbFriendRowsFile);
        BackupManager.getInstance().addFile(dbPhoneContactRowsFile);
    }

    /**
     * Runs on the manager's export callback and may throw IOException from any of the three
     * writes. A failure after the first file leaves the earlier files already rewritten.
     */
    private static void exportData(Activity activity, Uri exportUri) throws IOException
    {
        L.logDebug("exportData");
        registerBackupFiles();

        // blockingGet waits until the phone contacts have been loaded.
        List<LoadedPhoneContact> contacts = new ArrayList<>(RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(true)); // a copy: the unlinked ones are dropped below, the app's cached list keeps them
        L.logDebug("Contacts Total: %d", contacts.size());
        // Iterates backwards so that removing index i never shifts an element that is still to be
        // checked. Only contacts with a non-null linked friend id are kept.
        for (int i = contacts.size() - 1; i >= 0; i--)
        {
            if (contacts.get(i).getDbContact().getFkLinkedFacebookContact() == null)
                contacts.remove(i);
        }
        L.logDebug("Contacts Cleared: %d", contacts.size());

        Comparator<LoadedPhoneContact> comparator = contactComparator();
        // The TreeSet treats comparator-equal contacts as one element, so its size counts distinct
        // contacts by number set and name. For example, 5 linked contacts with one pair equal give
        // 4 unique contacts, and the message reports "1".
        SortedSet<LoadedPhoneContact> uniqueContacts = new TreeSet<>(comparator);
        uniqueContacts.addAll(contacts);

        // duplicates?
        ArrayList<String> duplicates = new ArrayList<>();
        String exportProblem = "";
        if (contacts.size() != uniqueContacts.size())
        {
            // Only reached when duplicates exist. Each distinct contact is counted against the
            // whole list, so a contact appearing 3 times is listed as "Name (3)".
            for (LoadedPhoneContact group : uniqueContacts)
            {
                int count = 0;
                for (int i = 0; i < contacts.size(); i++)
                {
                    if (comparator.compare(group, contacts.get(i)) == 0)
                    {
                        count++;
                    }
                }
                if (count > 1)
                {
                    duplicates.add(group.getName() + " (" + count + ")");
                }
            }
            exportProblem = MainApp.getInstance().getString(R.string.export_problem_not_unique, String.valueOf(contacts.size() - uniqueContacts.size()));
        }

        for (LoadedPhoneContact contact : uniqueContacts)
        {
            DBPhoneContact dbPhoneContact = contact.getDbContact();
            L.logDebug("EXPORTED CONTACT - RAW ID: %d | %s", dbPhoneContact.getRawId(), dbPhoneContact.getName());
        }

        OutputStream file = new FileOutputStream(contactsFile);
        OutputStream buffer = new BufferedOutputStream(file);
        ObjectOutput output = new ObjectOutputStream(buffer);
        // Writes the filtered list, duplicates included, not uniqueContacts. Import removes
        // comparator-equal groups itself before matching.
        output.writeObject(contacts);
        output.close();
        buffer.close();
        file.close();

        file = new FileOutputStream(dbFriendRowsFile);
        buffer = new BufferedOutputStream(file);
        output = new ObjectOutputStream(buffer);
        // Every friend row is exported, linked or not, each wrapped in a DBDataWrapper for
        // serialisation. performImportStep unwraps this file with unwrapFriend, so the two sides
        // must agree on which file holds which row type.
        output.writeObject(ListUtils.convert(MainApp.getDatabase().queryList(DBFriend.table, new DBFriend(), null), BackupUtil::wrapFriend));
        output.close();
        buffer.close();
        file.close();

        file = new FileOutputStream(dbPhoneContactRowsFile);
        buffer = new BufferedOutputStream(file);
        output = new ObjectOutputStream(buffer);
        output.writeObject(ListUtils.convert(MainApp.getDatabase().queryList(DBPhoneContact.table, new DBPhoneContact(), null), BackupUtil::wrapPhoneContact));
        output.close();
        buffer.close();
        file.close();

        // The duplicate warning, if any, comes first. Then comes the standard result text, and
        // finally a blank line followed by the names of the duplicates.
        String message = exportProblem;
        if (message.length() != 0)
            message += "\n";
        message += MainApp.getInstance().getString(R.string.export_result_message);
        if (duplicates.size() > 0)
        {
            message += "\n\n" + MainApp.getInstance().getString(R.string.export_import_problem_names, Tools.join(duplicates, "\n"));
        }
        // The cast assumes the manager passes an AppCompatActivity.
        DialogInfo.create(-1, MainApp.getPrefs().darkTheme(), R.string.export_title, message, R.string.ok, null, null, false, null).show((AppCompatActivity) activity);
    }

    final static DBDataWrapper wrapFriend(DBFriend f)
    {
        return new DBDataWrapper(f);
    }

    final static DBDataWrapper wrapPhoneContact(DBPhoneContact c)
    {
        return new DBDataWrapper(c);
    }

    /**
     * Only prepares the import. continueImport(true) hands control back to the manager, and the
     * actual data restore happens later in performImportStep once an ImportEvent with code 0
     * arrives. The progress dialog tag must match the lookups in onExportFinished and
     * onImportEvent, which dismiss it.
     */
    private static void importData(Activity activity, Uri importUri)
    {
        L.logDebug("importData...");
        registerBackupFiles();
        BackupManager.getInstance().continueImport(true);
        DialogProgress.create(R.string.import_title, R.string.importing_data, false).show((AppCompatActivity) activity, "IMPORT_DLG_TAG");
    }

    /**
     * Dismisses any progress dialog under the import tag, then reports the manager's error text or
     * a success toast. It always returns true.
     */
    public static boolean onExportFinished(FragmentActivity activity, ExportService.ExportEvent event)
    {
        L.logDebug("finishExport");
        DialogProgress progress = (DialogProgress) activity.getSupportFragmentManager().findFragmentByTag("IMPORT_DLG_TAG");
        if (progress != null)
            progress.dismissDialog();
        if (event.hasError)
        {
            Toast.makeText(activity, event.error, Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(activity, R.string.export_finished, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Event codes form a sequence. Code 0 means the manager finished unpacking, code 1 is posted
     * by performImportStep when the data restore ends, and code 2 restarts the activity with its
     * original intent so the screens reload from the restored database.
     */
    public static boolean onImportEvent(FragmentActivity activity, ImportService.ImportEvent event)
    {
        L.logDebug("finishImport: step = %d", event.code);
        if (event.code == 0)
        {
            if (event.hasError)
            {
                L.logError(event.error);
                Toast.makeText(activity, event.error, Toast.LENGTH_LONG).show();

                DialogProgress progress = (DialogProgress) activity.getSupportFragmentManager().findFragmentByTag("IMPORT_DLG_TAG");
                if (progress != null)
                    progress.dismissDialog();
            } else
            {
                // The restore blocks on contact loading and on database writes, so it runs on a
                // new thread rather than the thread delivering the event.
                new Thread(() -> runImportStep(activity, event)).start();
            }
        } else if (event.code == 1)
        {
            // The progress dialog is closed on every code 1 event, whether performImportStep
            // succeeded or failed. An error is only toasted when the event carries one.
            DialogProgress progress = (DialogProgress) activity.getSupportFragmentManager().findFragmentByTag("IMPORT_DLG_TAG");
            if (progress != null)
                progress.dismissDialog();

            if (event.hasError)
            {
                L.logError(event.error);
                Toast.makeText(activity, event.error, Toast.LENGTH_LONG).show();
            }
        } else if (event.code == 2)
        {
            // fertig...
            Toast.makeText(activity, R.string.import_finished, Toast.LENGTH_LONG).show();
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
        }
        return true;
    }

    final static void runImportStep(FragmentActivity activity, ImportService.ImportEvent event)
    {
        performImportStep(activity, event);
    }

    /**
     * Reads the three files in the order they were written and restores the data. On any exception
     * it resets the cached phone contacts and friends and posts an ImportEvent(1) carrying the
     * message. The return value is always true.
     */
    private static boolean performImportStep(FragmentActivity activity, ImportService.ImportEvent event)
    {
        // schritt 1
        L.logDebug("Import Schritt 1 wird abgeschlossen...");

        String errorContacts = null;
        try
        {
            InputStream file = new FileInputStream(contactsFile);
            InputStream buffer = new BufferedInputStream(file);
            ObjectInput input = new ObjectInputStream(buffer);
            // Unchecked cast: the file is expected to hold the List<LoadedPhoneContact> written by
            // exportData.
            List<LoadedPhoneContact> recoveredContacts = (List<LoadedPhoneContact>) input.readObject();
            input.close();
            buffer.close();
            file.close();

            file = new FileInputStream(dbFriendRowsFile);
            buffer = new BufferedInputStream(file);
            input = new ObjectInputStream(buffer);
            List<DBFriend> recoveredDBFriends = ListUtils.convert((ArrayList<DBDataWrapper>) input.readObject(), BackupUtil::unwrapFriend);
            input.close();
            buffer.close();
            file.close();

            file = new FileInputStream(dbPhoneContactRowsFile);
            buffer = new BufferedInputStream(file);
            input = new ObjectInputStream(buffer);
            List<DBPhoneContact> recoveredDBPhoneContacts = ListUtils.convert((ArrayList<DBDataWrapper>) input.readObject(), BackupUtil::unwrapPhoneContact);
            input.close();
            buffer.close();
            file.close();

            // alle Daten sind eingeladen
            List<LoadedPhoneContact> contacts = RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(true);
            L.logDebug("contacts = %d", contacts.size());
            L.logDebug("recoveredContacts = %d", recoveredContacts.size());
            L.logDebug("recoveredDBFriends = %d", recoveredDBFriends.size());
            L.logDebug("recoveredDBPhoneContacts = %d", recoveredDBPhoneContacts.size());

            Comparator<LoadedPhoneContact> comparator = contactComparator();

            // Contacts that are comparator-equal within one list cannot be matched unambiguously.
            // Whole groups are therefore removed from both the current and the recovered list,
            // which leaves SearchUtil.find at most one candidate per recovered contact.
            ArrayList<ArrayList<LoadedPhoneContact>> duplicateContacts = findDuplicateGroups(comparator, contacts);
            ArrayList<ArrayList<LoadedPhoneContact>> duplicateRecoveredContacts = findDuplicateGroups(comparator, recoveredContacts);

            // Backwards iteration keeps the remaining indices valid while removing items.
            for (int i = contacts.size() - 1; i >= 0; i--)
            {
                if (isInDuplicateGroups(comparator, duplicateContacts, contacts.get(i)))
                {
                    contacts.remove(i);
                }
            }

            for (int i = recoveredContacts.size() - 1; i >= 0; i--)
            {
                if (isInDuplicateGroups(comparator, duplicateRecoveredContacts, recoveredContacts.get(i)))
                {
                    recoveredContacts.remove(i);
                }
            }

            L.logDebug("contacts (CLEANED) = %d", contacts.size());
            L.logDebug("recoveredContacts (CLEANED) = %d", recoveredContacts.size());
            IntHolder skippedAutoLinks = new IntHolder(0);

            // The friend table wipe and all re-inserts and contact updates run in one transaction,
            // committed only after the loop completes.
            MainApp.getDatabase().beginTransaction();

            // import db friends
            MainApp.getDatabase().deleteAll(DBFriend.class);
            // Maps each exported friend row id to the id read back after persisting. For example,
            // old id 7 stored as new row 1 gives the entry 7→1, which the contact loop uses to
            // rewrite links.
            Map<Long, Long> newFriendRowIds = new HashMap<>();
            for (int i = 0; i < recoveredDBFriends.size(); i++)
            {
                long oldFriendRowId = recoveredDBFriends.get(i).getRowId();
                // reset the row id so the friend gets stored as a new row
                recoveredDBFriends.get(i).setRowId(0);
                MainApp.getDatabase().persist(recoveredDBFriends.get(i));
                newFriendRowIds.put(oldFriendRowId, recoveredDBFriends.get(i).getRowId());
            }

            // import contacts
            for (int i = 0; i < recoveredContacts.size(); i++)
            {
                final LoadedPhoneContact recovered = recoveredContacts.get(i);
                LoadedPhoneContact match = null;
                if (recovered != null)
                {
                    match = SearchUtil.find(contacts, new IPredicate<LoadedPhoneContact>()
                    {
                        @Override
                        public boolean matches(LoadedPhoneContact contact)
                        {
                            return comparator.compare(contact, recovered) == 0;
                        }
                    });
                }
                // A recovered contact with no comparator-equal current contact counts as a skipped
                // auto-link. It is also skipped when it sat in a duplicate group and was removed
                // above.
                if (recovered == null || match == null)
                {
                    skippedAutoLinks.inc();
                } else
                {
                    // After this copy the match's database record carries the recovered values,
                    // which persist then writes over the current row.
                    DBManager.copyContactFields(match.getDbContact(), recovered.getDbContact());
                    // the recovered link holds the friend's row id of the exported database: point it at the friend's new row
                    Long oldFriendRowId = match.getDbContact().getFkLinkedFacebookContact();
                    if (oldFriendRowId != null)
                        match.getDbContact().setFkLinkedFacebookContact(newFriendRowIds.get(oldFriendRowId));
                    MainApp.getDatabase().persist(match.getDbContact());
                }
            }

            MainApp.getDatabase().setTransactionSuccessful();
            MainApp.getDatabase().endTransaction();

            buffer.close();
            buffer.close();
            buffer.close();

            input.close();
            input.close();
            input.close();

            // ergebnis ausgeben
            String message = MainApp.getInstance().getString(R.string.import_result_message,
                    String.valueOf(contacts.size()),
                    String.valueOf(recoveredContacts.size()),
                    recoveredContacts.size() - skippedAutoLinks.get(),
                    recoveredContacts.size());

            DialogInfo.create(R.string.import_finished, MainApp.getPrefs().darkTheme(), R.string.import_title, message, R.string.ok, null, null, false, null).show(activity);


            L.logDebug("skippedAutoLinks = %d", skippedAutoLinks.get());

            // Success is reported through the bus as code 1 without an error, which onImportEvent
            // uses to close the progress dialog.
            RxBus.get().send(new ImportService.ImportEvent(1));
            L.logDebug("Import Schritt 1 abgeschlossen");

            return true;
        } catch (ClassNotFoundException e)
        {
            errorContacts = e.getMessage();
            L.logException(e);
            RxManager.getInstance().resetPhoneContacts();
            RxManager.getInstance().resetFriends();
        } catch (IOException e)
        {
            errorContacts = e.getMessage();
            L.logException(e);
            RxManager.getInstance().resetPhoneContacts();
            RxManager.getInstance().resetFriends();
        } catch (Exception e)
        {
            errorContacts = e.getMessage();
            L.logException(e);
            RxManager.getInstance().resetPhoneContacts();
            RxManager.getInstance().resetFriends();
        }

        L.logDebug("Import Schritt 1 fehlgeschlagen: %s", errorContacts);
        RxBus.get().send(new ImportService.ImportEvent(1, errorContacts));
        return true;
    }

    final static DBFriend unwrapFriend(DBDataWrapper w)
    {
        return w.toFriend();
    }

    final static DBPhoneContact unwrapPhoneContact(DBDataWrapper w)
    {
        return w.toPhoneContact();
    }

    /**
     * Returns every set of two or more items that the comparator treats as equal. For example, [A,
     * B, A'] with A equal to A' gives one unique set {A, B}; because 3 differs from 2, the groups
     * are built and only [A, A'] has more than one member. When sizes match, the loops are skipped
     * and the result is empty.
     */
    private static <T> ArrayList<ArrayList<T>> findDuplicateGroups(Comparator<T> comparator, List<T> items)
    {
        SortedSet<T> uniqueItems = new TreeSet<>(comparator);
        uniqueItems.addAll(items);

        ArrayList<ArrayList<T>> duplicateGroups = new ArrayList<>();
        if (items.size() != uniqueItems.size())
        {
            for (T group : uniqueItems)
            {
                ArrayList<T> duplicates = new ArrayList<>();
                for (int i = 0; i < items.size(); i++)
                {
                    if (comparator.compare(group, items.get(i)) == 0)
                    {
                        duplicates.add(items.get(i));
                    }
                }
                if (duplicates.size() > 1)
                {
                    duplicateGroups.add(duplicates);
                }
            }
        }
        return duplicateGroups;
    }

    /**
     * Linear search by comparator equality, not identity, so any contact equal to a group member
     * counts as inside the group.
     */
    private static boolean isInDuplicateGroups(Comparator<LoadedPhoneContact> comparator, ArrayList<ArrayList<LoadedPhoneContact>> groups, LoadedPhoneContact contact)
    {
        for (int i = 0; i < groups.size(); i++)
        {
            for (int j = 0; j < groups.get(i).size(); j++)
            {
                if (comparator.compare(contact, groups.get(i).get(j)) == 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Joins normalized numbers with ";", e.g. "123;456". An empty list gives an empty key.
     */
    private static String phoneNumbersKey(List<PhoneNumber> numbers)
    {
        StringBuilder builder = new StringBuilder();
        String sep = "";
        for (PhoneNumber number : numbers)
        {
            builder.append(sep);
            builder.append(number.getNormalizedNumber(true));
            sep = ";";
        }
        return builder.toString();
    }

    /**
     * Orders contacts by number count, then by their joined normalized numbers, then by name, with
     * null numbers and null names treated as "". Two contacts are equal only if all three match,
     * so the same name with different numbers stays distinct.
     */
    private static Comparator<LoadedPhoneContact> contactComparator()
    {
        Comparator<PhoneNumber> numberComparator = new Comparator<PhoneNumber>()
        {
            public int compare(PhoneNumber n1, PhoneNumber n2)
            {
                String nn1 = n1.getNormalizedNumber(true);
                String nn2 = n2.getNormalizedNumber(true);
                if (nn1 == null)
                    nn1 = "";
                if (nn2 == null)
                    nn2 = "";
                return nn1.compareTo(nn2);
            }
        };

        return new Comparator<LoadedPhoneContact>()
        {
            public int compare(LoadedPhoneContact contact1, LoadedPhoneContact contact2)
            {
                List<PhoneNumber> numbers1 = contact1.getNumbers();
                List<PhoneNumber> numbers2 = contact2.getNumbers();

                // Sorting the lists returned by getNumbers in place makes the key independent of
                // the original order, so [456, 123] and [123, 456] compare equal, but it also
                // reorders those lists as a side effect.
                Collections.sort(numbers1, numberComparator);
                Collections.sort(numbers2, numberComparator);
                // The count is compared first, so a contact with 2 numbers always sorts before one
                // with 3, whatever the numbers are.
                int i = Integer.valueOf(numbers1.size()).compareTo(numbers2.size());
                if (i != 0)
                {
                    return i;
                }
                String key1 = phoneNumbersKey(numbers1);
                String key2 = phoneNumbersKey(numbers2);

                i = key1.compareTo(key2);
                if (i != 0)
                {
                    return i;
                } else
                {
                    String name1 = contact1.getName();
                    String name2 = contact2.getName();
                    if (name1 == null)
                        name1 = "";
                    if (name2 == null)
                        name2 = "";
                    i = name1.compareTo(name2);

                    return i;
                }
            }
        };
    }
}
