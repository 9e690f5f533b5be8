/*
 * Prepares WebViews whose page HTML is read back into Java. setupWebView turns on JavaScript and
 * exposes a caller object as window.HTMLOUT, and keeps every navigation inside the view. After
 * each finished page it hands the full markup to that object's processHTML and then notifies the
 * callback. configureSettings applies a desktop user agent and viewport settings at most once per
 * holder. clearCookies empties the shared CookieManager, the same store the OkHttp cookie client
 * in this package reads.
 */
package com.michaelflisar.cosy.internet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.MyWebViewClient;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmy.holders.BooleanHolder;

public class WebViewUtil
{
    /**
     * A null Callback is accepted; every notification below is then skipped.
     */
    public interface Callback
    {
        void onUrlLoaded(String url);
        void onUrlFinished(String url);
        void onUrlTimeout(String oldUrl);
    }

    @SuppressLint("JavascriptInterface")
    public static void setupWebView(WebView webView, Object interfaceObject, final Callback callback)
    {
        // Clearing cache and history first means a reused WebView starts without pages from an
        // earlier session.
        webView.clearCache(true);
        webView.clearHistory();

        webView.getSettings().setJavaScriptEnabled(true);
        // The name must match the window.HTMLOUT reference in the script injected by
        // onPageFinished, so interfaceObject has to offer processHTML(String). On newer Android
        // versions that method also needs the @JavascriptInterface annotation to be callable from
        // the page.
        webView.addJavascriptInterface(interfaceObject, "HTMLOUT");

        webView.setWebViewClient(new MyWebViewClient(0)
        {
            @Override
            protected void onTimeout(String url)
            {
                if (callback != null)
                    callback.onUrlTimeout(url);
            }

            // The older String overload and the API 24 request overload both route to
            // loadUrlInView, so navigation behaves the same on every Android version.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return loadUrlInView(view, url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                return loadUrlInView(view, request.getUrl().toString());
            }

            // Loading the URL into the same view and returning true keeps links inside this
            // WebView rather than leaving the default handling to the system. It also lets the
            // callback see each navigation.
            private boolean loadUrlInView(WebView view, String url)
            {
                view.loadUrl(url);

                // call callback
                if (callback != null)
                    callback.onUrlLoaded(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                L.logDebug("onPageStarted: %s", url);
            }

            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                L.logDebug("onPageFinished: %s", url);
                // innerHTML of the html element leaves out the element's own tag, so the script
                // wraps it in <html>...</html> again before passing it to processHTML. This runs
                // for every page that finishes.
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

                if (callback != null)
                    callback.onUrlFinished(url);
            }
        });
    }

    public static void clearCookies()
    {
        // Delete WebView Cookies
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            L.logDebug("Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            L.logDebug("Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(MainApp.getInstance());
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * The holder records that the settings were applied: if it already holds true, nothing
     * changes; otherwise the settings are written and it is set to true. A null holder applies
     * them on every call without recording anything.
     */
    public static void configureSettings(BooleanHolder setFacebookUserAgent, WebView webView)
    {
        if (setFacebookUserAgent == null || !setFacebookUserAgent.get())
        {
            // Same desktop Firefox user-agent string that OkHttpUtil.defaultHeaders sends.
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:60.0) Gecko/20100101 Firefox/60.0");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);

            // Overview mode together with a wide viewport zooms a desktop-width layout out to fit
            // the screen.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            if (setFacebookUserAgent != null)
                setFacebookUserAgent.set(true);
        }
    }
}
