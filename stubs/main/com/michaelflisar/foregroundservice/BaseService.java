// Stand-in for the maker's foregroundservice library (not served by any registry): BaseService is a
// service that runs in the foreground with a notification (built in setupNotification(), kept in
// the builder notificationBuilder that subclasses edit), does the work of each start intent
// (onHandleIntent(Intent)) one after the other on a worker thread, and stops itself when all work
// is done, optionally leaving a finish notification.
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
     * The notification builder; set up by setupNotification() and edited by subclasses.
     */
    protected NotificationCompat.Builder notificationBuilder = null;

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
    public abstract void onCreateService();

    /**
     * Called on destroy, on the main thread.
     */
    public abstract void onDestroyService();

    /**
     * The work for one start intent, run on the worker thread; intents are worked one at a time.
     */
    protected abstract void onHandleIntent(Intent intent);

    /**
     * Called on the main thread once the work of every start intent is done.
     */
    protected void onAllWorkDone() {
    }

    /**
     * Builds the foreground notification into notificationBuilder; subclasses call
     * super.setupNotification() first and then edit notificationBuilder.
     */
    protected void setupNotification() {
        notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(getString(titleRes))
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        Bitmap large = BitmapFactory.decodeResource(getResources(), largeIcon);
        if (large != null)
            notificationBuilder.setLargeIcon(large);
    }

    /**
     * Shows the finish notification after the work is done (when enabled with
     * setShowFinishNotification(true)); failureCount is the number of start intents whose work
     * threw. Subclasses edit notificationBuilder first.
     */
    public void showFinishNotification(int failureCount) {
        finishNotification(true);
    }

    // ---------------------------------------------
    // API
    // ---------------------------------------------

    /**
     * Whether showFinishNotification(failureCount) shows a finish notification when the work is done; otherwise the
     * notification goes away with the service.
     */
    public void setShowFinishNotification(boolean showFinishNotification) {
        this.showFinishNotification = showFinishNotification;
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    /**
     * Shows the current state of notificationBuilder in the running notification (any thread).
     */
    public void updateNotification() {
        if (foreground && notificationBuilder != null)
            notificationManager().notify(notificationId, notificationBuilder.build());
    }

    /**
     * Leaves the foreground; with show, notificationBuilder is posted as the final notification that stays after the
     * service has stopped, otherwise the notification is removed.
     */
    public void finishNotification(boolean show) {
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        if (show && notificationBuilder != null)
            notificationManager().notify(notificationId, notificationBuilder.build());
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
        onCreateService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (stopped)
            return START_NOT_STICKY;
        if (!foreground) {
            setupNotification();
            startForeground(notificationId, notificationBuilder.build());
            foreground = true;
        }
        openIntents++;
        worker.execute(() -> {
            boolean failed = false;
            try {
                onHandleIntent(intent);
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
        onAllWorkDone();
        if (showFinishNotification)
            showFinishNotification(failureCount);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        stopped = true;
        onDestroyService();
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
