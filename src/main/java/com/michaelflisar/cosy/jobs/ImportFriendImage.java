/*
 * Background job that runs NetworkManager.importFriendImage for one friend and then posts an empty
 * ImportFriendImageEvent. onJobCancelled posts the same empty event, so a listener learns that the
 * job ended but not whether the image was imported.
 */
package com.michaelflisar.cosy.jobs;

import com.birbit.android.jobqueue.Params;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.events.ImportFriendImageEvent;
import com.michaelflisar.cosy.networks.NetworkManager;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmylegacy.jobs.BaseJob;
import com.michaelflisar.swissarmylegacy.jobs.JobManager;

public class ImportFriendImage extends BaseJob
{
    public static final String JOB_TAG = ImportFriendImage.class.getName();

    private LoadedFriend mFriend;

    public ImportFriendImage(LoadedFriend friend)
    {
        super(new Params(1), JOB_TAG);
        mFriend = friend;
    }

    @Override
    protected void runJob()
    {
        // import the facebook friend image
        NetworkManager.importFriendImage(null, mFriend, true);

        JobManager.postEvent(this, new ImportFriendImageEvent(), false);
    }

    @Override
    protected void onJobCancelled(int reason, Throwable ex)
    {
        // Job cancelled or after all retries failed
        if (ex != null)
            L.logException(ex);
        L.logError("CancelReason: %d", reason);
        JobManager.postEvent(this, new ImportFriendImageEvent(), false);
    }
}
