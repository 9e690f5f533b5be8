/*
 * Result record for one sync run, changed as the run goes. The run sets the total, increments the
 * step counters and adds errors for single contacts, or sets one error message when it stops
 * early. Afterwards, readers query the counts and hasErrors. Every counter starts at 0 and only
 * goes up, and nothing checks it against totalCount. There is no reset, so each run needs a new
 * instance.
 */
package com.michaelflisar.cosy.services.helper;

import com.michaelflisar.cosy.db.tables.DBPhoneContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Counters and errors of one UpdateService run, read by AutoSyncManager for the progress texts,
 * the statistics and the result notification. The counters only count; what each one stands for
 * is decided by AutoSyncManager.
 */
public class AutoSyncData
{
    /**
     * A contact whose check or update failed, with the error text.
     */
    public static class ContactErrorData
    {
        /**
         * The contact that the message belongs to.
         */
        private DBPhoneContact contact;
        private String message;

        public ContactErrorData(DBPhoneContact contact, String message)
        {
            this.contact = contact;
            this.message = message;
        }

        public DBPhoneContact getContact()
        {
            return contact;
        }

        public String getMessage()
        {
            return message;
        }
    }

    // error that stopped the run before any contact was handled (precondition not met)
    private String errorMessage = null;
    /**
     * Errors are kept in the order they were added. Repeated errors for the same contact are all
     * kept, one entry per call.
     */
    private List<ContactErrorData> contactErrors = new ArrayList<>();

    /**
     * Set once, separately from the counters; nothing stops handledCount from going above it.
     */
    private int totalCount = 0;
    private int handledCount = 0;
    private int checkedCount = 0;
    private int writtenCount = 0;
    private int preparedCount = 0;

    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * A later call overwrites an earlier message, and setting null clears it as far as hasErrors
     * is concerned.
     */
    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public void addContactError(DBPhoneContact contact, String message)
    {
        contactErrors.add(new ContactErrorData(contact, message));
    }

    public List<ContactErrorData> getContactErrors()
    {
        // Returns the live list, not a copy, so a caller that adds to it changes what hasErrors
        // reports.
        return contactErrors;
    }

    /**
     * True if the run stopped on an error or any contact failed.
     */
    public boolean hasErrors()
    {
        // Example: a null errorMessage with two contact errors gives true; a null message with an
        // empty list gives false.
        return errorMessage != null || contactErrors.size() > 0;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public int getHandledCount()
    {
        return handledCount;
    }

    public void incrementHandledCount()
    {
        handledCount++;
    }

    public int getCheckedCount()
    {
        return checkedCount;
    }

    public void incrementCheckedCount()
    {
        checkedCount++;
    }

    public int getWrittenCount()
    {
        return writtenCount;
    }

    public void incrementWrittenCount()
    {
        writtenCount++;
    }

    public int getPreparedCount()
    {
        return preparedCount;
    }

    public void incrementPreparedCount()
    {
        preparedCount++;
    }
}
