/*
 * Imports Facebook contacts from the contacts database of the Facebook or Messenger app, which
 * needs root access, and reports the counts as an ImportFriendsJobEvent. runJob checks for root
 * and picks the installed package. It builds a list of candidate database paths and hands them,
 * with the two counter fields, to FacebookUtil.importContactsFromRootDb. It then posts the result
 * whichever branch was taken. onJobCancelled posts the same kind of event with the error text, so
 * listeners get a result event on both success and cancellation.
 */
package com.michaelflisar.cosy.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.Params;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.BaseDef;
import com.michaelflisar.cosy.events.ImportFriendsJobEvent;
import com.michaelflisar.cosy.networks.fb.FacebookUtil;
import com.michaelflisar.cosy.utils.RootUtils;
import com.michaelflisar.cosy.utils.Utils;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmy.holders.IntHolder;
import com.michaelflisar.swissarmylegacy.jobs.BaseJob;
import com.michaelflisar.swissarmylegacy.jobs.JobManager;
import com.stericson.RootTools.RootTools;

import java.util.ArrayList;

public class ImportRootFacebookJob extends BaseJob {

    public static final String jobTag = ImportRootFacebookJob.class.getName();

    ////////////////
    // member variables
    ////////////////

    private IntHolder mAlreadyExist = new IntHolder(0);
    /**
     * Both counters start at zero and are passed as holders so the import call can change them;
     * without root or a Facebook app they stay at 0, and the event reports 0 added and 0 already
     * existing.
     */
    private IntHolder mAdded = new IntHolder(0);

    
    ////////////////
    // Constructor
    ////////////////

    public ImportRootFacebookJob() {
        // Priority 1, with the class-name tag that every instance of this job shares.
        super(new Params(1), jobTag);
    }

    @Override
    protected void runJob() {

        if (RootTools.isAccessGiven())
        {
            // 1. check if facebook app is installed
            boolean isFacebook = RootUtils.isPackageInstalled("com.facebook.katana");
            boolean isMessanger = RootUtils.isPackageInstalled("com.facebook.orca");

            if (isFacebook || isMessanger)
            {
                // Facebook (katana) wins when both apps are installed; Messenger (orca) is used
                // only when Facebook is missing.
                String packageName = isFacebook ? "com.facebook.katana" : "com.facebook.orca";

                ArrayList<String> possiblePaths = new ArrayList<>();

                // This first candidate always comes from the katana package context; if creating
                // that context throws, the exception is logged and the candidate is skipped,
                // leaving the two derived paths.
                try {
                    Context c = MainApp.getInstance().createPackageContext("com.facebook.katana", Context.CONTEXT_IGNORE_SECURITY);
                    String contactDB = Utils.getDatabaseDirectory(c) + "/contacts_db2";
                    possiblePaths.add(contactDB);
                }
                catch (Exception e) {
                    L.logException(e);
                }

                possiblePaths.add("/data/data/" + packageName + "/databases/contacts_db2");
                // Derives the target's database directory from this app's own by swapping the
                // package name; for example, /data/user/0/<own package>/databases becomes
                // /data/user/0/com.facebook.orca/databases when Messenger was picked.
                possiblePaths.add(Utils.getDatabaseDirectory(MainApp.getInstance()).replace(MainApp.getInstance().getPackageName(), packageName) + "/contacts_db2");

                L.logDebug("Paths: %s", possiblePaths);
                // The candidate paths are passed in the order they were added.
                FacebookUtil.importContactsFromRootDb(possiblePaths, BaseDef.rootMethod, mAdded, mAlreadyExist);
            }
            else
            {
                L.logDebug("KEINE FB App gefunden!");
            }
        }
        else
        {
            L.logDebug("KEIN root!");
        }

        // Reached in all three branches, so a result event is posted even when root or the
        // Facebook app is missing.
        L.logDebug("Import von Facebook App: mAdded = %d | mAlreadyExist = %d", mAdded.get(), mAlreadyExist.get());

        String title = MainApp.getInstance().getString(R.string.import_contacts_title);
        String msg = MainApp.getInstance().getString(R.string.import_contacts_result, mAdded.get(), mAlreadyExist.get());

        JobManager.postEvent(this, new ImportFriendsJobEvent(title, msg, mAdded.get(), mAlreadyExist.get()), false);
    }

    @Override
    protected void onJobCancelled(int cancelReason, Throwable throwable) {

        String title = MainApp.getInstance().getString(R.string.import_contacts_title);
        // Falls back to the unknown_error string when no throwable is given; the counts show
        // whatever was imported before the cancellation.
        String msg = MainApp.getInstance().getString(R.string.import_contacts_result_with_exception, throwable != null ? throwable.getMessage() : MainApp.getInstance().getString(R.string.unknown_error), mAdded.get(), mAlreadyExist.get());

        if (throwable != null) {
            L.logException(throwable);
        }
        L.logError("CancelReason: %d", cancelReason);
        JobManager.postEvent(this, new ImportFriendsJobEvent(title, msg, mAdded.get(), mAlreadyExist.get()), false);
    }
}
