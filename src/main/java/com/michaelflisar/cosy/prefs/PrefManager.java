/*
 * Declares the 47 typed settings kept in the private "mainPrefs" file. Each key is a pair of
 * same-named methods: a setter that takes the value and returns a success flag, and a getter that
 * takes nothing. @Default on a getter gives the value returned when the key is absent, and
 * PrefManager$$Impl reads each key with that same default. The interface-level annotations name
 * the file and its mode and ask for values to be cached on writes as well as reads.
 */
package com.michaelflisar.cosy.prefs;

import de.devland.esperandro.CacheActions;
import de.devland.esperandro.SharedPreferenceActions;
import de.devland.esperandro.SharedPreferenceMode;
import de.devland.esperandro.annotations.Default;
import de.devland.esperandro.annotations.SharedPreferences;
import de.devland.esperandro.annotations.experimental.Cached;

import java.util.Set;

/**
 * The name and mode must stay in step with PrefManager$$Impl, which opens "mainPrefs" with
 * Context.MODE_PRIVATE.
 */
@SharedPreferences(name = PrefManager.PREF_NAME, mode = SharedPreferenceMode.PRIVATE)
@Cached(cacheOnPut = true, support = true)
public interface PrefManager extends CacheActions, SharedPreferenceActions
{
    /**
     * Referenced by the annotation above, so the file name is written in one place on this
     * interface.
     */
    public final static String PREF_NAME = "mainPrefs";

    // ---------------
    // Preferences
    // ---------------

    public boolean normMode(int value);
    /**
     * Changing a default here must be matched in the implementation's read call for the key; for
     * normMode that read uses 1.
     */
    @Default(ofInt = 1)
    public int normMode();

    public boolean filteredAccounts(Set<String> value);
    public Set<String> filteredAccounts();


    /**
     * Passing null to a String setter removes the key, after which the getter returns the empty
     * default.
     */
    public boolean pathHistory(String value);
    @Default(ofString = "")
    public String pathHistory();

    public boolean silentMode(boolean value);
    @Default(ofBoolean = false)
    public boolean silentMode();

    public boolean filterByParts(boolean value);
    @Default(ofBoolean = true)
    public boolean filterByParts();

    public boolean advancedDebugging(boolean value);
    @Default(ofBoolean = true)
    public boolean advancedDebugging();

    public boolean onlyUseNonZeroProfileId(boolean value);
    @Default(ofBoolean = true)
    public boolean onlyUseNonZeroProfileId();

    public boolean autoCheckManuallyOnly(boolean value);
    @Default(ofBoolean = false)
    public boolean autoCheckManuallyOnly();

    public boolean imageHistoryCount(int value);
    @Default(ofInt = 1)
    public int imageHistoryCount();

    public boolean automaticExport(boolean value);
    @Default(ofBoolean = true)
    public boolean automaticExport();

    public boolean rootWasGivenOnceAlready(boolean value);
    @Default(ofBoolean = false)
    public boolean rootWasGivenOnceAlready();

    public boolean lastContactsImageFilterIndex(int value);
    @Default(ofInt = 0)
    public int lastContactsImageFilterIndex();

    public boolean lastFBImportName(String value);
    @Default(ofString = "")
    public String lastFBImportName();

    public boolean imageTintColor(int value);
    @Default(ofInt = -1)
    public int imageTintColor();

    public boolean showDebugFunctions(boolean value);
    @Default(ofBoolean = false)
    public boolean showDebugFunctions();

    public boolean autoCheck(int value);
    @Default(ofInt = 1)
    public int autoCheck();

    public boolean executedImageChecks(int value);
    @Default(ofInt = 0)
    public int executedImageChecks();

    public boolean executedAutoSyncs(int value);
    @Default(ofInt = 0)
    public int executedAutoSyncs();

    public boolean executedImageUpdates(int value);
    @Default(ofInt = 0)
    public int executedImageUpdates();

    public boolean enableHistory(boolean value);
    @Default(ofBoolean = false)
    public boolean enableHistory();

    public boolean silentPreconditionFailMode(boolean value);
    @Default(ofBoolean = false)
    public boolean silentPreconditionFailMode();

    public boolean limitImageDownloadSize(int value);
    @Default(ofInt = 720)
    public int limitImageDownloadSize();

    public boolean syncWhileChargingOnly(boolean value);
    @Default(ofBoolean = false)
    public boolean syncWhileChargingOnly();

    public boolean syncDay(int value);
    @Default(ofInt = 6)
    public int syncDay();

    public boolean lastVersion(int value);
    @Default(ofInt = 0)
    public int lastVersion();

    public boolean imageFormatId(int value);
    @Default(ofInt = 0)
    public int imageFormatId();

    public boolean syncHour(int value);
    @Default(ofInt = 20)
    public int syncHour();

    public boolean lastFBImportId(String value);
    @Default(ofString = "")
    public String lastFBImportId();

    public boolean lastAutoSyncPrepare(long value);
    /**
     * Long keys use ofLong. The implementation's setValue needs a Long, not an Integer, for this
     * key and for lastAutoSync.
     */
    @Default(ofLong = 0)
    public long lastAutoSyncPrepare();

    public boolean lastChangelog(int value);
    @Default(ofInt = 0)
    public int lastChangelog();

    public boolean autoCheckFactor(int value);
    @Default(ofInt = 1)
    public int autoCheckFactor();

    public boolean tintImage(boolean value);
    @Default(ofBoolean = false)
    public boolean tintImage();

    public boolean checkForImageChangedOutsideOfApp(boolean value);
    @Default(ofBoolean = true)
    public boolean checkForImageChangedOutsideOfApp();

    public boolean syncMin(int value);
    @Default(ofInt = 0)
    public int syncMin();

    public boolean lastAutoSync(long value);
    @Default(ofLong = 0)
    public long lastAutoSync();

    public boolean clearSimilsOnStart(boolean value);
    @Default(ofBoolean = true)
    public boolean clearSimilsOnStart();

    public boolean useManualCountryPrefix(boolean value);
    @Default(ofBoolean = false)
    public boolean useManualCountryPrefix();

    public boolean openFriendsPagePause(int value);
    @Default(ofInt = 5)
    public int openFriendsPagePause();

    public boolean disableErrorOnlyNotifications(boolean value);
    @Default(ofBoolean = false)
    public boolean disableErrorOnlyNotifications();

    public boolean syncOnWifiOnly(boolean value);
    @Default(ofBoolean = false)
    public boolean syncOnWifiOnly();

    public boolean manualCountryPrefix(String value);
    @Default(ofString = "")
    public String manualCountryPrefix();

    public boolean lastContactsAutoSyncFilterIndex(int value);
    @Default(ofInt = 0)
    public int lastContactsAutoSyncFilterIndex();

    public boolean darkTheme(boolean value);
    @Default(ofBoolean = false)
    public boolean darkTheme();

    public boolean openFriendsPagePauseFrequency(int value);
    @Default(ofInt = 1)
    public int openFriendsPagePauseFrequency();

    public boolean silentNotifications(boolean value);
    @Default(ofBoolean = false)
    public boolean silentNotifications();

    public boolean lastContactsSourceFilterName(String value);
    @Default(ofString = "")
    public String lastContactsSourceFilterName();

    /**
     * New keys declared here also need their own branches in the implementation's clearDefined,
     * initDefaults, getValue and setValue.
     */
    public boolean lastFriendsAutoSyncFilterIndex(int value);
    @Default(ofInt = 0)
    public int lastFriendsAutoSyncFilterIndex();
}
