/*
 * Background job that resolves a single Facebook profile URL to contact data and posts it,
 * together with the URL, as a FindIdJobEvent. In OwnWithOkHttp mode it downloads the page itself
 * and parses the friend id out of the HTML; every other mode hands the URL to
 * FacebookUtil.resolveContact. Parse failures and IO errors post an event whose data carries the
 * error message, and onJobCancelled does the same.
 */
package com.michaelflisar.cosy.jobs;

import com.birbit.android.jobqueue.Params;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.enums.FindIdMode;
import com.michaelflisar.cosy.internet.OkHttpUtil;
import com.michaelflisar.cosy.networks.fb.FacebookContactData;
import com.michaelflisar.cosy.networks.fb.FacebookUtil;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmylegacy.jobs.BaseJob;
import com.michaelflisar.swissarmylegacy.jobs.JobManager;

import java.io.IOException;

public class FindIdJob extends BaseJob
{
    public static class FindIdJobEvent
    {
        public String url;
        public FacebookContactData data;

        public FindIdJobEvent(String url, FacebookContactData data)
        {
            this.url = url;
            this.data = data;
        }
    }

    public static final String JOB_TAG = FindIdJob.class.getName();

    private FindIdMode mMode;
    private String mUrl;

    public FindIdJob(FindIdMode mode, String url)
    {
        // The tag includes the mode ordinal and the URL, so jobs for different URLs or modes get
        // distinct tags; mode ordinal 0 with URL u gives the class name + "|0|u".
        super(new Params(1), JOB_TAG + "|" + mode.ordinal() + "|" + url);
        mMode = mode;
        mUrl = url;
    }

    @Override
    protected void runJob()
    {
        FacebookContactData data = null;
        if (mMode == FindIdMode.OwnWithOkHttp)
        {
            try
            {
                String response = OkHttpUtil.downloadString(mUrl);
                // A null page is passed on as null rather than as an empty builder. Success is
                // recognised by getErrorMessage returning null.
                FacebookUtil.IdData idData = FacebookUtil.parseFriendId(response == null ? null : new StringBuilder(response));
                if (idData.getErrorMessage() == null)
                    data = new FacebookContactData(idData.getFriendId(), null, mUrl);
                else
                {
                    L.logError("Friend ID could not be found: %s", idData.getErrorMessage());
                    // Parse failures and download failures both use the two-argument error form of
                    // FacebookContactData, so a listener handles them the same way.
                    data = new FacebookContactData(idData.getErrorMessage(), mUrl);
                }
            } catch (IOException e)
            {
                L.logException(e);
                data = new FacebookContactData(e.getMessage(), mUrl);
            }
        }
        else
        {
            data = FacebookUtil.resolveContact(mUrl, true);
        }
        JobManager.postEvent(this, new FindIdJobEvent(mUrl, data), false);
    }

    @Override
    protected void onJobCancelled(int reason, Throwable ex)
    {
        // Job cancelled or after all retries failed
        if (ex != null)
            L.logException(ex);
        L.logError("CancelReason: %d", reason);
        // The event keeps the job's URL so a listener can match the failure to its request.
        JobManager.postEvent(this, new FindIdJobEvent(mUrl, new FacebookContactData(ex != null ? ex.getMessage() : MainApp.getInstance().getString(R.string.unknown_error), mUrl)), false);
    }
}
