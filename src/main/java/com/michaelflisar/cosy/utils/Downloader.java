/*
 * Maps a friend's id to a local image file and fills that file by downloading the friend's image
 * through Glide with a custom fetcher. download checks the file first. It fetches and saves a PNG
 * when the file is absent or when forceReload has deleted it, and it decodes the file from disk
 * only when the file exists and the caller asked for the image. Both paths bypass Glide's disk and
 * memory caches, so the local file is the only copy kept here. Failures are recorded in the passed
 * SimpleResult and logged, not thrown.
 */
package com.michaelflisar.cosy.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.BaseDef;
import com.michaelflisar.cosy.classes.SimpleResult;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.glide.GlideFriendsImageLoader;
import com.michaelflisar.lumberjack.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Downloader {

    public static File getFileForFriend(DBFriend friend)
    {
        return getStorageFile(friend.getId());
    }

    /**
     * The directory comes from the static BaseDef.downloadDir setting and the file name is the id,
     * e.g. id 42 in Cache mode gives cacheDir/42. Any other enum value throws.
     */
    public static File getStorageFile(Long id) {
        switch (BaseDef.downloadDir)
        {
            case Cache:
                return new File(MainApp.getInstance().getCacheDir() + "/" + id);
            case Files:
                return new File(MainApp.getInstance().getFilesDir() + "/" + id);
        }
        throw new RuntimeException("Type not handled");
    }

    public static Bitmap download(final SimpleResult result, DBFriend friend, boolean forceReload, boolean returnLoadedImage) {

        File f = getFileForFriend(friend);

        if (forceReload && f.exists())
            f.delete();

        if (!f.exists())
        {
            // This preference value is requested as both target width and height.
            int smallSize = MainApp.getPrefs().limitImageDownloadSize();
            Bitmap newBitmap = null;
            try {
                // The anonymous loader ignores the requested width and height and always returns a
                // GlideFriendsImageLoader for the friend.
                newBitmap = Glide.with(MainApp.getInstance()).using(new StreamModelLoader<DBFriend>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(DBFriend model, int width, int height) {
                        return new GlideFriendsImageLoader(model, true);
                    }
                })
                        .load(friend)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(smallSize, smallSize)
                        .get();

                // The file is written only if the fetch left no error and produced a bitmap. The
                // bitmap is still returned if saving then fails.
                if (!result.isError() && newBitmap != null) {
                    saveBitmap(result, newBitmap, f);
                }
            } catch (Exception e) {
                result.setError(e);
                L.logException(e);
            }
            return newBitmap;
        }
        else if (f.exists() && returnLoadedImage)
        {
            try {
                // Integer.MIN_VALUE for both sizes is Glide's marker for loading at the original
                // size.
                return Glide.with(MainApp.getInstance()).load(f)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
            } catch (Exception e) {
                result.setError(e);
                L.logException(e);
            }
        }
        return null; // an already stored image is only returned if returnLoadedImage == true
    }

    /**
     * Overwrites f with a PNG; quality 100 has no effect because PNG is lossless. A failing close
     * is only logged and does not mark result.
     */
    public static void saveBitmap(SimpleResult result, Bitmap loadedBitmap, File f) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            loadedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            result.setError(e);
            L.logException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    L.logException(e);
                }
            }
        }
    }
}
