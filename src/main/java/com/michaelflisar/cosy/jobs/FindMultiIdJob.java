/*
 * Background job that walks a friends list, downloads each friend's profile page and parses the
 * Facebook id from it. Each friend is sorted into new, already known, or no id found. New ids are
 * stored through DBManager.createFriend and collected in mNewFriends, and known ids get their
 * stored profile URL updated. Progress goes out through RxBus after each friend, and a final event
 * is posted through JobManager when the loop ends, whether it ran through or stopped on a block.
 * The counters live in fields so that onJobCancelled can report the partial totals.
 */
package com.michaelflisar.cosy.jobs;

import com.birbit.android.jobqueue.Params;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.internet.OkHttpUtil;
import com.michaelflisar.cosy.networks.fb.FacebookFriendsListData;
import com.michaelflisar.cosy.networks.fb.FacebookUtil;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.swissarmylegacy.jobs.BaseJob;
import com.michaelflisar.swissarmylegacy.jobs.JobManager;

import java.io.IOException;
import java.util.ArrayList;

public class FindMultiIdJob extends BaseJob
{
    public static final String JOB_TAG = FindMultiIdJob.class.getName();

    /**
     * Serves both live progress and the final result: finished marks the last event, cancelled
     * marks the one sent from onJobCancelled, and withErrorMessage adds the error text on that
     * path.
     */
    public static class FindMultiIdJobEvent
    {
        public int progress;
        public boolean finished;
        public boolean cancelled;
        public boolean hasError;
        public String errorMessage;

        public int noIdCount = 0;
        public int alreadyKnownCount = 0;
        /**
         * Every event receives the job's own list instance, so a listener holding an earlier event
         * sees the list keep growing.
         */
        public ArrayList<DBFriend> newFriends;

        public FindMultiIdJobEvent(int progress, boolean finished, boolean cancelled, int noIdCount, int alreadyKnownCount, ArrayList<DBFriend> newFriends)
        {
            this.progress = progress;
            this.cancelled = cancelled;
            this.finished = finished;
            this.noIdCount = noIdCount;
            this.alreadyKnownCount = alreadyKnownCount;
            this.newFriends = newFriends;
            this.hasError = false;
        }

        /**
         * Returns this so the call can be chained onto the constructor.
         */
        public FindMultiIdJobEvent withErrorMessage(String error)
        {
            this.hasError = true;
            this.errorMessage = error;
            return this;
        }
    }

    private FacebookFriendsListData mFriendsData;
    /**
     * Set when parsing reports a blocked user; the loop then stops at that friend.
     */
    private boolean mBlocked = false;

    /**
     * The loop index is kept as a field so both the final event and onJobCancelled report how far
     * the walk got. After a full run it equals the friend count; after a block it is the blocked
     * friend's index.
     */
    private int mProgress = 0;

    private int mNoId = 0;
    private int mAlreadyKnown = 0;
    private ArrayList<DBFriend> mNewFriends = new ArrayList<>();

    public FindMultiIdJob(FacebookFriendsListData friendsData)
    {
        super(new Params(1), JOB_TAG);
        mFriendsData = friendsData;
    }

    @Override
    protected void runJob() throws IOException, InterruptedException
    {
        int friendCount = mFriendsData.getFriendCount();
        int periodSeconds = MainApp.getPrefs().openFriendsPagePause();
        int period = MainApp.getPrefs().openFriendsPagePauseFrequency();

        for (mProgress = 0; mProgress < friendCount; mProgress++)
        {
            // Cancellation is checked once per friend, and returning here sends no final event
            // from runJob.
            if (isJobCancelled())
                return;

            // give user rest time...
            if (periodSeconds > 0 & (mProgress + 1) % period == 0)
                Thread.sleep(periodSeconds * 1000);

            // get data
            String profileUrl = mFriendsData.getFriend(mProgress).getProfileUrl();
            // An IOException here leaves runJob at once; the counts reached so far stay in the
            // fields.
            String response = OkHttpUtil.downloadString(profileUrl);
            FacebookUtil.IdData idData = FacebookUtil.parseFriendId(response == null ? null : new StringBuilder(response));

            // handle data
            if (idData.isBlocked())
            {
                mBlocked = true;
                L.logError("Freund-ID konnte nicht gefunden werden, weil User blockiert ist: %s | %s - aktueller Progress: %d", idData.getErrorMessage(), mFriendsData.getFriend(mProgress).getName(), mProgress);
                // Leaves the loop without counting this friend, and the normal final event below
                // is still posted.
                break;
            }
            else if (idData.getErrorMessage() != null)
            {
                L.logError("Freund-ID konnte nicht gefunden werden: %s | %s", idData.getErrorMessage(), mFriendsData.getFriend(mProgress).getName());
                mNoId++;
            }
            else if (DBManager.friendExists(idData.getFriendId()))
            {
                L.logIf(MainApp.getPrefs().advancedDebugging()).logDebug("Freund-ID ist bereits bekannt: %s | %s", idData.getFriendId(), mFriendsData.getFriend(mProgress).getName());
                mAlreadyKnown++;

                // update the profile url of the known friend
                DBFriend f = MainApp.getDatabase().queryOne(DBFriend.table, new DBFriend(), DBFriend.facebookId.eq(idData.getFriendId()));
                f.setFacebookProfileUrl(profileUrl);
                MainApp.getDatabase().persist(f);
            }
            else
            {
                L.logIf(MainApp.getPrefs().advancedDebugging()).logDebug("Freund-ID erfolgreich gefunden: %s | %s", idData.getFriendId(), mFriendsData.getFriend(mProgress).getName());


                // The new friend is stored with the downloaded profile URL and the name from the
                // friends list.
                DBFriend friend = DBManager.createFriend(idData.getFriendId(), profileUrl, null, mFriendsData.getFriend(mProgress).getName(), true);
                mNewFriends.add(friend);
            }

            // broadcast live progress
            RxBus.get().send(new FindMultiIdJobEvent(mProgress, false, false, mNoId, mAlreadyKnown, mNewFriends));
        }

        // Broadcast Job ended - with Success ;-)
        JobManager.postEvent(this, new FindMultiIdJobEvent(mProgress, true, false, mNoId, mAlreadyKnown, mNewFriends), false);
    }

    @Override
    protected void onJobCancelled(int reason, Throwable ex)
    {
        // Job cancelled or after all retries failed
        if (ex != null)
            L.logException(ex);
        L.logError("CancelReason: %d", reason);
        // Both finished and cancelled are true here and the error text is attached, so a listener
        // can tell this from a normal end, where cancelled is false.
        FindMultiIdJobEvent e = new FindMultiIdJobEvent(mProgress, true, true, mNoId, mAlreadyKnown, mNewFriends).withErrorMessage(ex != null ? ex.getMessage() : MainApp.getInstance().getString(R.string.unknown_error));
        JobManager.postEvent(this, e, false);
    }
}
