/*
 * Runs a bundled sqlite3 binary as root against a database file and turns its output into
 * key/value rows. queryDatabase either uses the given architecture or tries each entry of a fixed
 * list until the output shows none of the known error texts. runSqlite3 copies the binary from the
 * assets to the path built by getBinaryPath, then runs su, chmod and either a .dump or a -csv
 * select through RootUtils.executeCommands. parseRows then splits each returned line as one CSV
 * record, with a quote character chosen by the same RootMethod.
 */
package com.michaelflisar.cosy.utils;

import au.com.bytecode.opencsv.CSVReader;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.BaseDef;
import com.michaelflisar.lumberjack.L;
import com.stericson.RootShell.exceptions.RootDeniedException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class RootNetworkUtil
{
    /**
     * One parsed row; extra stays null when parseRows gets no extraIndex.
     */
    public static class Data
    {
        public String key;
        public String value;
        public String extra;
    }

    /**
     * Tried in this order when the architecture is unknown; each entry must match an asset named
     * "sqlite3." plus the entry.
     */
    private static final String[] architectures = new String[]{"armv8-dynamic", "armv8-static", "armv7", "armv7-pie", "armv6", "armv6-nofpu"};

    /**
     * With a known architecture the output is returned unchecked. With null, the first
     * architecture whose output passes the error check wins, and null is returned if none does.
     */
    public static List<String> queryDatabase(String architecture, String dbPath, String query, BaseDef.RootMethod method) throws RootDeniedException, IOException, InterruptedException, TimeoutException
    {
        List<String> res = null;
        if (architecture == null)
        {
            L.logDebug("Architektur konnte nicht erkannt werden - Trial und Error probieren!");
            for (int i = 0; i < architectures.length; i++)
            {
                res = runSqlite3(architectures[i], dbPath, query, method);
                // The test runs on the list's toString, e.g. "[1,'a']". An empty result "[]" also
                // counts as a failure, so a table with no rows fails for every architecture and
                // the method returns null.
                if (!res.toString().contains("[error:") && !res.toString().equals("[]") && !res.toString().contains(" error: position independent") && !res.toString().contains(" error: only"))
                {
                    // Caps the logged result at 100 characters.
                    int len = res.toString().length() < 100 ? res.toString().length() : 100;
                    L.logDebug("Trial und Error - RESULT: %s", res.toString().substring(0, len));
                    L.logDebug("Architektur durch Trial und Error gefunden: %s", architectures[i]);
                    return res;
                }
                L.logDebug("Trial und Error - ERROR: %s (%s)", architectures[i], res.toString());
            }
            return null;
        }
        else
        {
            L.logDebug("Architektur: %s", architecture);
            res = runSqlite3(architecture, dbPath, query, method);
        }
        return res;
    }

    /**
     * Precondition: every record of more than one field must have more fields than keyIndex,
     * valueIndex and extraIndex, or the array access throws.
     */
    public static List<Data> parseRows(List<String> res, BaseDef.RootMethod method, int keyIndex, int valueIndex, Integer extraIndex) throws IOException
    {
        List<Data> data = new ArrayList<>();
        L.logDebug("res.size() = %d", res.size());
        for (int j = 0; j < res.size(); j++)
        {
            // The dump method yields SQL literals quoted with single quotes, while the CSV method
            // yields double-quoted fields.
            CSVReader reader = new CSVReader(new StringReader(res.get(j)), ',', method == BaseDef.RootMethod.MethodCSVReadDB ? '"' : '\'');
            String[] parts = reader.readNext();
            // Records with a single field are skipped, which drops error lines and single-column
            // output.
            if (parts.length != 1)
            {
                Data d = new Data();
                d.key = parts[keyIndex];
                d.value = parts[valueIndex];
                if (extraIndex != null)
                    d.extra = parts[extraIndex];
                data.add(d);
            }
        }
        return data;
    }

    private static List<String> runSqlite3(String architecture, String dbPath, String query, BaseDef.RootMethod method) throws RootDeniedException, IOException, InterruptedException, TimeoutException
    {
        String binaryAssetFile = "sqlite3." + architecture;
        // The binary gets its own file per query (see getBinaryPath).
        String binaryPath = getBinaryPath(architecture, query);

        // binary bereitstellen
        AssetUtil.copyAsset(binaryAssetFile, binaryPath);

        if (method == BaseDef.RootMethod.MethodDumpReadDB)
        {
            String []commands = new String[]
            {
                    "su\n",
                    "chmod 777 " + binaryPath + "\n",
                    binaryPath + " " + dbPath + " \".dump '" + query + "'\"\n"
            };
            List<String> list = new ArrayList<>();
            List<String> res = RootUtils.executeCommands(commands);
            for (int i = 0; i < res.size(); i++)
            {
                // Error lines are kept so that the trial check in queryDatabase can reject this
                // architecture.
                if (res.get(i).contains("error:"))
                    list.add(res.get(i));
                else if (res.get(i).startsWith("INSERT INTO \"" + query + "\""))
                {
                    // Leaves only the value list, e.g. INSERT INTO "t" VALUES(1,'a'); becomes
                    // 1,'a'.
                    String row = res.get(i).replace("INSERT INTO \"" + query + "\" VALUES(", "").replace(");", "");
                    list.add(row);
                }
            }
            return list;
        }
        else
        {
            String []commands = new String[]
            {
                    "su\n",
                    "chmod 777 " + binaryPath + "\n",
                    binaryPath + " -csv " + dbPath + " \"select * from " + query + "\"\n" // führe binary aus und erzeuge Rückgabewerte im CSV Format, mit der Query "select * from tablename" wird die komplette Tabelle abgefragt
            };
            // All output lines come back unfiltered, error text included.
            return RootUtils.executeCommands(commands);
        }
    }

    /**
     * The query text is appended to the file name, e.g. architecture armv7 and query msgs give
     * files/sqlite3.armv7msgs in the app's data folder.
     */
    public static String getBinaryPath(String architecture, String query)
    {
        String binaryAssetFile = "sqlite3." + architecture;
        return "/data/data/" + MainApp.getInstance().getPackageName() + "/files/" + binaryAssetFile + query;
    }

    /**
     * Lists one folder under su; the path is put in double quotes, so it may contain spaces.
     */
    public static List<String> listDirectory(String path) throws RootDeniedException, IOException, InterruptedException, TimeoutException
    {
        return RootUtils.executeCommands(new String[] { "su\n", "ls \"" + path + "\"\n" });
    }
}
