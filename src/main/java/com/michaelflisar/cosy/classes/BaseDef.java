/*
 * Holds shared constants and settings for locating WhatsApp profile pictures and for formatting
 * times, plus enums for sync frequency, root read method and download location. The two wa
 * directory paths are computed once, when the class loads, from MainApp's external cache dir, so
 * this class must not be touched before the application instance exists. getCandidatePaths maps a
 * WhatsApp picture path onto these directories to list the places where a local copy may sit.
 */
package com.michaelflisar.cosy.classes;

import com.michaelflisar.cosy.app.MainApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BaseDef {

    public enum AutoSyncFrequency {
        Weeks,
        Days,
        Hours,
        Minutes
    }

    public enum RootMethod {
        MethodCopyDB,
        MethodCSVReadDB,
        MethodDumpReadDB
    }

    public static String whatsAppPackage = "com.whatsapp";
    public static String whatsAppPicDir = "/data/data/com.whatsapp/cache/Profile Pictures/";
    public static String jpgExtension = ".jpg";
    public static String autoSyncTag = "AUTO SYNC";
    public static String friendsImportTag = "FRIENDS IMPORT";
    public static String friendsImportRootTag = "FRIENDS IMPORT - ROOT";

    public enum DownloadDir {
        Cache,
        Files
    }

    public static String cacheWaDir = new File(MainApp.getInstance().getExternalCacheDir(), "wa").getAbsolutePath() + '/';

    /**
     * Same directory with the emulated storage root rewritten to /sdcard/; if the cache dir is not
     * under /storage/emulated/0/, this equals cacheWaDir.
     */
    public static String sdcardWaDir = (new File(MainApp.getInstance().getExternalCacheDir(), "wa").getAbsolutePath() + '/').replace("/storage/emulated/0/", "/sdcard/");
    public static DownloadDir downloadDir = DownloadDir.Cache;

    /**
     * timeFormat gives 24-hour hours and minutes; dateFormat gives year-month-day.
     */
    public final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static final RootMethod rootMethod = RootMethod.MethodDumpReadDB;

    /**
     * For example, "/data/data/com.whatsapp/cache/Profile Pictures/42.jpg" with cacheWaDir
     * "/storage/emulated/0/Android/cache/wa/" gives "/storage/emulated/0/Android/cache/wa/42.jpg"
     * first and "/sdcard/Android/cache/wa/42.jpg" second.
     */
    public static ArrayList<String> getCandidatePaths(String whatsappFilename) {
        ArrayList<String> result = new ArrayList<>();
        String cachePath = whatsappFilename.replace(BaseDef.whatsAppPicDir, BaseDef.cacheWaDir); // if we use the cached Whatsapp -> in cache dir
        String sdCardPath = whatsappFilename.replace(BaseDef.whatsAppPicDir, BaseDef.sdcardWaDir); // if we use the pulled avatars from the phone -> in sd card folder /wa/
        result.add(cachePath);
        // Equal paths are added once, so the list holds one or two entries; a name outside
        // whatsAppPicDir comes back unchanged as the single entry.
        if (!cachePath.equals(sdCardPath)) {
            result.add(sdCardPath);
        }
        return result;
    }
}
