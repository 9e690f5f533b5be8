/*
 * WebViewClient that starts a timer whenever a page starts loading and calls onTimeout with that
 * page's url if the page does not finish in time. Each new page start and each finish cancels the
 * pending timer, so at most one timer is queued at a time. Subclasses override onTimeout to react;
 * the default does nothing.
 */
package com.michaelflisar.cosy.classes;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {

    private int timeoutSeconds = 0;
    private Runnable pendingTimeout = null;
    /**
     * Created on the thread that builds the client, so the timeout runs on that thread's looper.
     */
    private Handler handler = new Handler();

    public MyWebViewClient(int timeoutSeconds)
    {
        super();
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {

        cancelTimeout();

        // A value of 0 or less disables the timeout; for example, 10 schedules it after 10000 ms.
        if (timeoutSeconds > 0) {
            pendingTimeout = new Runnable() {
                @Override
                public void run() {
                    fireTimeout(url);
                }
            };
            handler.postDelayed(pendingTimeout, timeoutSeconds * 1000);
        }
    }

    final void fireTimeout(final String url)
    {
        onTimeout(url);
    }

    protected void onTimeout(String url) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        cancelTimeout();
    }

    private void cancelTimeout() {
        if (pendingTimeout != null) {
            handler.removeCallbacks(pendingTimeout);
            pendingTimeout = null;
        }
    }
}
