/*
 * Wraps RootShell and RootTools so that each root task opens a shell, submits one Command, polls
 * waitForCommand until it finishes and closes the shell. executeCommands gathers every output line
 * through an overridden commandOutput. copyFileWithPermissions first reads the owner and group of
 * the target folder with ls -ld, then repeats an rm, copy, chown and chmod sequence up to three
 * times until the exit code is 0. copyFileToFirstAvailablePath builds on it to place a file at the
 * first target path that works.
 */
package com.michaelflisar.cosy.utils;

import android.content.pm.PackageManager;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmy.holders.StringHolder;
import com.stericson.RootShell.RootShell;
import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;
import com.stericson.RootShell.execution.Shell;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class RootUtils
{
    /**
     * Each helper here opens its own root shell through this and closes it when its command is
     * done.
     */
    public static Shell openRootShell() throws RootDeniedException, IOException, TimeoutException
    {
        return RootTools.getShell(true);
    }

    /**
     * Blocks until command.isFinished() returns true, checking every 50 ms, with no limit on the wait.
     */
    public static void waitForCommand(Command command) throws InterruptedException
    {
        for (int i = 0; !command.isFinished(); i++)
            Thread.sleep(50);
    }

    /**
     * The lookup throwing NameNotFoundException is the only case reported as not installed.
     */
    public static boolean isPackageInstalled(String packagename)
    {
        PackageManager pm = MainApp.getInstance().getPackageManager();
        try
        {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Returns true only when one of up to three attempts ends with exit code 0. When the folder's
     * owner and group can't be read, the new file is given to root.root.
     */
    public static final boolean copyFileWithPermissions(final String path, final String newFolder, final String newPath, final boolean copy) throws RootDeniedException, IOException, InterruptedException, TimeoutException
    {
        String owner = null;
        String group = null;

        // 1) Rechte ermitteln
        {

            final Shell shell = RootUtils.openRootShell();
            final StringHolder sh = new StringHolder("");

            final ArrayList<String> res = new ArrayList<>();
            // Folder darf kein / am Ende haben
            String folderCorrected = newFolder.endsWith("/") ? newFolder.substring(0, newFolder.length() - 1) : newFolder;
            Command command = new Command(0, false, new String[]{
                    "su\n",
                    "ls -ld " + folderCorrected + "\n",
            }) {
                @Override
                public void commandOutput(int id, String line) {
                    super.commandOutput(id, line);
                    res.add(line);
                    // sh keeps only the last output line, which is the one parsed below.
                    sh.set(line);
                }
            };
            shell.add(command);

            // This value is read before the wait and is only logged.
            final int ec = command.getExitCode();
            RootUtils.waitForCommand(command);

            L.logDebug("ls exit code: %d", ec);
            L.logDebug("ls result: %s", sh.get());
            for (int i = 0; i < res.size(); i++)
                L.logDebug("ls output: %s", res.get(i));
            String str = sh.get();
            // For a line such as "drwxr-x--x system system 4096 ..." tokens 1 and 2 give owner
            // system and group system.
            String[] tokens = str.split("\\s+");
            // With three tokens or fewer, owner and group stay null and the fallback below
            // applies.
            if (tokens.length > 3) {
                owner = tokens[1];
                group = tokens[2];
            }
            shell.close();
        }

        // 2) Datei erzeugen und Rechte setzen
        final Shell shell = RootUtils.openRootShell();
        L.logDebug("Step 1 fertig: %s", path);

        boolean ok = true;

        // Owner and Group, falls es null ist:
        if (owner == null || group == null)
        {
            // ok decides whether the chown below uses the owner and group read above or root.root.
            ok = false;
            L.logDebug("owner or group is NULL!");
        }
        else
            L.logDebug("owner = %s | group = %s", owner, group);


        int cntr = 1;
        int ec = 0;
        boolean result = false;

        int tries = 3;
        while (cntr <= tries)
        {
            // Sets a static flag of the library, so it stays on for every later shell as well.
            RootShell.debugMode = true;

            final ArrayList<String> res = new ArrayList<>();
            // Any file at newPath is removed first. With copy set, cp copies the file to newPath;
            // otherwise cat writes it there.
            Command command = new Command(0, false, new String[]{
                    "su\n",
                    "rm \"" + newPath + "\"\n",
                    (copy ?
                            ("cp \"" + path + "\" \"" + newPath + "\"\n")
                            :
                            ("cat \"" + path + "\" > \"" + newPath + "\"\n")),
                    "chown " + ((ok ? (owner + "." + group + " ") : "root.root ") + "\"" + newPath + "\"\n"),
                    "chmod 777 \"" + newPath + "\"\n"
            }) {
                @Override
                public void commandOutput(int id, String line) {
                    super.commandOutput(id, line);
                    res.add(line);
                }
            };
            shell.add(command);

            waitForCommand(command);
            ec = command.getExitCode();
            L.logDebug("Step 2 (%d) exitCode = %d", cntr, ec);

            // Success needs the finished command's exit code to be 0. Otherwise the whole command
            // sequence is repeated.
            result = ec == 0;
            if (result)
            {
                // alles ok
                for (int i = 0; i < res.size(); i++)
                {
                    L.logDebug(res.get(i));
                }
                break;
            }

            // sonst nochmal versuchen
            cntr++;
        }

        // The one shell serves every attempt and is closed only after the loop.
        shell.close();
        L.logDebug("Step 3 fertig: %s", path);

        L.logDebug("copyFileToInternal: %b", result);
        return result;
    }

    /**
     * Submits a lone su and returns true only when the finished command's exit code is 0.
     * Opening the root shell can throw instead of returning false.
     */
    public static final boolean isRootAvailable() throws RootDeniedException, IOException, InterruptedException, TimeoutException
    {
        final Shell shell = RootUtils.openRootShell();
        Command command = new Command(0, false, new String[]{
                "su\n"
        });
        shell.add(command);

        RootUtils.waitForCommand(command);
        final int ec = command.getExitCode();

        // The exit code is read after the wait, so the command has finished.
        shell.close();

        return ec == 0;
    }

    /**
     * Callers pass each command with its own newline. The logged exit code is read before the
     * wait; the returned list is complete only because the return comes after waitForCommand.
     */
    public static final List<String> executeCommands(String... commands) throws RootDeniedException, IOException, InterruptedException, TimeoutException
    {
        final List<String> list = new ArrayList<>();
        final Shell shell = RootUtils.openRootShell();
        Command command = new Command(0, false, commands)
        {
            @Override
            public void commandOutput(int id, String line)
            {
                super.commandOutput(id, line);
                list.add(line);
            }
        };
        shell.add(command);
        L.logDebug("exitCode = %d", command.getExitCode());
        RootUtils.waitForCommand(command);
        shell.close();
        return list;
    }

    /**
     * Returns null instead of throwing when any of the four exceptions occurs, after logging it.
     */
    public static List<String> listDirectory(String path)
    {
        try
        {
            return RootNetworkUtil.listDirectory(path);
        }
        catch (IOException | RootDeniedException | TimeoutException | InterruptedException e)
        {
            L.logException(e);
            return null;
        }
    }

    /**
     * dirList must be a listing of the source's folder, e.g. from listDirectory. Nothing happens
     * unless it holds the source's file name. Every existing target is first deleted with plain
     * File calls, then the targets are tried in order. The first path that is copied and exists
     * afterwards is returned, or null if none works, if dirList is null or on an exception.
     */
    public static String copyFileToFirstAvailablePath(List<String> dirList, String source, List<String> targets)
    {
        try
        {
            File sourceFile = new File(source);
            boolean link_found = dirList != null && dirList.contains(sourceFile.getName());
            if (link_found)
            {
                for (int i = 0; i < targets.size(); i++)
                {
                    File file = new File(targets.get(i));
                    if (file.exists())
                    {
                        file.delete();
                    }
                }

                for (int i = 0; i < targets.size(); i++)
                {
                    String target = targets.get(i);
                    File targetFile = new File(target);
                    File existingFolder = targetFile.getParentFile();
                    boolean existed = existingFolder.exists();
                    // mkdirs is tried only when the parent folder is missing.
                    boolean created = !existed && existingFolder.mkdirs();
                    L.logDebug("Directory: exists: %b | created: %b | %s", existed, created, existingFolder.getAbsolutePath());
                    L.logDebug("File: exists: %b", targetFile.exists());
                    // folder ist bereit, kopieren
                    String folder = existingFolder.getAbsolutePath();
                    String file = targetFile.getAbsolutePath();
                    // The single & evaluates the exists check even when the copy failed.
                    boolean copied = RootUtils.copyFileWithPermissions(source , folder, file, true) & targetFile.exists();
                    if (copied)
                        return targetFile.getAbsolutePath();
                }
            }
        }
        catch (IOException | RootDeniedException | TimeoutException | InterruptedException e)
        {
            L.logException(e);
        }
        return null;
    }
}
