/*
 * Represents one phone contact as loaded for display: its stored DBPhoneContact row, an optional
 * display name, and lists of numbers and account types. IContact calls go to the row and fall back
 * to -1, null or false when there is no row. Java serialization writes the two lists through
 * default serialization and carries the row through a DBDataWrapper written after them. The
 * display name is transient and comes back null.
 */
package com.michaelflisar.cosy.classes;

import android.widget.ImageView;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.db.serialisable.DBDataWrapper;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.interfaces.IContact;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoadedPhoneContact implements IContact, Serializable {

    /**
     * Kept fixed so serialized instances still match this class after edits that leave the fields
     * compatible.
     */
    private static final long serialVersionUID = 6706261139182218494L;
    public transient String displayName;
    public transient DBPhoneContact dbContact;

    public List<PhoneNumber> mNumbers;
    public List<PhoneAccountType> mAccountTypes;

    public LoadedPhoneContact(DBPhoneContact dbContact) {
        this.dbContact = dbContact;
        this.displayName = null;
        mNumbers = new ArrayList<>();
        mAccountTypes = new ArrayList<>();
    }

    public void setDbContact(DBPhoneContact dbContact) { this.dbContact = dbContact; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public DBPhoneContact getDbContact() {
        return dbContact;
    }

    public List<PhoneNumber> getNumbers() {
        return mNumbers;
    }

    /**
     * Returns the same list as getNumbers, not a copy.
     */
    public List<PhoneNumber> getPhoneNumbers() { return mNumbers; }

    public List<PhoneAccountType> getAccountTypes() {
        return mAccountTypes;
    }

    public void addNumber(PhoneNumber number) {
        mNumbers.add(number);
    }

    public void addAccountType(PhoneAccountType accountType) {
        // contains uses equals, so an account type already present is not added twice; addNumber
        // has no such check and keeps duplicates.
        if (!mAccountTypes.contains(accountType))
            mAccountTypes.add(accountType);
    }

    /**
     * A missing row and a missing date both give 0.
     */
    public long getLastUpdateDate() { return dbContact != null && dbContact.getLastUpdateDate() != null ? dbContact.getLastUpdateDate() : 0; }
    public String getDisplayName() { return displayName; }

    @Override
    public boolean isPlaceholder() {
        return dbContact != null && dbContact.isPlaceholder();
    }

    @Override
    public long getId() {
        // -1 marks a contact without a stored row.
        if (dbContact == null)
            return -1;
        return dbContact.getId();
    }

    @Override
    public boolean hasImage() {
        return dbContact != null && dbContact.hasImage();
    }

    @Override
    public String getName() {
        if (dbContact == null)
            return null;
        return dbContact.getName();
    }

    @Override
    public String getSubtitle() {
        if (dbContact == null)
            return null;
        return dbContact.getSubtitle();
    }

    @Override
    public void loadImage(ImageView view, boolean roundCorners) {
        if (dbContact != null)
            dbContact.loadImage(view, roundCorners);
    }

    /**
     * True when the contact is linked to a friend. A contact just read from the phone is not its stored row yet (the
     * scan swaps that in later), so then the stored row of its raw contact tells.
     */
    public boolean isLinked() {
        if (dbContact == null)
            return false;
        if (dbContact.getFkLinkedFacebookContact() != null)
            return true;
        // A saved row is the stored row itself, so with no link on it the answer is false without
        // a database query.
        if (dbContact.isSaved())
            return false;
        // Looks up the stored row by raw id; with no stored row for that raw id, the contact
        // counts as unlinked.
        DBPhoneContact stored = MainApp.getDatabase().queryOne(DBPhoneContact.table, new DBPhoneContact(), DBPhoneContact.rawId.eq(dbContact.getRawId()));
        return stored != null && stored.getFkLinkedFacebookContact() != null;
    }

    // --------------------------------------------------------------------------------------
    // Serialize
    // --------------------------------------------------------------------------------------

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Default fields are written first and the wrapper second; readObject must read them in
        // this same order.
        out.defaultWriteObject();
        DBDataWrapper wrapper = new DBDataWrapper(dbContact);
        out.writeObject(wrapper);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        DBDataWrapper wrapper = (DBDataWrapper) in.readObject();
        // Rebuilds the row from the wrapper; displayName is not restored and stays null after
        // deserialization.
        dbContact = wrapper.toPhoneContact();
    }
}
