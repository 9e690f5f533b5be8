/*
 * Starts a CSV import and turns the chosen file into pairs of strings. startCsvImport either shows
 * an explanatory dialog or opens a system file chooser. The host activity passes the chooser's
 * result to handleActivityResult, which hands the picked Uri to ImportCSVJob. parseCsvPairs reads
 * a Uri line by line into pairs of (second field, first field).
 */
package com.michaelflisar.cosy.networks.fb;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.jobs.ImportCSVJob;
import com.michaelflisar.dialogs.fragments.DialogInfo;
import com.michaelflisar.lumberjack.L;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ImportHelper
{
    /**
     * With directly false, only the info dialog is shown and no chooser opens; with true, the
     * chooser opens at once. The dialog uses R.string.import_csv as its id, so a listener can tell
     * its events apart.
     */
    public static void startCsvImport(AppCompatActivity activity, boolean directly)
    {
        if (!directly)
        {
            DialogInfo.create(
                    R.string.import_csv,
                    MainApp.getPrefs().darkTheme(),
                    R.string.import_csv,
                    R.string.import_csv_info,
                    R.string.bt_continue,
                    R.string.cancel,
                    null,
                    null,
                    null)
                    .withCancelable(false)
                    .show(activity);
        } else
        {
            // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks only for content that can be opened
            // as a stream, which parseCsvPairs later reads through openInputStream.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/*");

            // 436 is the request code of the csv file chooser
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.select_a_csv_file)), 436);
        }
    }

    /**
     * The host activity must forward its onActivityResult here. Other request codes are ignored,
     * and resultCode is not checked, so only a returned Uri decides whether an import starts.
     */
    public static void handleActivityResult(AppCompatActivity activity, int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 436)
        {
            // A null Intent, or one without data, leaves uri null and nothing starts.
            Uri uri = data == null ? null : data.getData();
            if (uri != null)
            {
                new ImportCSVJob(activity, uri, true).start(true);
            }
        }
    }

    /**
     * Returns an empty list if the stream cannot be opened. If reading fails partway, the pairs
     * read so far are returned.
     */
    public static List<Pair<String, String>> parseCsvPairs(Uri uri)
    {
        List<Pair<String, String>> pairs = new ArrayList<>();
        InputStream inputStream = null;
        BufferedReader reader;
        try
        {
            inputStream = MainApp.getInstance().getContentResolver().openInputStream(uri);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Lines starting with "//" are treated as comment lines and produce no pair.
                if (line.startsWith("//"))
                    continue;

                // String.split drops trailing empty fields, so a line of just ";" gives zero parts
                // and is skipped, while an empty line gives one empty part.
                String split[] = line.split(";");
                if (split.length >= 2)
                {
                    // The fields are swapped: "123; Alice ;x" becomes the pair ("Alice", "123"). A
                    // third field and any after it are ignored.
                    pairs.add(new Pair<>(split[1].trim(), split[0].trim()));
                } else if (split.length == 1)
                {
                    // A line without a separator, such as "Alice", becomes (null, "Alice"); an
                    // empty line becomes (null, "").
                    pairs.add(new Pair<>(null, split[0].trim()));
                }
            }
        } catch (FileNotFoundException e)
        {
            L.logException(e);
        } catch (IOException e)
        {
            L.logException(e);
        } finally
        {
            // The input stream is closed even after a read error. A failure while closing is
            // logged, and the collected pairs are still returned.
            try
            {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e)
            {
                L.logException(e);
            }
        }
        return pairs;
    }
}
