// Stand-in for the maker's foregroundservice library (not served by any registry): BaseService is a
// service that runs in the foreground with a notification (built in h(), kept in the builder j that
// subclasses edit), does the work of each start intent (b(Intent)) one after the other on a worker
// thread, and stops itself when all work is done, optionally leaving a finish notification.
package com.michaelflisar.foregroundservice;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseService extends Service {

    /**
     * The notification builder; set up by h() and edited by subclasses.
     */
    protected NotificationCompat.Builder j = null;

    private final String name;
    private final String channelId;
    private final int notificationId;
    private final int smallIcon;
    private final int largeIcon;
    private final int titleRes;

    private volatile boolean showFinishNotification = false;
    private Handler mainHandler = null;
    private ExecutorService worker = null;
    // the fields below are only used on the main thread
    private int openIntents = 0;
    private int failureCount = 0;
    private boolean foreground = false;
    private boolean stopped = false;

    public BaseService(String name, String channelId, int notificationId, int smallIcon, int largeIcon, int titleRes) {
        this.name = name;
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.titleRes = titleRes;
    }

    // ---------------------------------------------
    // Hooks
    // ---------------------------------------------

    /**
     * Called on create, on the main thread.
     */
    public abstract void e();

    /**
     * Called on destroy, on the main thread.
     */
    public abstract void f();

    /**
     * The work for one start intent, run on the worker thread; intents are worked one at a time.
     */
    protected abstract void b(Intent intent);

    /**
     * Called on the main thread once the work of every start intent is done.
     */
    protected void g() {
    }

    /**
     * Builds the foreground notification into j; subclasses call super.h() first and then edit j.
     */
    protected void h() {
        j = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(getString(titleRes))
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        Bitmap large = BitmapFactory.decodeResource(getResources(), largeIcon);
        if (large != null)
            j.setLargeIcon(large);
    }

    /**
     * Shows the finish notification after the work is done (when enabled with b(true));
     * failureCount is the number of start intents whose work threw. Subclasses edit j first.
     */
    public void a(int failureCount) {
        finishNotification(true);
    }

    // ---------------------------------------------
    // API
    // ---------------------------------------------

    /**
     * Whether a(failureCount) shows a finish notification when the work is done; otherwise the
     * notification goes away with the service.
     */
    public void b(boolean showFinishNotification) {
        this.showFinishNotification = showFinishNotification;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return j;
    }

    /**
     * Shows the current state of j in the running notification (any thread).
     */
    public void updateNotification() {
        if (foreground && j != null)
            notificationManager().notify(notificationId, j.build());
    }

    /**
     * Leaves the foreground; with show, j is posted as the final notification that stays after the
     * service has stopped, otherwise the notification is removed.
     */
    public void finishNotification(boolean show) {
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        if (show && j != null)
            notificationManager().notify(notificationId, j.build());
    }

    /**
     * Stops the service: drops the start intents not worked yet, interrupts the running work.
     */
    public void stopSync() {
        if (stopped)
            return;
        stopped = true;
        worker.shutdownNow();
        stopSelf();
    }

    // ---------------------------------------------
    // Service
    // ---------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        worker = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, name));
        e();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (stopped)
            return START_NOT_STICKY;
        if (!foreground) {
            h();
            startForeground(notificationId, j.build());
            foreground = true;
        }
        openIntents++;
        worker.execute(() -> {
            boolean failed = false;
            try {
                b(intent);
            } catch (RuntimeException e) {
                failed = true;
                Log.e(name, "work failed", e);
            }
            final boolean workFailed = failed;
            mainHandler.post(() -> onWorkDone(workFailed));
        });
        return START_NOT_STICKY;
    }

    private void onWorkDone(boolean failed) {
        openIntents--;
        if (failed)
            failureCount++;
        if (openIntents > 0 || stopped)
            return;
        stopped = true;
        g();
        if (showFinishNotification)
            a(failureCount);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        stopped = true;
        f();
        worker.shutdownNow();
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
