/*
 * Wraps Glide request building for the app's image views and for background bitmap loads. Each
 * view loader builds a request from a Uri, URL string, friend, contact, text or icon. It adds
 * per-model options such as a cache signature, an override size, cache flags or a circle
 * transform, then hands the request to loadInto, which attaches a LoggingListener and starts the
 * load into the ImageView. The Bitmap loaders instead turn caching off and block on get() for the
 * original-size image, so they hold the calling thread until decoding finishes. Custom
 * StreamModelLoader instances plug the friend and iconics fetchers into Glide.
 */
package com.michaelflisar.cosy.glide;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.utils.Downloader;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmy.utils.ExceptionUtil;
import com.michaelflisar.swissarmy.utils.Tools;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.InputStream;
import java.util.concurrent.ExecutionException;

public class GlideUtil
{
    /**
     * 48dp converted to pixels once, when the class is first used, from the application instance;
     * used as the square override size for friend thumbnails.
     */
    private static final int iconSize = Tools.convertDpToPixel(48.0F, MainApp.getInstance());

    public static void loadUri(ImageView imageView, Uri uri)
    {
        DrawableRequestBuilder builder = Glide.with(imageView.getContext()).load(uri);
        loadInto(builder, imageView, null);
    }

    public static void loadFriend(DBFriend friend, ImageView imageView, boolean thumbnailRequested, RequestListener listener)
    {
        loadFriendWithOptions(friend, imageView, thumbnailRequested, false, false, listener);
    }

    public static void loadFriendWithOptions(DBFriend friend, ImageView imageView, boolean thumbnailRequested, boolean disableCache, boolean disableMemoryCache, RequestListener listener)
    {
        // if invalid, clear the image first
        if (!friend.hasImage())
        {
            // Cancels any request still pending on this view so an older image cannot land after
            // the drawable is cleared.
            Glide.clear(imageView);
            imageView.setImageDrawable(null);
        }

        // Captured as a final local so the anonymous loader can read it; a thumbnail request makes
        // the fetcher load the reduced image.
        final boolean loadFullResolution = !thumbnailRequested;
        DrawableRequestBuilder builder = Glide.with(imageView.getContext())
                .using(new StreamModelLoader<DBFriend>()
                {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(DBFriend model, int width, int height)
                    {
                        // A fresh fetcher per request; the requested width and height are not
                        // passed on, so sizing is left to Glide's decode and override.
                        return new GlideFriendsImageLoader(model, loadFullResolution);
                    }
                })
                .load(friend);

        // A non-null signature becomes part of the cache key, so a changed key makes Glide fetch
        // again instead of reusing the cached image.
        Key k = friend.getSignature();
        if (k != null)
            builder.signature(k);
        // Thumbnails are decoded at exactly iconSize by iconSize, whatever size the view has.
        if (thumbnailRequested)
            builder.override(iconSize, iconSize);

        // maybe disable cache stuff
        if (disableCache)
        {
            // NONE writes neither the source data nor the transformed result to disk, so every
            // such load fetches again.
            builder.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        if (disableMemoryCache)
            builder.skipMemoryCache(true);

        loadInto(builder, imageView, listener);
    }

    public static void loadContact(DBPhoneContact contact, ImageView imageView, boolean loadWithUri)
    {
        DrawableTypeRequest builder;
        if (!loadWithUri)
        {
            // Uses the application context, so this request is bound to the app lifecycle rather
            // than to the view's screen.
            builder = Glide.with(MainApp.getInstance()).using(new GlideContactsImageLoader(MainApp.getInstance(), true)).load(contact);
        }
        else
        {
            // loadWithUri is always true in this branch, so getPhotoUri always receives true here.
            builder = Glide.with(imageView.getContext()).load(contact.getPhotoUri(loadWithUri));
        }
        Key k = contact.getSignature();
        if (k != null)
            builder.signature(k);

        loadInto(builder, imageView, null);
    }

    public static void loadUrl(String uri, ImageView imageView)
    {
        DrawableRequestBuilder builder = Glide.with(imageView.getContext()).load(uri);
        loadInto(builder, imageView, null);
    }

    public static void loadCircularUri(Uri uri, ImageView imageView, boolean circular)
    {
        DrawableRequestBuilder builder = Glide.with(imageView.getContext()).load(uri);
        // The circle transform is only added when circular is set; otherwise this behaves like
        // loadUri.
        if (circular)
            builder = builder.transform(new CircleTransform(imageView.getContext()));
        loadInto(builder, imageView, null);
    }

    public static void loadSizedString(String text, ImageView imageView, int color)
    {
        GenericRequestBuilder builder = Glide.with(imageView.getContext())
                .using(new StreamModelLoader<String>()
                {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height)
                    {
                        // The smaller target side keeps the drawn text square and inside both
                        // bounds; for 200 by 120 it gives h = 120 and a contour of 30.
                        int h = Math.min(width, height);
                        return new GlideIconicsLoader(model, 0).setSize(h, false).setContour((int) ((float) h / 4), false).setColor(color);
                    }
                })
                .load(text);
        loadInto(builder, imageView, null);
    }

