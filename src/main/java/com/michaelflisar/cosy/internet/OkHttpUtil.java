package com.michaelflisar.cosy.internet;

import com.michaelflisar.lumberjack.L;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtil
{
    public static int timeoutSeconds = 30;

    public static Headers defaultHeaders = new Headers.Builder()
            .a("USER_AGENT", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:60.0) Gecko/20100101 Firefox/60.0")
            .a();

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
                .a(timeoutSeconds, TimeUnit.SECONDS)
                .b(timeoutSeconds, TimeUnit.SECONDS)
                .c(timeoutSeconds, TimeUnit.SECONDS);

        if (useCookies)
        {
            builder.cookieJar(new WebviewCookieHandler());
        }

        return builder.a();
    }

    private static OkHttpClient getClient(boolean useCookies)
    {
        initClients();
        return useCookies ? cookieClient : plainClient;
    }

    public static String downloadString(String url) throws IOException
    {
        return getResponse(url).g().e();
    }

    public static Response getResponse(String url) throws IOException
    {
        return executeRequest(url, false);
    }

    public static Response executeRequest(String url, boolean withCache) throws IOException
    {
        // create request
        Request req = new Request.Builder()
                .a(url)
                .headers(defaultHeaders)
                .a();

        Response resp = null;
        if (!withCache)
            resp = getClient(false).newCall(req).a();
        if (resp == null || resp.b() == 404)
        {
            L.logDebug("Fallback zu Client mit Browser Cache");
            resp = getClient(true).newCall(req).a();
        }

        return resp;
    }
}
