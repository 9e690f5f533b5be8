// Stand-in for the maker's swissarmylegacy library (not served by any registry): JobManager runs
// BaseJobs on birbit's priority job queue (created on first use), cancels them by tag, and posts
// job result events through the bus hook (IBusSetup) that the app's setup hands in.
package com.michaelflisar.swissarmylegacy.jobs;

import android.content.Context;

import com.birbit.android.jobqueue.TagConstraint;
import com.birbit.android.jobqueue.config.Configuration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class JobManager {

    /**
     * Where job result events go (e.g. the app's event bus).
     */
    public interface IBusSetup {
        void post(Object event);
    }

    private static Context appContext = null;
    private static IBusSetup busSetup = null;
    private static com.birbit.android.jobqueue.JobManager queue = null;
    // cancelJobs and addJob block, so replacing starts run here, off the main thread, in order.
    private static final ExecutorService STARTER = Executors.newSingleThreadExecutor(JobManager::daemonThread);

    private JobManager() {
    }

    public static synchronized void init(Context context, IBusSetup bus) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        busSetup = bus;
    }

    private static synchronized com.birbit.android.jobqueue.JobManager queue() {
        if (queue == null) {
            if (appContext == null)
                throw new IllegalStateException("JobManager is not set up: the Application must extend BaseAppLegacy");
            queue = new com.birbit.android.jobqueue.JobManager(new Configuration.Builder(appContext)
                    .threadFactory(JobManager::daemonThread)
                    .build());
        }
        return queue;
    }

    private static Thread daemonThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "JobManager");
        thread.setDaemon(true);
        return thread;
    }

    static void add(BaseJob job, boolean replace) {
        final com.birbit.android.jobqueue.JobManager q = queue();
        if (!replace) {
            q.addJobInBackground(job);
            return;
        }
        STARTER.execute(() -> {
            q.cancelJobs(TagConstraint.ANY, job.getTag());
            q.addJobInBackground(job);
        });
    }

    /**
     * Posts a job's result event through the bus hook; with onlyIfNotCancelled, a cancelled job's
     * event is dropped.
     */
    public static void postEvent(BaseJob job, Object event, boolean onlyIfNotCancelled) {
        if (onlyIfNotCancelled && job.isJobCancelled())
            return;
        IBusSetup bus;
        synchronized (JobManager.class) {
            bus = busSetup;
        }
        if (bus == null)
            throw new IllegalStateException("JobManager is not set up: no bus to post the job event to");
        bus.post(event);
    }

    /**
     * Cancels the queued and running jobs that carry the tag; inBackground returns at once,
     * otherwise the call waits for the cancel (not allowed on the main thread).
     */
    public static void cancelJobs(String tag, boolean inBackground) {
        com.birbit.android.jobqueue.JobManager q = queue();
        if (inBackground)
            q.cancelJobsInBackground(null, TagConstraint.ANY, tag);
        else
            q.cancelJobs(TagConstraint.ANY, tag);
    }
}
