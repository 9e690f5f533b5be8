/*
 * Writes and restores the backup archive. zipFiles streams each file into a ZipOutputStream under
 * the absolute path of the zipFiles element at the same index. importAndRezipFiles first extracts
 * each entry whose path, after the app's package name, matches a zipFiles path into the paired
 * file. It then reopens the same Uri for writing and rebuilds the archive from the files on disk.
 * Both methods return null on success and an error message instead of throwing IOException.
 */
package com.michaelflisar.backupmanager.tools;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.michaelflisar.lumberjack.L;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * files and zipFiles are paired by index, so zipFiles needs at least as many elements as
     * files.
     */
    public static String zipFiles(ArrayList<File> files, ArrayList<File> zipFiles, OutputStream dest) {
        try {
            BufferedInputStream origin = null;
            ZipOutputStream out = new ZipOutputStream(dest);
            // An 8192-byte copy buffer, matching the BufferedInputStream buffer size.
            byte data[] = new byte[8192];

            for (int i = 0; i < files.size(); i++) {
                FileInputStream fi = new FileInputStream(files.get(i));
                L.logDebug("Zipping: adding file %s", files.get(i));
                origin = new BufferedInputStream(fi, 8192);

                // The entry name is the full absolute path, including its leading slash.
                ZipEntry entry = new ZipEntry(zipFiles.get(i).getAbsolutePath());
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 8192)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing the ZipOutputStream writes the central directory and also closes dest.
            out.close();
            return null;

        } catch (IOException e) {
            e.printStackTrace();
            L.logError(e.getMessage());
            // A fallback text guarantees a non-null result on failure, because null means success.
            return e.getMessage() != null ? e.getMessage() : "UNKNOWN ERROR";
        }
    }

    /**
     * Entries are matched only by the path part after the package name. An archive made under a
     * different base directory still restores, provided the relative paths agree.
     */
    public static String importAndRezipFiles(Context context, Uri importFile, ArrayList<File> files, ArrayList<File> zipFiles) {
        try {
            // open zip input stream to find entries and import files
            ParcelFileDescriptor pfd = context.getContentResolver().
                    openFileDescriptor(importFile, "r");
            FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
            ZipInputStream zipStream = new ZipInputStream(fis);
            ZipEntry entry;

            // Every archive entry is compared against every zipFiles element. A match is copied
            // into the paired files element, creating missing parent directories first.
            while ((entry = zipStream.getNextEntry()) != null) {
                L.logDebug("ImportService check %s...", entry.getName());
                for (int j = 0; j < zipFiles.size(); j++) {

                    L.logDebug("ImportService check %s = %s", entry.getName(), zipFiles.get(j).getAbsolutePath());

                    // compare the parts of both paths that follow the package name
                    if (isSameEntryPath(context, entry.getName(), zipFiles.get(j).getAbsolutePath())) {
                        L.logDebug("ImportService unzipping %s to %s", entry.getName(), files.get(j));
                        // create directory if it does not exist
                        if (!files.get(j).getParentFile().exists()) {
                            L.logDebug("ImportService unzipping %s to %s - need to create directory!", entry.getName(), files.get(j));
                            boolean dirsCreated = files.get(j).getParentFile().mkdirs();
                            L.logDebug("ImportService unzipping %s to %s - directories created: %b", entry.getName(), files.get(j), dirsCreated);
                        }
                        FileOutputStream fout = new FileOutputStream(files.get(j));
                        // read() returns -1 at the end of the current entry, not the end of the
                        // archive, so this copies exactly one entry.
                        for (int c = zipStream.read(); c != -1; c = zipStream.read()) {
                            fout.write(c);
                        }
                        zipStream.closeEntry();
                        fout.close();
                    }
                }
            }
            zipStream.close();

            // set new output stream as output stream for further zipping
            pfd = context.getContentResolver().
                    openFileDescriptor(importFile, "w");
            // Mode "w" on the same Uri. The archive is rebuilt from every element of files,
            // reusing the paired entry names.
            FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
            ZipOutputStream out = new ZipOutputStream(fos);

            L.logDebug("Unzipping: ZIP File: %s", importFile);

            BufferedInputStream origin = null;
            byte data[] = new byte[8192];
            for (int i = 0; i < files.size(); i++) {

                // create directory if it does not exist
                files.get(i).getParentFile().mkdirs();

                // Each file is read back from disk, so the rebuilt archive holds the contents as
                // they are after extraction.
                FileInputStream fi = new FileInputStream(files.get(i));
                L.logDebug("Unzipping: creating file %s", files.get(i));
                origin = new BufferedInputStream(fi, 8192);

                ZipEntry entryZip = new ZipEntry(zipFiles.get(i).getAbsolutePath());
                out.putNextEntry(entryZip);
                int count;

                while ((count = origin.read(data, 0, 8192)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // cut off what is left of a longer old archive
            out.finish();
            // finish() must come first so the channel position lies past the central directory.
            // close() comes after because it closes the channel.
            fos.getChannel().truncate(fos.getChannel().position());
            out.close();
            return null;

        } catch (IOException e) {
            e.printStackTrace();
            L.logError(e.getMessage());
            return e.getMessage() != null ? e.getMessage() : "UNKNOWN ERROR";
        }
    }

    /**
     * Compares the substrings that follow the first occurrence of the package name. For example,
     * with package "com.example.app", the path "/data/data/com.example.app/files/a.db" reduces to
     * "files/a.db".
     */
    private static boolean isSameEntryPath(Context context, String zipPath, String newPath) {
        String packageName = context.getPackageName();
        // An entry without the package name in its path is no file of this app.
        if (zipPath.indexOf(packageName) < 0)
            return false;
        // The +1 skips the separator character right after the package name.
        String cleanedZipPath = zipPath.substring(zipPath.indexOf(packageName) + packageName.length() + 1, zipPath.length());
        String cleanedNewPath = newPath.substring(newPath.indexOf(packageName) + packageName.length() + 1, newPath.length());
        L.logDebug("cleanedZipPath = %s", cleanedZipPath);
        L.logDebug("cleanedNewPath = %s", cleanedNewPath);
        return cleanedZipPath.equals(cleanedNewPath);
    }
}
