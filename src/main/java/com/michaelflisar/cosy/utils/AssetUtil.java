/*
 * Copies a file from the root of the app's assets to a filesystem path, creating the parent
 * directories and overwriting any existing file. It returns true whenever the name appears in the
 * root asset listing, even if the copy fails. It returns false if the listing fails or the name is
 * absent.
 */
package com.michaelflisar.cosy.utils;

import android.content.res.AssetManager;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.lumberjack.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtil
{
    public static boolean copyAsset(String filename, String path)
    {
        AssetManager assetManager = MainApp.getInstance().getAssets();
        String[] files = null;
        try
        {
            // Only top-level asset names are listed, so a filename with a folder path never
            // matches.
            files = assetManager.list("");
        }
        catch (IOException e)
        {
            return false;
        }
        if (files != null)
            for (String file : files)
            {
                // Only the first entry equal to filename is copied, and the method returns right
                // after it.
                if (file.equals(filename))
                {
                    InputStream in = null;
                    FileOutputStream out = null;
                    try
                    {
                        in = assetManager.open(file);
                        File outFile = new File(path);
                        outFile.getParentFile().mkdirs();
                        outFile.createNewFile();
                        // FileOutputStream truncates an existing file before writing.
                        out = new FileOutputStream(outFile);
                        byte[] buffer = new byte[1024];
                        int read;
                        // Copies in 1 KB chunks until read returns -1 at end of stream.
                        while ((read = in.read(buffer)) != -1)
                        {
                            out.write(buffer, 0, read);
                        }
                    }
                    catch(IOException e)
                    {
                        // Copy errors are only logged; the method still returns true below.
                        L.logException(e);
                    }
                    catch(Exception e)
                    {
                        L.logException(e);
                    }
                    finally
                    {
                        // Both streams are closed whatever happened, and close failures are
                        // ignored.
                        if (in != null)
                        {
                            try
                            {
                                in.close();
                            }
                            catch (IOException e)
                            {

                            }
                        }
                        if (out != null)
                        {
                            try
                            {
                                out.close();
                            } catch (IOException e)
                            {
                                // NOOP
                            }
                        }
                    }
                    // the asset was found, even if copying it failed
                    return true;
                }
            }
        return false;
    }
}
