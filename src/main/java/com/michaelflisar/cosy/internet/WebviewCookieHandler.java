/*
 * Adapts OkHttp's cookie handling to Android's WebView CookieManager, so cookies stored by
 * WebViews go out with OkHttp requests and cookies that OkHttp receives become visible to
 * WebViews.
 */
package com.michaelflisar.cosy.internet;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class WebviewCookieHandler implements CookieJar {

    private CookieManager cookieManager = CookieManager.getInstance();

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String urlString = url.toString();
        for (Cookie cookie : cookies) {
            // Each cookie is stored under the full request URL in its Set-Cookie text form, so its
            // attributes go along with it.
            cookieManager.setCookie(urlString, cookie.toString());
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();
        String cookiesString = cookieManager.getCookie(urlString);
        if (cookiesString != null && !cookiesString.isEmpty()) {
            // CookieManager returns one string such as "a=1; b=2". Splitting on ';' gives one pair
            // per piece, and each piece is parsed as a cookie for this URL; pieces that fail to
            // parse are dropped.
            String[] cookieHeaders = cookiesString.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);
            for (String header : cookieHeaders) {
                Cookie cookie = Cookie.parse(url, header);
                if (cookie != null)
                    cookies.add(cookie);
            }
            return cookies;
        }
        return Collections.emptyList();
    }
}
