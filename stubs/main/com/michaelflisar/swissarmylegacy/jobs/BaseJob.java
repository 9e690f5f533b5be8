// Stand-in for the maker's swissarmylegacy library (not served by any registry): BaseJob is a job
// on birbit's job queue with a tag: runJob() is its work, run on a worker thread;
// onJobCancelled(reason, throwable) is called when it is cancelled (also when its work stops early
// after seeing isJobCancelled()) or its work threw (it is not retried); start() queues it.
package com.michaelflisar.swissarmylegacy.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

public abstract class BaseJob extends Job {

    private final String tag;

    protected BaseJob(int priority, String tag) {
        this(new Params(priority), tag);
    }

    protected BaseJob(Params params, String tag) {
        super(params.addTags(tag));
        this.tag = tag;
    }

    /**
     * The job's work, run on a job queue worker thread.
     */
    protected abstract void runJob() throws Throwable;

    /**
     * Called when the job was cancelled (e.g. by tag) or its work threw; the reason is one of
     * birbit's CancelReason values.
     */
    protected abstract void onJobCancelled(int cancelReason, Throwable throwable);

    /**
     * Whether the job has been cancelled; long work checks this to stop early.
     */
    public final boolean isJobCancelled() {
        return isCancelled();
    }

    /**
     * Queues the job; with replace, the jobs that carry the same tag are cancelled first.
     */
    public void start(boolean replace) {
        JobManager.add(this, replace);
    }

    final String getTag() {
        return tag;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        runJob();
        // the job queue counts a cancelled job whose run returned normally as done; failing it
        // here makes the queue report it as cancelled (with the cancel hook)
        if (isCancelled())
            throw new StoppedAfterCancel();
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        onJobCancelled(cancelReason, throwable instanceof StoppedAfterCancel ? null : throwable);
    }

    private static final class StoppedAfterCancel extends RuntimeException {
        StoppedAfterCancel() {
            super("job stopped after it was cancelled");
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
