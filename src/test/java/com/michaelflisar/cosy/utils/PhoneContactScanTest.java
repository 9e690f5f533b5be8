/*
 * Loads contacts from a provider filled from CONTACTS and checks the phoneContact rows and the
 * dashboard count. It then deletes one contact in the provider and hides the "Phone" account. The
 * table keeps hidden contacts, but the count and the list show only the contacts of visible
 * accounts plus those linked to a friend. Dora is linked before the account is hidden, so she
 * stays shown, while Clara, in the same account, does not.
 */
package com.michaelflisar.cosy.utils;

import android.content.ContentUris;
import android.provider.ContactsContract;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Job 4: the contacts in the provider become phoneContact rows and the dashboard's count; a contact deleted from the
// provider leaves the database on the next load; a hidden account's unlinked contacts are dropped, its linked ones stay.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneContactScanTest {

    /**
     * Blocks are split by blank lines: two contacts in a Google account, two in the local "Phone"
     * account, and a profile card marked "me".
     */
    static final String CONTACTS = "name: Anna Berger\naccount: com.google | alex@gmail.com\nphone: +49 170 1111111\n\n"
            + "name: Ben Carter\naccount: com.google | alex@gmail.com\n\n"
            + "name: Clara Dietrich\naccount: com.android.localcontacts | Phone\nphone: 030 4444444\n\n"
            + "name: Dora Engel\naccount: com.android.localcontacts | Phone\n\n"
            + "name: Alex Tester\nme: yes\n";

    private static List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (DBPhoneContact c : MainApp.getDatabase().queryList(DBPhoneContact.table, new DBPhoneContact(), null))
            names.add(c.getName());
        // sort(null) uses the strings' natural order, so the comparison with the expected lists
        // does not depend on query order.
        names.sort(null);
        return names;
    }

    @Test
    public void contactsAreMirroredDeletedOnesDroppedAndHiddenAccountsFiltered() throws Exception {
        // Made before start so there is a friend to link Dora to.
        DBManager.createFriend("100004", null, null, "Dora Engel", true);
        try (AppRun run = AppRun.withContacts(CONTACTS).start()) {
            run.tap("Non-personalised ads");
            assertEquals(Arrays.asList("Alex Tester", "Anna Berger", "Ben Carter", "Clara Dietrich", "Dora Engel"), storedNames());
            assertEquals("4", run.textBefore("Contacts"));   // "me" is the profile card, not a contact

            run.tap("Contacts").tap("Dora Engel", R.id.btLink).tap("Dora Engel");
            run.activity().onBackPressed();
            // The raw id is taken from the table and used to delete that raw contact from the
            // provider, as if the user had deleted it.
            long ben = MainApp.getDatabase().queryOne(DBPhoneContact.table, new DBPhoneContact(), DBPhoneContact.name.eq("Ben Carter")).getRawId();
            RuntimeEnvironment.getApplication().getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, ben), null, null);

            // hiding the "Phone" account reloads the contacts
            run.settle().openDrawer().tap("Settings").tap("0 accounts hidden").tap("Phone").tap("OK");
            run.activity().onBackPressed();
            run.settle();
            // Ben is gone after the reload; Clara stays in the table even though her account is
            // hidden.
            assertEquals(Arrays.asList("Alex Tester", "Anna Berger", "Clara Dietrich", "Dora Engel"), storedNames());
            // 2 counts Anna and the linked Dora; Ben was deleted, Clara is hidden and unlinked,
            // and Alex is the profile.
            assertEquals("2", run.textBefore("Contacts"));
            run.tap("Contacts");
            assertTrue(run.texts().containsAll(Arrays.asList("2 of 2 shown", "Anna Berger", "Dora Engel")));
            assertFalse(run.texts().contains("Clara Dietrich"));
        }
    }
}
