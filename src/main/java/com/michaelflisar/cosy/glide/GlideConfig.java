/*
 * Registers an OkHttp client as Glide's loader for GlideUrl models. Network images Glide fetches
 * go through this client, which has 30 second connect, read and write timeouts and the redirect
 * interceptor from OkHttpUtil.
 */
package com.michaelflisar.cosy.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.michaelflisar.cosy.internet.OkHttpUtil;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Config class to use OKHTTP3 as data loader for Glide and to configure network timeout.
 */

public class GlideConfig implements GlideModule {

    /**
     * Leaves Glide's builder options unchanged.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        // Added before build so the client handed to the loader factory includes it.
        clientBuilder.addInterceptor(OkHttpUtil.redirectInterceptor());
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(clientBuilder.build()));
    }
}