    public static void loadIcon(IIcon icon, ImageView imageView, int color)
    {
        GenericRequestBuilder builder = Glide.with(imageView.getContext())
                .using(new StreamModelLoader<IIcon>()
                {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(IIcon model, int width, int height)
                    {
                        int h = Math.min(width, height);
                        // Same sizing as loadSizedString: a 96 by 96 target gives size 96 and
                        // contour 24.
                        return new GlideIconicsLoader(model, 0).setSize(h, false).setContour((int) ((float) h / 4), false).setColor(color);
                    }
                })
                .load(icon);
        loadInto(builder, imageView, null);
    }

    public static void loadInto(GenericRequestBuilder builder, ImageView imageView, RequestListener listener)
    {
        // Every view load ends here, so logging applies to all of them; listener may be null
        // because LoggingListener checks it.
        builder.listener(new LoggingListener(listener)).into(imageView);
    }

    /**
     * Synchronous: get() waits for the decode, and a fetch failure surfaces as ExecutionException
     * whose cause callers can inspect. The reduced image goes through GlideContactsImageLoader;
     * full resolution loads the contact's photo Uri.
     */
    public static Bitmap loadContactBitmap(DBPhoneContact contact, boolean loadFullResolution) throws InterruptedException, ExecutionException
    {
        if (!loadFullResolution)
        {
            return Glide.with(MainApp.getInstance())
                    .using(new GlideContactsImageLoader(MainApp.getInstance(), true))
                    .load(contact)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        }
        else
        {
            return Glide.with(MainApp.getInstance())
                    .load(contact.getPhotoUri(loadFullResolution))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        }

    }

    /**
     * Loads the document's Uri at original size with both caches skipped, so the returned Bitmap
     * reflects the current file contents.
     */
    public static Bitmap loadDocumentBitmap(DocumentFile file) throws InterruptedException, ExecutionException
    {
        return Glide.with(MainApp.getInstance()).load(file.getUri())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get();
    }

    /**
     * Reads the file Downloader keeps for this friend, uncached and at original size.
     */
    public static Bitmap loadFriendBitmap(DBFriend friend) throws InterruptedException, ExecutionException
    {
        return Glide.with(MainApp.getInstance()).load(Downloader.getFileForFriend(friend))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get();
    }

    /**
     * Uses the storage file of the contact linked through getFkLinkedFacebookContact, not the
     * phone contact's own photo.
     */
    public static Bitmap loadDownloadedContactBitmap(DBPhoneContact contact) throws InterruptedException, ExecutionException
    {
        return Glide.with(MainApp.getInstance())
                .load(Downloader.getStorageFile(contact.getFkLinkedFacebookContact()))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get();
    }

    // --------------------
    // Internal classes
    // --------------------

    private static class LoggingListener<T, R> implements RequestListener<T, R>
    {
        /**
         * Optional caller listener; null when the caller passes none.
         */
        private RequestListener delegate;

        public LoggingListener(RequestListener delegate)
        {
            super();
            this.delegate = delegate;
        }

        @Override
        public boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource)
        {
            // Failures are only logged when advanced debugging is enabled in the preferences.
            if (MainApp.getPrefs().advancedDebugging())
                L.logError("onException(%s, %s, %s, %s) - %s", e, model.getClass().getSimpleName(), target, isFirstResource, ExceptionUtil.getStackTrace(e));
            if (delegate != null)
                delegate.onException(e, model, target, isFirstResource);
            // Returning false lets Glide go on with its own failure handling; the delegate's
            // return value is ignored.
            return false;
        }

        @Override
        public boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache, boolean isFirstResource)
        {
            if (delegate != null)
                delegate.onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
            // False lets Glide set the resource on the target itself; the delegate is only
            // notified.
            return false;
        }
    }
}
