/*
 * Runs blocking HTTP GET requests through two OkHttp clients that are built lazily and share the
 * same timeouts and URL-redirect interceptor. Every request carries the browser-style
 * defaultHeaders, and one of the two clients also reads and writes the WebView cookie store. A
 * request normally goes to the plain client, and only a 404 answer, or a call that asks for the
 * cache, is sent through the cookie client. timeoutSeconds is read only when the clients are
 * built, so changing it after the first request has no effect.
 */
package com.michaelflisar.cosy.internet;

import com.michaelflisar.lumberjack.L;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtil
{
    public static int timeoutSeconds = 30;

    public static Headers defaultHeaders = new Headers.Builder()
            .add("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:60.0) Gecko/20100101 Firefox/60.0")
            .build();

    /**
     * Both clients are assigned together in initClients and never rebuilt, so plainClient being
     * null means neither exists yet.
     */
    private static OkHttpClient cookieClient = null;
    private static OkHttpClient plainClient = null;

    public static void initClients()
    {
        if (plainClient == null)
        {
            cookieClient = createClient(true);
            plainClient = createClient(false);
        }
    }

    private static OkHttpClient createClient(boolean useCookies)
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS);

        builder.addInterceptor(redirectInterceptor());

        if (useCookies)
        {
            // Responses store their cookies in, and requests take cookies from, the WebView
            // CookieManager, so cookies set by pages in a WebView are sent by this client too.
            builder.cookieJar(new WebviewCookieHandler());
        }

        return builder.build();
    }

    /**
     * The one place that reads the setting "cosy.facebook.server" (a system property, e.g.
     * "http://127.0.0.1:54321"): when it is set, the Facebook hosts (www., web., graph., plain
     * facebook.com, ...) are served by that server, and "https://<host>.facebook.com/<path>" becomes
     * "<server>/<host>.facebook.com/<path>". Without it, and for any other URL, the URL is returned
     * unchanged. The URLs the code builds and the patterns it parses stay as written.
     */
    public static String redirect(String url)
    {
        String server = System.getProperty("cosy.facebook.server");
        if (server == null || server.length() == 0 || url == null)
            return url;
        Matcher m = FACEBOOK_URL.matcher(url);
        if (!m.matches())
            return url;
        String rest = m.group(2);
        return server + "/" + m.group(1).toLowerCase() + (rest.startsWith("/") ? rest : "/" + rest);
    }

    /**
     * Matching ignores case and covers facebook.com or any subdomain over http or https. The host
     * must be followed by a port, /, ? or # or the end, so a longer host that only begins with
     * facebook.com does not match.
     */
    private static final Pattern FACEBOOK_URL = Pattern.compile("^https?://((?:[a-z0-9-]+\\.)*facebook\\.com)(?::\\d+)?([/?#].*|)$", Pattern.CASE_INSENSITIVE);

    /**
     * Applies redirect(String) to every request of an OkHttp client.
     */
    public static Interceptor redirectInterceptor()
    {
        return chain -> {
            Request request = chain.request();
            String url = request.url().toString();
            String target = redirect(url);
            // The request object is reused when the URL is unchanged; otherwise newBuilder keeps
            // its method and headers and swaps in only the redirected URL.
            return chain.proceed(target.equals(url) ? request : request.newBuilder().url(target).build());
        };
    }

    private static OkHttpClient getClient(boolean useCookies)
    {
        // Building on first use means callers never need to call initClients themselves.
        initClients();
        return useCookies ? cookieClient : plainClient;
    }

    public static String downloadString(String url) throws IOException
    {
        // string() reads the whole body into memory and closes it, so the Response needs no
        // separate close here.
        return getResponse(url).body().string();
    }

    public static Response getResponse(String url) throws IOException
    {
        return executeRequest(url, false);
    }

    /**
     * With withCache true the plain client is skipped and the cookie client answers directly.
     * Otherwise the plain answer is returned unless it is a 404, in which case the same request is
     * repeated with cookies. The caller owns the returned Response.
     */
    public static Response executeRequest(String url, boolean withCache) throws IOException
    {
        // create request
        Request req = new Request.Builder()
                .url(url)
                .headers(defaultHeaders)
                .build();

        Response resp = null;
        if (!withCache)
            resp = getClient(false).newCall(req).execute();
        if (resp == null || resp.code() == 404)
        {
            L.logDebug("Fallback zu Client mit Browser Cache");
            // The discarded 404 response is closed before the retry so its connection is released.
            if (resp != null)
                resp.close();
            resp = getClient(true).newCall(req).execute();
        }

        return resp;
    }
}
