/*
 * Applies a history image to a phone contact in the background through
 * HistoryImageManager.saveHistory and reports the outcome as a UseHistoryImageEvent. The
 * constructor stores the contact, the image and the flag. runJob passes them with a fresh
 * SimpleResult and posts that result's error message. onJobCancelled posts the same event type
 * carrying the throwable's message instead, so listeners handle both endings in one place.
 */
package com.michaelflisar.cosy.jobs;

import android.support.v4.provider.DocumentFile;

import com.birbit.android.jobqueue.Params;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.SimpleResult;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.history.HistoryImageManager;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmylegacy.jobs.BaseJob;
import com.michaelflisar.swissarmylegacy.jobs.JobManager;

public class UseHistoryImageJob extends BaseJob {

    /**
     * Result payload: message holds the error text from the run or the cancellation reason, while
     * the flag and contact are echoed back from the job.
     */
    public static class UseHistoryImageEvent
    {
        public String message;
        public DBPhoneContact contact;
        public boolean addImageToHistory;

        public UseHistoryImageEvent(boolean addImageToHistory, DBPhoneContact contact, String message) {
            this.addImageToHistory = addImageToHistory;
            this.contact = contact;
            this.message = message;
        }
    }

    ////////////////
    // constants
    ////////////////

    public static final String jobTag = UseHistoryImageJob.class.getName();

    ////////////////
    // member variables
    ////////////////

    private DBPhoneContact mContact;
    private DocumentFile mHistoryImage;
    private boolean mAddImageToHistory;

    ////////////////
    // constructor
    ////////////////

    public UseHistoryImageJob(DBPhoneContact contact, DocumentFile historyImage, boolean addImageToHistory)
    {
        // Adding the contact id gives each contact its own tag; for example, contact 42 yields
        // "<class name>|42", and jobs for the same contact share it.
        super(new Params(1), jobTag + "|" + contact.getId());
        mContact = contact;
        mHistoryImage = historyImage;
        mAddImageToHistory = addImageToHistory;
    }

    @Override
    protected void runJob()
    {
        SimpleResult result = new SimpleResult();
        // saveHistory records any failure in result, which is read on the next line.
        HistoryImageManager.saveHistory(result, mContact, mHistoryImage, mAddImageToHistory);
        JobManager.postEvent(this, new UseHistoryImageEvent(mAddImageToHistory, mContact, result.getErrorMessage()), false);
    }

    @Override
    protected void onJobCancelled(int cancelReason, Throwable throwable) {
        if (throwable != null) {
            L.logException(throwable);
        }
        L.logError("CancelReason: %d", cancelReason);
        JobManager.postEvent(this, new UseHistoryImageEvent(mAddImageToHistory, mContact, throwable != null ? throwable.getMessage() : MainApp.getInstance().getString(R.string.unknown_error)), false);
    }
}
