/*
 * Keeps 47 typed settings in the private SharedPreferences file "mainPrefs" and holds recently
 * read or written values in an LruCache under the same string keys. Each setter first updates the
 * cache (a null String or Set removes the entry instead) and then writes with a synchronous
 * commit. Each getter answers from the cache and, on a miss, reads the file with that key's
 * default and caches the result. The file and cache stay in step only through this class: remove,
 * clear and clearDefined change both, and resetCache drops cached values so getters read the file
 * again. getValue and setValue turn a string resource id into one of the key names and call the
 * matching typed accessor.
 */
package com.michaelflisar.cosy.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.LruCache;

import de.devland.esperandro.CacheActions;
import de.devland.esperandro.SharedPreferenceActions;
import de.devland.esperandro.UnsafeActions;

import java.util.Set;

/**
 * The cache is a per-instance field, so two instances over the same file keep separate caches. A
 * write through one is not seen by the other's getter until the other's entry is evicted or
 * dropped.
 */
public class PrefManager$$Impl
        implements PrefManager, CacheActions, SharedPreferenceActions, UnsafeActions {
  /**
   * Handle to the "mainPrefs" file opened in private mode. Each cache miss and each write goes
   * through it, and get() hands it out directly.
   */
  private final android.content.SharedPreferences preferences;

  /**
   * Values are boxed as Integer, Long, Boolean, String or Set<String>, and each getter casts its
   * entry back to the type it expects, so a key must only be cached with one type. With LruCache's
   * default sizeOf each entry counts as one, so the capacity is a number of entries, and the least
   * recently used entry is evicted once it is exceeded.
   */
  private final LruCache<String, Object> cache;

  /**
   * LruCache rejects a cacheSize of zero or below with IllegalArgumentException, so construction
   * fails before any preference is read.
   */
  public PrefManager$$Impl(Context context, int cacheSize) {
    this.preferences = context.getSharedPreferences("mainPrefs", Context.MODE_PRIVATE );
    this.cache = new LruCache<>(cacheSize);
  }

  public PrefManager$$Impl(Context context) {
    // 47 equals the number of keys this class defines (the removals in clearDefined list them).
    // With this constructor every key can sit in the cache at once without any being evicted.
    this(context, 47);
  }

  public boolean normMode(int value) {
    // The boxed Integer is cached before the write, so normMode() returns this value from the
    // cache straight away.
    cache.put("normMode", value);
    // commit writes to disk synchronously on the calling thread and returns whether it succeeded,
    // and that flag is this setter's result. Every int, long and boolean setter below follows the
    // same two steps: cache.put, then commit.
    return preferences.edit().putInt("normMode", value).commit();
  }

  /**
   * Read path shared by all getters here: cache first, then the file with this key's default, then
   * cache what was read. Example: with "normMode" never stored, the first call misses, getInt
   * returns 1, and 1 is cached. Later calls return the cached 1 without touching the file until
   * the entry is evicted or dropped.
   */
  public int normMode() {
    // Null means a miss: never read yet, evicted by the LRU limit, or dropped by remove, clear,
    // clearDefined or resetCache.
    Integer value = (Integer) cache.get("normMode");

    if(value == null) {
      // getInt throws ClassCastException if the file holds a non-int value under this key.
      // Autoboxing gives a non-null Integer, so the check below passes and the value is cached on
      // each miss.
      value = preferences.getInt("normMode", 1);
      if(value != null) {
        cache.put("normMode", value);
      }
    }
    return value;
  }

  /**
   * A null set removes the cache entry instead of caching null. Android documents putStringSet
   * with null as equivalent to remove, so the key also disappears from the file.
   */
  public boolean filteredAccounts(Set<String> value) {
    if(value != null) {
      // The caller's own set object is cached, so later changes the caller makes to that set show
      // up in filteredAccounts() for as long as the entry stays cached.
      cache.put("filteredAccounts", value);
    }
    else {
      cache.remove("filteredAccounts");
    }
    // The commit result is returned even for the null case, where the commit carries only a
    // removal.
    return preferences.edit().putStringSet("filteredAccounts", value).commit();
  }

 public Set<String> filteredAccounts() {
    Set<String> value = (Set<String>) cache.get("filteredAccounts");

    if(value == null) {
      // Unlike the primitive getters, a miss can end in null: the file default is null and null is
      // not cached. While the key is absent, every call reads the file again.
      value = preferences.getStringSet("filteredAccounts", null);
      if(value != null) {
        cache.put("filteredAccounts", value);
      }
    }
    // Returns null when no set has been stored or after filteredAccounts(null), so callers have to
    // check before iterating.
    return value;
  }

  /**
   * pathHistory(null) drops the cache entry, and putString with null is documented by Android to
   * act like remove. The next pathHistory() call therefore misses, reads the empty default, and
   * caches it.
   */
  public boolean pathHistory(String value) {
    if(value != null) {
      cache.put("pathHistory", value);
    }
    else {
      cache.remove("pathHistory");
    }
    return preferences.edit().putString("pathHistory", value).commit();
  }

  public String pathHistory(){
    String value = (String) cache.get("pathHistory");

    if(value == null) {
      // An absent key yields the empty default, which is then cached like a stored string, so
      // repeated reads stop hitting the file.
      value = preferences.getString("pathHistory", "");
      if(value != null) {
        cache.put("pathHistory", value);
      }
    }
    return value;
  }

  /**
   * The boolean is autoboxed to Boolean for the cache, matching the Boolean cast in silentMode().
   */
  public boolean silentMode(boolean value) {
    cache.put("silentMode", value);
    return preferences.edit().putBoolean("silentMode", value).commit();
  }

  public boolean silentMode() {
    Boolean value = (Boolean) cache.get("silentMode");

    if(value == null) {
      value = preferences.getBoolean("silentMode", false);
      if(value != null) {
        cache.put("silentMode", value);
      }
    }
    return value;
  }

  public boolean filterByParts(boolean value) {
    cache.put("filterByParts", value);
    return preferences.edit().putBoolean("filterByParts", value).commit();
  }

  public boolean filterByParts() {
    Boolean value = (Boolean) cache.get("filterByParts");

    if(value == null) {
      // Defaults differ per key and must match the @Default on the interface method. Here an
      // absent "filterByParts" reads as true, not false.
      value = preferences.getBoolean("filterByParts", true);
      if(value != null) {
        cache.put("filterByParts", value);
      }
    }
    return value;
  }

  public boolean advancedDebugging(boolean value) {
    cache.put("advancedDebugging", value);
    return preferences.edit().putBoolean("advancedDebugging", value).commit();
  }

  public boolean advancedDebugging() {
    Boolean value = (Boolean) cache.get("advancedDebugging");

    if(value == null) {
      value = preferences.getBoolean("advancedDebugging", true);
      if(value != null) {
        cache.put("advancedDebugging", value);
      }
    }
    return value;
  }

  public boolean onlyUseNonZeroProfileId(boolean value) {
    cache.put("onlyUseNonZeroProfileId", value);
    return preferences.edit().putBoolean("onlyUseNonZeroProfileId", value).commit();
  }

  public boolean onlyUseNonZeroProfileId() {
    Boolean value = (Boolean) cache.get("onlyUseNonZeroProfileId");

    if(value == null) {
      value = preferences.getBoolean("onlyUseNonZeroProfileId", true);
      if(value != null) {
        cache.put("onlyUseNonZeroProfileId", value);
      }
    }
    return value;
  }

  public boolean autoCheckManuallyOnly(boolean value) {
    cache.put("autoCheckManuallyOnly", value);
    return preferences.edit().putBoolean("autoCheckManuallyOnly", value).commit();
  }

  public boolean autoCheckManuallyOnly() {
    Boolean value = (Boolean) cache.get("autoCheckManuallyOnly");

    if(value == null) {
      value = preferences.getBoolean("autoCheckManuallyOnly", false);
      if(value != null) {
        cache.put("autoCheckManuallyOnly", value);
      }
    }
    return value;
  }

  public boolean imageHistoryCount(int value) {
    cache.put("imageHistoryCount", value);
    return preferences.edit().putInt("imageHistoryCount", value).commit();
  }

  public int imageHistoryCount() {
    Integer value = (Integer) cache.get("imageHistoryCount");

    if(value == null) {
      value = preferences.getInt("imageHistoryCount", 1);
      if(value != null) {
        cache.put("imageHistoryCount", value);
      }
    }
    return value;
  }

  public boolean automaticExport(boolean value) {
    cache.put("automaticExport", value);
    return preferences.edit().putBoolean("automaticExport", value).commit();
  }

  public boolean automaticExport() {
    Boolean value = (Boolean) cache.get("automaticExport");

    if(value == null) {
      value = preferences.getBoolean("automaticExport", true);
      if(value != null) {
        cache.put("automaticExport", value);
      }
    }
    return value;
  }

  public boolean rootWasGivenOnceAlready(boolean value) {
    cache.put("rootWasGivenOnceAlready", value);
    return preferences.edit().putBoolean("rootWasGivenOnceAlready", value).commit();
  }

  public boolean rootWasGivenOnceAlready() {
    Boolean value = (Boolean) cache.get("rootWasGivenOnceAlready");

    if(value == null) {
      value = preferences.getBoolean("rootWasGivenOnceAlready", false);
      if(value != null) {
        cache.put("rootWasGivenOnceAlready", value);
      }
    }
    return value;
  }

  public boolean lastContactsImageFilterIndex(int value) {
    cache.put("lastContactsImageFilterIndex", value);
    return preferences.edit().putInt("lastContactsImageFilterIndex", value).commit();
  }

  public int lastContactsImageFilterIndex() {
    Integer value = (Integer) cache.get("lastContactsImageFilterIndex");

    if(value == null) {
      value = preferences.getInt("lastContactsImageFilterIndex", 0);
      if(value != null) {
        cache.put("lastContactsImageFilterIndex", value);
      }
    }
    return value;
  }

  /**
   * Same null handling as pathHistory. The other String setters (lastFBImportId,
   * manualCountryPrefix, lastContactsSourceFilterName) work the same way.
   */
  public boolean lastFBImportName(String value) {
    if(value != null) {
      cache.put("lastFBImportName", value);
    }
    else {
      cache.remove("lastFBImportName");
    }
    return preferences.edit().putString("lastFBImportName", value).commit();
  }

  public String lastFBImportName(){
    String value = (String) cache.get("lastFBImportName");

    if(value == null) {
      value = preferences.getString("lastFBImportName", "");
      if(value != null) {
        cache.put("lastFBImportName", value);
      }
    }
    return value;
  }

  public boolean imageTintColor(int value) {
    cache.put("imageTintColor", value);
    return preferences.edit().putInt("imageTintColor", value).commit();
  }

  public int imageTintColor() {
    Integer value = (Integer) cache.get("imageTintColor");

    if(value == null) {
      // A stored value equal to this default cannot be told apart from an absent key through the
      // getter. Only contains("imageTintColor") separates the two cases.
      value = preferences.getInt("imageTintColor", -1);
      if(value != null) {
        cache.put("imageTintColor", value);
      }
    }
    return value;
  }

  public boolean showDebugFunctions(boolean value) {
    cache.put("showDebugFunctions", value);
    return preferences.edit().putBoolean("showDebugFunctions", value).commit();
  }

  public boolean showDebugFunctions() {
    Boolean value = (Boolean) cache.get("showDebugFunctions");

    if(value == null) {
      value = preferences.getBoolean("showDebugFunctions", false);
      if(value != null) {
        cache.put("showDebugFunctions", value);
      }
    }
    return value;
  }

  public boolean autoCheck(int value) {
    cache.put("autoCheck", value);
    return preferences.edit().putInt("autoCheck", value).commit();
  }

  public int autoCheck() {
    Integer value = (Integer) cache.get("autoCheck");

    if(value == null) {
      value = preferences.getInt("autoCheck", 1);
      if(value != null) {
        cache.put("autoCheck", value);
      }
    }
    return value;
  }

  public boolean executedImageChecks(int value) {
    cache.put("executedImageChecks", value);
    return preferences.edit().putInt("executedImageChecks", value).commit();
  }

  public int executedImageChecks() {
    Integer value = (Integer) cache.get("executedImageChecks");

    if(value == null) {
      value = preferences.getInt("executedImageChecks", 0);
      if(value != null) {
        cache.put("executedImageChecks", value);
      }
    }
    return value;
  }

  public boolean executedAutoSyncs(int value) {
    cache.put("executedAutoSyncs", value);
    return preferences.edit().putInt("executedAutoSyncs", value).commit();
  }

  public int executedAutoSyncs() {
    Integer value = (Integer) cache.get("executedAutoSyncs");

    if(value == null) {
      value = preferences.getInt("executedAutoSyncs", 0);
      if(value != null) {
        cache.put("executedAutoSyncs", value);
      }
    }
    return value;
  }

  public boolean executedImageUpdates(int value) {
    cache.put("executedImageUpdates", value);
    return preferences.edit().putInt("executedImageUpdates", value).commit();
  }

  public int executedImageUpdates() {
    Integer value = (Integer) cache.get("executedImageUpdates");

    if(value == null) {
      value = preferences.getInt("executedImageUpdates", 0);
      if(value != null) {
        cache.put("executedImageUpdates", value);
      }
    }
    return value;
  }

  public boolean enableHistory(boolean value) {
    cache.put("enableHistory", value);
    return preferences.edit().putBoolean("enableHistory", value).commit();
  }

  public boolean enableHistory() {
    Boolean value = (Boolean) cache.get("enableHistory");

    if(value == null) {
      value = preferences.getBoolean("enableHistory", false);
      if(value != null) {
        cache.put("enableHistory", value);
      }
    }
    return value;
  }

  public boolean silentPreconditionFailMode(boolean value) {
    cache.put("silentPreconditionFailMode", value);
    return preferences.edit().putBoolean("silentPreconditionFailMode", value).commit();
  }

  public boolean silentPreconditionFailMode() {
    Boolean value = (Boolean) cache.get("silentPreconditionFailMode");

    if(value == null) {
      value = preferences.getBoolean("silentPreconditionFailMode", false);
      if(value != null) {
        cache.put("silentPreconditionFailMode", value);
      }
    }
    return value;
  }

  public boolean limitImageDownloadSize(int value) {
    cache.put("limitImageDownloadSize", value);
    return preferences.edit().putInt("limitImageDownloadSize", value).commit();
  }

  public int limitImageDownloadSize() {
    Integer value = (Integer) cache.get("limitImageDownloadSize");

    if(value == null) {
      // Example: on a file without this key the first call returns 720 and caches it, so a later
      // write through get() with a different value is not seen here until resetCache or remove.
      value = preferences.getInt("limitImageDownloadSize", 720);
      if(value != null) {
        cache.put("limitImageDownloadSize", value);
      }
    }
    return value;
  }

  public boolean syncWhileChargingOnly(boolean value) {
    cache.put("syncWhileChargingOnly", value);
    return preferences.edit().putBoolean("syncWhileChargingOnly", value).commit();
  }

  public boolean syncWhileChargingOnly() {
    Boolean value = (Boolean) cache.get("syncWhileChargingOnly");

    if(value == null) {
      value = preferences.getBoolean("syncWhileChargingOnly", false);
      if(value != null) {
        cache.put("syncWhileChargingOnly", value);
      }
    }
    return value;
  }

  public boolean syncDay(int value) {
    cache.put("syncDay", value);
    return preferences.edit().putInt("syncDay", value).commit();
  }

  public int syncDay() {
    Integer value = (Integer) cache.get("syncDay");

    if(value == null) {
      value = preferences.getInt("syncDay", 6);
      if(value != null) {
        cache.put("syncDay", value);
      }
    }
    return value;
  }

  public boolean lastVersion(int value) {
    cache.put("lastVersion", value);
    return preferences.edit().putInt("lastVersion", value).commit();
  }

  public int lastVersion() {
    Integer value = (Integer) cache.get("lastVersion");

    if(value == null) {
      value = preferences.getInt("lastVersion", 0);
      if(value != null) {
        cache.put("lastVersion", value);
      }
    }
    return value;
  }

  public boolean imageFormatId(int value) {
    cache.put("imageFormatId", value);
    return preferences.edit().putInt("imageFormatId", value).commit();
  }

  public int imageFormatId() {
    Integer value = (Integer) cache.get("imageFormatId");

    if(value == null) {
      value = preferences.getInt("imageFormatId", 0);
      if(value != null) {
        cache.put("imageFormatId", value);
      }
    }
    return value;
  }

  public boolean syncHour(int value) {
    cache.put("syncHour", value);
    return preferences.edit().putInt("syncHour", value).commit();
  }

  public int syncHour() {
    Integer value = (Integer) cache.get("syncHour");

    if(value == null) {
      // Example on a fresh file: the first syncHour() call finds no cache entry, getInt returns
      // 20, and Integer 20 is cached. A second call returns 20 from the cache.
      value = preferences.getInt("syncHour", 20);
      if(value != null) {
        cache.put("syncHour", value);
      }
    }
    return value;
  }

  public boolean lastFBImportId(String value) {
    if(value != null) {
      cache.put("lastFBImportId", value);
    }
    else {
      cache.remove("lastFBImportId");
    }
    return preferences.edit().putString("lastFBImportId", value).commit();
  }

  public String lastFBImportId(){
    String value = (String) cache.get("lastFBImportId");

    if(value == null) {
      value = preferences.getString("lastFBImportId", "");
      if(value != null) {
        cache.put("lastFBImportId", value);
      }
    }
    return value;
  }

  /**
   * The long is cached as a boxed Long, which the Long cast in lastAutoSyncPrepare() expects.
   */
  public boolean lastAutoSyncPrepare(long value) {
    cache.put("lastAutoSyncPrepare", value);
    return preferences.edit().putLong("lastAutoSyncPrepare", value).commit();
  }

  public long lastAutoSyncPrepare() {
    Long value = (Long) cache.get("lastAutoSyncPrepare");

    if(value == null) {
      // The 0L default keeps the call on getLong's long overload. On a fresh file the first read
      // returns 0 and caches Long 0.
      value = preferences.getLong("lastAutoSyncPrepare", 0L);
      if(value != null) {
        cache.put("lastAutoSyncPrepare", value);
      }
    }
    return value;
  }

  public boolean lastChangelog(int value) {
    cache.put("lastChangelog", value);
    return preferences.edit().putInt("lastChangelog", value).commit();
  }

  public int lastChangelog() {
    Integer value = (Integer) cache.get("lastChangelog");

    if(value == null) {
      value = preferences.getInt("lastChangelog", 0);
      if(value != null) {
        cache.put("lastChangelog", value);
      }
    }
    return value;
  }

  public boolean autoCheckFactor(int value) {
    cache.put("autoCheckFactor", value);
    return preferences.edit().putInt("autoCheckFactor", value).commit();
  }

  public int autoCheckFactor() {
    Integer value = (Integer) cache.get("autoCheckFactor");

    if(value == null) {
      value = preferences.getInt("autoCheckFactor", 1);
      if(value != null) {
        cache.put("autoCheckFactor", value);
      }
    }
    return value;
  }

  public boolean tintImage(boolean value) {
    cache.put("tintImage", value);
    return preferences.edit().putBoolean("tintImage", value).commit();
  }

  public boolean tintImage() {
    Boolean value = (Boolean) cache.get("tintImage");

    if(value == null) {
      value = preferences.getBoolean("tintImage", false);
      if(value != null) {
        cache.put("tintImage", value);
      }
    }
    return value;
  }

  public boolean checkForImageChangedOutsideOfApp(boolean value) {
    cache.put("checkForImageChangedOutsideOfApp", value);
    return preferences.edit().putBoolean("checkForImageChangedOutsideOfApp", value).commit();
  }

  public boolean checkForImageChangedOutsideOfApp() {
    Boolean value = (Boolean) cache.get("checkForImageChangedOutsideOfApp");

    if(value == null) {
      value = preferences.getBoolean("checkForImageChangedOutsideOfApp", true);
      if(value != null) {
        cache.put("checkForImageChangedOutsideOfApp", value);
      }
    }
    return value;
  }

  public boolean syncMin(int value) {
    cache.put("syncMin", value);
    return preferences.edit().putInt("syncMin", value).commit();
  }

  public int syncMin() {
    Integer value = (Integer) cache.get("syncMin");

    if(value == null) {
      value = preferences.getInt("syncMin", 0);
      if(value != null) {
        cache.put("syncMin", value);
      }
    }
    return value;
  }

  /**
   * Same Long-based cache entry as lastAutoSyncPrepare; the two long keys are the only ones read
   * with getLong.
   */
  public boolean lastAutoSync(long value) {
    cache.put("lastAutoSync", value);
    return preferences.edit().putLong("lastAutoSync", value).commit();
  }

  public long lastAutoSync() {
    Long value = (Long) cache.get("lastAutoSync");

    if(value == null) {
      value = preferences.getLong("lastAutoSync", 0L);
      if(value != null) {
        cache.put("lastAutoSync", value);
      }
    }
    return value;
  }

  public boolean clearSimilsOnStart(boolean value) {
    cache.put("clearSimilsOnStart", value);
    return preferences.edit().putBoolean("clearSimilsOnStart", value).commit();
  }

  public boolean clearSimilsOnStart() {
    Boolean value = (Boolean) cache.get("clearSimilsOnStart");

    if(value == null) {
      value = preferences.getBoolean("clearSimilsOnStart", true);
      if(value != null) {
        cache.put("clearSimilsOnStart", value);
      }
    }
    return value;
  }

  public boolean useManualCountryPrefix(boolean value) {
    cache.put("useManualCountryPrefix", value);
    return preferences.edit().putBoolean("useManualCountryPrefix", value).commit();
  }

  public boolean useManualCountryPrefix() {
    Boolean value = (Boolean) cache.get("useManualCountryPrefix");

    if(value == null) {
      value = preferences.getBoolean("useManualCountryPrefix", false);
      if(value != null) {
        cache.put("useManualCountryPrefix", value);
      }
    }
    return value;
  }

  public boolean openFriendsPagePause(int value) {
    cache.put("openFriendsPagePause", value);
    return preferences.edit().putInt("openFriendsPagePause", value).commit();
  }

  public int openFriendsPagePause() {
    Integer value = (Integer) cache.get("openFriendsPagePause");

    if(value == null) {
      value = preferences.getInt("openFriendsPagePause", 5);
      if(value != null) {
        cache.put("openFriendsPagePause", value);
      }
    }
    return value;
  }

  public boolean disableErrorOnlyNotifications(boolean value) {
    cache.put("disableErrorOnlyNotifications", value);
    return preferences.edit().putBoolean("disableErrorOnlyNotifications", value).commit();
  }

  public boolean disableErrorOnlyNotifications() {
    Boolean value = (Boolean) cache.get("disableErrorOnlyNotifications");

    if(value == null) {
      value = preferences.getBoolean("disableErrorOnlyNotifications", false);
      if(value != null) {
        cache.put("disableErrorOnlyNotifications", value);
      }
    }
    return value;
  }

  public boolean syncOnWifiOnly(boolean value) {
    cache.put("syncOnWifiOnly", value);
    return preferences.edit().putBoolean("syncOnWifiOnly", value).commit();
  }

  public boolean syncOnWifiOnly() {
    Boolean value = (Boolean) cache.get("syncOnWifiOnly");

    if(value == null) {
      value = preferences.getBoolean("syncOnWifiOnly", false);
      if(value != null) {
        cache.put("syncOnWifiOnly", value);
      }
    }
    return value;
  }

  public boolean manualCountryPrefix(String value) {
    if(value != null) {
      cache.put("manualCountryPrefix", value);
    }
    else {
      cache.remove("manualCountryPrefix");
    }
    return preferences.edit().putString("manualCountryPrefix", value).commit();
  }

  public String manualCountryPrefix(){
    String value = (String) cache.get("manualCountryPrefix");

    if(value == null) {
      value = preferences.getString("manualCountryPrefix", "");
      if(value != null) {
        cache.put("manualCountryPrefix", value);
      }
    }
    return value;
  }

  public boolean lastContactsAutoSyncFilterIndex(int value) {
    cache.put("lastContactsAutoSyncFilterIndex", value);
    return preferences.edit().putInt("lastContactsAutoSyncFilterIndex", value).commit();
  }

  public int lastContactsAutoSyncFilterIndex() {
    Integer value = (Integer) cache.get("lastContactsAutoSyncFilterIndex");

    if(value == null) {
      value = preferences.getInt("lastContactsAutoSyncFilterIndex", 0);
      if(value != null) {
        cache.put("lastContactsAutoSyncFilterIndex", value);
      }
    }
    return value;
  }

  public boolean darkTheme(boolean value) {
    cache.put("darkTheme", value);
    return preferences.edit().putBoolean("darkTheme", value).commit();
  }

  public boolean darkTheme() {
    Boolean value = (Boolean) cache.get("darkTheme");

    if(value == null) {
      value = preferences.getBoolean("darkTheme", false);
      if(value != null) {
        cache.put("darkTheme", value);
      }
    }
    return value;
  }

  public boolean openFriendsPagePauseFrequency(int value) {
    cache.put("openFriendsPagePauseFrequency", value);
    return preferences.edit().putInt("openFriendsPagePauseFrequency", value).commit();
  }

  public int openFriendsPagePauseFrequency() {
    Integer value = (Integer) cache.get("openFriendsPagePauseFrequency");

    if(value == null) {
      value = preferences.getInt("openFriendsPagePauseFrequency", 1);
      if(value != null) {
        cache.put("openFriendsPagePauseFrequency", value);
      }
    }
    return value;
  }

  public boolean silentNotifications(boolean value) {
    cache.put("silentNotifications", value);
    return preferences.edit().putBoolean("silentNotifications", value).commit();
  }

  public boolean silentNotifications() {
    Boolean value = (Boolean) cache.get("silentNotifications");

    if(value == null) {
      value = preferences.getBoolean("silentNotifications", false);
      if(value != null) {
        cache.put("silentNotifications", value);
      }
    }
    return value;
  }

  public boolean lastContactsSourceFilterName(String value) {
    if(value != null) {
      cache.put("lastContactsSourceFilterName", value);
    }
    else {
      cache.remove("lastContactsSourceFilterName");
    }
    return preferences.edit().putString("lastContactsSourceFilterName", value).commit();
  }

  public String lastContactsSourceFilterName(){
    String value = (String) cache.get("lastContactsSourceFilterName");

    if(value == null) {
      value = preferences.getString("lastContactsSourceFilterName", "");
      if(value != null) {
        cache.put("lastContactsSourceFilterName", value);
      }
    }
    return value;
  }

  /**
   * Last of the 47 keys. A new key needs an accessor pair here plus entries in clearDefined,
   * initDefaults, getValue and setValue; otherwise those bulk and generic paths leave it out.
   */
  public boolean lastFriendsAutoSyncFilterIndex(int value) {
    cache.put("lastFriendsAutoSyncFilterIndex", value);
    return preferences.edit().putInt("lastFriendsAutoSyncFilterIndex", value).commit();
  }

  public int lastFriendsAutoSyncFilterIndex() {
    Integer value = (Integer) cache.get("lastFriendsAutoSyncFilterIndex");

    if(value == null) {
      value = preferences.getInt("lastFriendsAutoSyncFilterIndex", 0);
      if(value != null) {
        cache.put("lastFriendsAutoSyncFilterIndex", value);
      }
    }
    return value;
  }

  /**
   * Reads through the returned object see the file directly. Writes through it leave any cached
   * entry for that key unchanged, so the typed getter keeps returning the old value until
   * resetCache, remove or clear drops it.
   */
  public SharedPreferences get() {
    return preferences;
  }

  /**
   * Checks the file only. A key can be absent here while its typed getter still returns a default
   * value (and caches that default).
   */
  @SuppressLint("CommitPrefEdits")
  public boolean contains(String key) {
    return preferences.contains(key);
  }

  /**
   * apply updates the in-memory preferences at once and writes to disk in the background. Dropping
   * the cache entry makes the next typed read fall back to the key's default. Any key string
   * works, not only the 47 defined ones.
   */
  @SuppressLint("CommitPrefEdits")
  public void remove(String key) {
    preferences.edit().remove(key).apply();
    cache.remove(key);
  }

  /**
   * The listener hears changes from the setters, remove, clear and any other writer of the same
   * file. Android keeps only a weak reference to registered listeners, so the caller must hold its
   * own reference for the listener to keep firing.
   */
  public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    preferences.registerOnSharedPreferenceChangeListener(listener);
  }

  /**
   * Only has an effect when given the same listener instance that was registered.
   */
  public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    preferences.unregisterOnSharedPreferenceChangeListener(listener);
  }

  /**
   * Empties the whole file, including keys this class does not define, and the whole cache, so
   * every getter afterwards returns its default.
   */
  @SuppressLint("CommitPrefEdits")
  public void clear() {
    preferences.edit().clear().apply();
    this.cache.evictAll();
  }

  /**
   * Removes only the 47 keys this class defines, leaving any other keys in the file, and drops
   * their cache entries. The removals are batched into one editor and applied together at the end.
   */
  @SuppressLint("CommitPrefEdits")
  public void clearDefined() {
    SharedPreferences.Editor editor = preferences.edit();
    editor.remove("normMode");
    editor.remove("filteredAccounts");
    editor.remove("pathHistory");
    editor.remove("silentMode");
    editor.remove("filterByParts");
    editor.remove("advancedDebugging");
    editor.remove("onlyUseNonZeroProfileId");
    editor.remove("autoCheckManuallyOnly");
    editor.remove("imageHistoryCount");
    editor.remove("automaticExport");
    editor.remove("rootWasGivenOnceAlready");
    editor.remove("lastContactsImageFilterIndex");
    editor.remove("lastFBImportName");
    editor.remove("imageTintColor");
    editor.remove("showDebugFunctions");
    editor.remove("autoCheck");
    editor.remove("executedImageChecks");
    editor.remove("executedAutoSyncs");
    editor.remove("executedImageUpdates");
    editor.remove("enableHistory");
    editor.remove("silentPreconditionFailMode");
    editor.remove("limitImageDownloadSize");
    editor.remove("syncWhileChargingOnly");
    editor.remove("syncDay");
    editor.remove("lastVersion");
    editor.remove("imageFormatId");
    editor.remove("syncHour");
    editor.remove("lastFBImportId");
    editor.remove("lastAutoSyncPrepare");
    editor.remove("lastChangelog");
    editor.remove("autoCheckFactor");
    editor.remove("tintImage");
    editor.remove("checkForImageChangedOutsideOfApp");
    editor.remove("syncMin");
    editor.remove("lastAutoSync");
    editor.remove("clearSimilsOnStart");
    editor.remove("useManualCountryPrefix");
    editor.remove("openFriendsPagePause");
    editor.remove("disableErrorOnlyNotifications");
    editor.remove("syncOnWifiOnly");
    editor.remove("manualCountryPrefix");
    editor.remove("lastContactsAutoSyncFilterIndex");
    editor.remove("darkTheme");
    editor.remove("openFriendsPagePauseFrequency");
    editor.remove("silentNotifications");
    editor.remove("lastContactsSourceFilterName");
    editor.remove("lastFriendsAutoSyncFilterIndex");
    // The cache entries are dropped before the editor is applied, on the same thread. After apply,
    // reads find the keys gone from the file and fall back to defaults.
    this.cache.remove("normMode");
    this.cache.remove("filteredAccounts");
    this.cache.remove("pathHistory");
    this.cache.remove("silentMode");
    this.cache.remove("filterByParts");
    this.cache.remove("advancedDebugging");
    this.cache.remove("onlyUseNonZeroProfileId");
    this.cache.remove("autoCheckManuallyOnly");
    this.cache.remove("imageHistoryCount");
    this.cache.remove("automaticExport");
    this.cache.remove("rootWasGivenOnceAlready");
    this.cache.remove("lastContactsImageFilterIndex");
    this.cache.remove("lastFBImportName");
    this.cache.remove("imageTintColor");
    this.cache.remove("showDebugFunctions");
    this.cache.remove("autoCheck");
    this.cache.remove("executedImageChecks");
    this.cache.remove("executedAutoSyncs");
    this.cache.remove("executedImageUpdates");
    this.cache.remove("enableHistory");
    this.cache.remove("silentPreconditionFailMode");
    this.cache.remove("limitImageDownloadSize");
    this.cache.remove("syncWhileChargingOnly");
    this.cache.remove("syncDay");
    this.cache.remove("lastVersion");
    this.cache.remove("imageFormatId");
    this.cache.remove("syncHour");
    this.cache.remove("lastFBImportId");
    this.cache.remove("lastAutoSyncPrepare");
    this.cache.remove("lastChangelog");
    this.cache.remove("autoCheckFactor");
    this.cache.remove("tintImage");
    this.cache.remove("checkForImageChangedOutsideOfApp");
    this.cache.remove("syncMin");
    this.cache.remove("lastAutoSync");
    this.cache.remove("clearSimilsOnStart");
    this.cache.remove("useManualCountryPrefix");
    this.cache.remove("openFriendsPagePause");
    this.cache.remove("disableErrorOnlyNotifications");
    this.cache.remove("syncOnWifiOnly");
    this.cache.remove("manualCountryPrefix");
    this.cache.remove("lastContactsAutoSyncFilterIndex");
    this.cache.remove("darkTheme");
    this.cache.remove("openFriendsPagePauseFrequency");
    this.cache.remove("silentNotifications");
    this.cache.remove("lastContactsSourceFilterName");
    this.cache.remove("lastFriendsAutoSyncFilterIndex");
    // apply gives no success flag, unlike the per-key setters, and the disk write completes in the
    // background.
    editor.apply();
  }

  /**
   * Writes the current value of each defined key back into the file. Each getter returns the
   * stored value or, if absent, its default, so afterwards each key with a non-null value is
   * present on disk. Example on an empty file: syncHour() yields 20, so "syncHour" = 20 is
   * written. The getters read the file, not this editor, so queued puts do not change later reads
   * here. Running the getters also caches every key except a null filteredAccounts.
   */
  @SuppressLint("CommitPrefEdits")
  public void initDefaults() {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("normMode", normMode());
    // With no set stored this passes null, which Android treats as a removal, so
    // "filteredAccounts" stays absent.
    editor.putStringSet("filteredAccounts", filteredAccounts());
    editor.putString("pathHistory", pathHistory());
    editor.putBoolean("silentMode", silentMode());
    editor.putBoolean("filterByParts", filterByParts());
    editor.putBoolean("advancedDebugging", advancedDebugging());
    editor.putBoolean("onlyUseNonZeroProfileId", onlyUseNonZeroProfileId());
    editor.putBoolean("autoCheckManuallyOnly", autoCheckManuallyOnly());
    editor.putInt("imageHistoryCount", imageHistoryCount());
    editor.putBoolean("automaticExport", automaticExport());
    editor.putBoolean("rootWasGivenOnceAlready", rootWasGivenOnceAlready());
    editor.putInt("lastContactsImageFilterIndex", lastContactsImageFilterIndex());
    editor.putString("lastFBImportName", lastFBImportName());
    editor.putInt("imageTintColor", imageTintColor());
    editor.putBoolean("showDebugFunctions", showDebugFunctions());
    editor.putInt("autoCheck", autoCheck());
    editor.putInt("executedImageChecks", executedImageChecks());
    editor.putInt("executedAutoSyncs", executedAutoSyncs());
    editor.putInt("executedImageUpdates", executedImageUpdates());
    editor.putBoolean("enableHistory", enableHistory());
    editor.putBoolean("silentPreconditionFailMode", silentPreconditionFailMode());
    editor.putInt("limitImageDownloadSize", limitImageDownloadSize());
    editor.putBoolean("syncWhileChargingOnly", syncWhileChargingOnly());
    editor.putInt("syncDay", syncDay());
    editor.putInt("lastVersion", lastVersion());
    editor.putInt("imageFormatId", imageFormatId());
    editor.putInt("syncHour", syncHour());
    editor.putString("lastFBImportId", lastFBImportId());
    editor.putLong("lastAutoSyncPrepare", lastAutoSyncPrepare());
    editor.putInt("lastChangelog", lastChangelog());
    editor.putInt("autoCheckFactor", autoCheckFactor());
    editor.putBoolean("tintImage", tintImage());
    editor.putBoolean("checkForImageChangedOutsideOfApp", checkForImageChangedOutsideOfApp());
    editor.putInt("syncMin", syncMin());
    editor.putLong("lastAutoSync", lastAutoSync());
    editor.putBoolean("clearSimilsOnStart", clearSimilsOnStart());
    editor.putBoolean("useManualCountryPrefix", useManualCountryPrefix());
    editor.putInt("openFriendsPagePause", openFriendsPagePause());
    editor.putBoolean("disableErrorOnlyNotifications", disableErrorOnlyNotifications());
    editor.putBoolean("syncOnWifiOnly", syncOnWifiOnly());
    editor.putString("manualCountryPrefix", manualCountryPrefix());
    editor.putInt("lastContactsAutoSyncFilterIndex", lastContactsAutoSyncFilterIndex());
    editor.putBoolean("darkTheme", darkTheme());
    editor.putInt("openFriendsPagePauseFrequency", openFriendsPagePauseFrequency());
    editor.putBoolean("silentNotifications", silentNotifications());
    editor.putString("lastContactsSourceFilterName", lastContactsSourceFilterName());
    editor.putInt("lastFriendsAutoSyncFilterIndex", lastFriendsAutoSyncFilterIndex());
    // Unlike clear and clearDefined, this commits synchronously, so the call blocks until the
    // write finishes. The commit result is ignored.
    editor.commit();
  }

  /**
   * Drops all cached values without touching the file, so each getter rereads the file on its next
   * call. This is needed after changes made through get(), through another instance, or by another
   * writer, none of which update this cache.
   */
  public void resetCache() {
    this.cache.evictAll();
  }

  /**
   * Turns a string resource id into a key name with context.getString, which throws
   * Resources.NotFoundException for an id that is not a string resource. The value is read through
   * the typed getter, so cache use and defaults match the direct calls. The unchecked cast to V is
   * not verified here: asking for a String from an int key compiles, then fails with
   * ClassCastException where the caller uses the result.
   */
  @SuppressWarnings("unchecked") public <V> V getValue(Context context, int key)
          throws UnsafeActions.UnknownKeyException {
    String keyString = context.getString(key);
    // Keys are tested in turn with equals, so an unknown name costs 47 comparisons. The resource
    // string must match a key name exactly, including case.
    if(keyString.equals("normMode")) {
      // Primitive results are boxed explicitly so they can be cast to V. String and Set results
      // are cast directly, and filteredAccounts may give null.
      return (V)Integer.valueOf(normMode());
    }
    if(keyString.equals("filteredAccounts")) {
      return (V)filteredAccounts();
    }
    if(keyString.equals("pathHistory")) {
      return (V)pathHistory();
    }
    if(keyString.equals("silentMode")) {
      return (V)Boolean.valueOf(silentMode());
    }
    if(keyString.equals("filterByParts")) {
      return (V)Boolean.valueOf(filterByParts());
    }
    if(keyString.equals("advancedDebugging")) {
      return (V)Boolean.valueOf(advancedDebugging());
    }
    if(keyString.equals("onlyUseNonZeroProfileId")) {
      return (V)Boolean.valueOf(onlyUseNonZeroProfileId());
    }
    if(keyString.equals("autoCheckManuallyOnly")) {
      return (V)Boolean.valueOf(autoCheckManuallyOnly());
    }
    if(keyString.equals("imageHistoryCount")) {
      return (V)Integer.valueOf(imageHistoryCount());
    }
    if(keyString.equals("automaticExport")) {
      return (V)Boolean.valueOf(automaticExport());
    }
    if(keyString.equals("rootWasGivenOnceAlready")) {
      return (V)Boolean.valueOf(rootWasGivenOnceAlready());
    }
    if(keyString.equals("lastContactsImageFilterIndex")) {
      return (V)Integer.valueOf(lastContactsImageFilterIndex());
    }
    if(keyString.equals("lastFBImportName")) {
      return (V)lastFBImportName();
    }
    if(keyString.equals("imageTintColor")) {
      return (V)Integer.valueOf(imageTintColor());
    }
    if(keyString.equals("showDebugFunctions")) {
      return (V)Boolean.valueOf(showDebugFunctions());
    }
    if(keyString.equals("autoCheck")) {
      return (V)Integer.valueOf(autoCheck());
    }
    if(keyString.equals("executedImageChecks")) {
      return (V)Integer.valueOf(executedImageChecks());
    }
    if(keyString.equals("executedAutoSyncs")) {
      return (V)Integer.valueOf(executedAutoSyncs());
    }
    if(keyString.equals("executedImageUpdates")) {
      return (V)Integer.valueOf(executedImageUpdates());
    }
    if(keyString.equals("enableHistory")) {
      return (V)Boolean.valueOf(enableHistory());
    }
    if(keyString.equals("silentPreconditionFailMode")) {
      return (V)Boolean.valueOf(silentPreconditionFailMode());
    }
    if(keyString.equals("limitImageDownloadSize")) {
      return (V)Integer.valueOf(limitImageDownloadSize());
    }
    if(keyString.equals("syncWhileChargingOnly")) {
      return (V)Boolean.valueOf(syncWhileChargingOnly());
    }
    if(keyString.equals("syncDay")) {
      return (V)Integer.valueOf(syncDay());
    }
    if(keyString.equals("lastVersion")) {
      return (V)Integer.valueOf(lastVersion());
    }
    if(keyString.equals("imageFormatId")) {
      return (V)Integer.valueOf(imageFormatId());
    }
    if(keyString.equals("syncHour")) {
      return (V)Integer.valueOf(syncHour());
    }
    if(keyString.equals("lastFBImportId")) {
      return (V)lastFBImportId();
    }
    if(keyString.equals("lastAutoSyncPrepare")) {
      // The two long keys come back as Long, so a caller expecting Integer for them fails with
      // ClassCastException.
      return (V)Long.valueOf(lastAutoSyncPrepare());
    }
    if(keyString.equals("lastChangelog")) {
      return (V)Integer.valueOf(lastChangelog());
    }
    if(keyString.equals("autoCheckFactor")) {
      return (V)Integer.valueOf(autoCheckFactor());
    }
    if(keyString.equals("tintImage")) {
      return (V)Boolean.valueOf(tintImage());
    }
    if(keyString.equals("checkForImageChangedOutsideOfApp")) {
      return (V)Boolean.valueOf(checkForImageChangedOutsideOfApp());
    }
    if(keyString.equals("syncMin")) {
      return (V)Integer.valueOf(syncMin());
    }
    if(keyString.equals("lastAutoSync")) {
      return (V)Long.valueOf(lastAutoSync());
    }
    if(keyString.equals("clearSimilsOnStart")) {
      return (V)Boolean.valueOf(clearSimilsOnStart());
    }
    if(keyString.equals("useManualCountryPrefix")) {
      return (V)Boolean.valueOf(useManualCountryPrefix());
    }
    if(keyString.equals("openFriendsPagePause")) {
      return (V)Integer.valueOf(openFriendsPagePause());
    }
    if(keyString.equals("disableErrorOnlyNotifications")) {
      return (V)Boolean.valueOf(disableErrorOnlyNotifications());
    }
    if(keyString.equals("syncOnWifiOnly")) {
      return (V)Boolean.valueOf(syncOnWifiOnly());
    }
    if(keyString.equals("manualCountryPrefix")) {
      return (V)manualCountryPrefix();
    }
    if(keyString.equals("lastContactsAutoSyncFilterIndex")) {
      return (V)Integer.valueOf(lastContactsAutoSyncFilterIndex());
    }
    if(keyString.equals("darkTheme")) {
      return (V)Boolean.valueOf(darkTheme());
    }
    if(keyString.equals("openFriendsPagePauseFrequency")) {
      return (V)Integer.valueOf(openFriendsPagePauseFrequency());
    }
    if(keyString.equals("silentNotifications")) {
      return (V)Boolean.valueOf(silentNotifications());
    }
    if(keyString.equals("lastContactsSourceFilterName")) {
      return (V)lastContactsSourceFilterName();
    }
    if(keyString.equals("lastFriendsAutoSyncFilterIndex")) {
      return (V)Integer.valueOf(lastFriendsAutoSyncFilterIndex());
    }
    // Reached only when the resource string matches none of the 47 keys.
    throw new UnsafeActions.UnknownKeyException(keyString);
  }

  /**
   * Mirror of getValue for writes: the resource string picks the key, and value is cast to that
   * key's boxed type and passed to the typed setter. A value of the wrong type throws
   * ClassCastException, and null for an int, long or boolean key throws NullPointerException on
   * unboxing, both before anything is cached or written. Null for a String or Set key goes through
   * and removes the key. The setter's commit result is discarded.
   */
  public <V> void setValue(Context context, int key, V value)
          throws UnsafeActions.UnknownKeyException {
    String keyString = context.getString(key);
    if(keyString.equals("normMode")) {
      normMode(((Integer)value).intValue());
    } else if(keyString.equals("filteredAccounts")) {
      // The unchecked cast does not check element types, so a Set holding non-String elements
      // passes here and fails later where its elements are read as String.
      filteredAccounts((Set<String>)value);
    } else if(keyString.equals("pathHistory")) {
      pathHistory((String)value);
    } else if(keyString.equals("silentMode")) {
      silentMode(((Boolean)value).booleanValue());
    } else if(keyString.equals("filterByParts")) {
      filterByParts(((Boolean)value).booleanValue());
    } else if(keyString.equals("advancedDebugging")) {
      advancedDebugging(((Boolean)value).booleanValue());
    } else if(keyString.equals("onlyUseNonZeroProfileId")) {
      onlyUseNonZeroProfileId(((Boolean)value).booleanValue());
    } else if(keyString.equals("autoCheckManuallyOnly")) {
      autoCheckManuallyOnly(((Boolean)value).booleanValue());
    } else if(keyString.equals("imageHistoryCount")) {
      imageHistoryCount(((Integer)value).intValue());
    } else if(keyString.equals("automaticExport")) {
      automaticExport(((Boolean)value).booleanValue());
    } else if(keyString.equals("rootWasGivenOnceAlready")) {
      rootWasGivenOnceAlready(((Boolean)value).booleanValue());
    } else if(keyString.equals("lastContactsImageFilterIndex")) {
      lastContactsImageFilterIndex(((Integer)value).intValue());
    } else if(keyString.equals("lastFBImportName")) {
      lastFBImportName((String)value);
    } else if(keyString.equals("imageTintColor")) {
      imageTintColor(((Integer)value).intValue());
    } else if(keyString.equals("showDebugFunctions")) {
      showDebugFunctions(((Boolean)value).booleanValue());
    } else if(keyString.equals("autoCheck")) {
      autoCheck(((Integer)value).intValue());
    } else if(keyString.equals("executedImageChecks")) {
      executedImageChecks(((Integer)value).intValue());
    } else if(keyString.equals("executedAutoSyncs")) {
      executedAutoSyncs(((Integer)value).intValue());
    } else if(keyString.equals("executedImageUpdates")) {
      executedImageUpdates(((Integer)value).intValue());
    } else if(keyString.equals("enableHistory")) {
      enableHistory(((Boolean)value).booleanValue());
    } else if(keyString.equals("silentPreconditionFailMode")) {
      silentPreconditionFailMode(((Boolean)value).booleanValue());
    } else if(keyString.equals("limitImageDownloadSize")) {
      limitImageDownloadSize(((Integer)value).intValue());
    } else if(keyString.equals("syncWhileChargingOnly")) {
      syncWhileChargingOnly(((Boolean)value).booleanValue());
    } else if(keyString.equals("syncDay")) {
      syncDay(((Integer)value).intValue());
    } else if(keyString.equals("lastVersion")) {
      lastVersion(((Integer)value).intValue());
    } else if(keyString.equals("imageFormatId")) {
      imageFormatId(((Integer)value).intValue());
    } else if(keyString.equals("syncHour")) {
      syncHour(((Integer)value).intValue());
    } else if(keyString.equals("lastFBImportId")) {
      lastFBImportId((String)value);
    } else if(keyString.equals("lastAutoSyncPrepare")) {
      // Both long keys need a Long. A literal such as 0 boxes to Integer when passed as V and
      // fails this cast, while 0L works.
      lastAutoSyncPrepare(((Long)value).longValue());
    } else if(keyString.equals("lastChangelog")) {
      lastChangelog(((Integer)value).intValue());
    } else if(keyString.equals("autoCheckFactor")) {
      autoCheckFactor(((Integer)value).intValue());
    } else if(keyString.equals("tintImage")) {
      tintImage(((Boolean)value).booleanValue());
    } else if(keyString.equals("checkForImageChangedOutsideOfApp")) {
      checkForImageChangedOutsideOfApp(((Boolean)value).booleanValue());
    } else if(keyString.equals("syncMin")) {
      syncMin(((Integer)value).intValue());
    } else if(keyString.equals("lastAutoSync")) {
      lastAutoSync(((Long)value).longValue());
    } else if(keyString.equals("clearSimilsOnStart")) {
      clearSimilsOnStart(((Boolean)value).booleanValue());
    } else if(keyString.equals("useManualCountryPrefix")) {
      useManualCountryPrefix(((Boolean)value).booleanValue());
    } else if(keyString.equals("openFriendsPagePause")) {
      openFriendsPagePause(((Integer)value).intValue());
    } else if(keyString.equals("disableErrorOnlyNotifications")) {
      disableErrorOnlyNotifications(((Boolean)value).booleanValue());
    } else if(keyString.equals("syncOnWifiOnly")) {
      syncOnWifiOnly(((Boolean)value).booleanValue());
    } else if(keyString.equals("manualCountryPrefix")) {
      manualCountryPrefix((String)value);
    } else if(keyString.equals("lastContactsAutoSyncFilterIndex")) {
      lastContactsAutoSyncFilterIndex(((Integer)value).intValue());
    } else if(keyString.equals("darkTheme")) {
      darkTheme(((Boolean)value).booleanValue());
    } else if(keyString.equals("openFriendsPagePauseFrequency")) {
      openFriendsPagePauseFrequency(((Integer)value).intValue());
    } else if(keyString.equals("silentNotifications")) {
      silentNotifications(((Boolean)value).booleanValue());
    } else if(keyString.equals("lastContactsSourceFilterName")) {
      lastContactsSourceFilterName((String)value);
    } else if(keyString.equals("lastFriendsAutoSyncFilterIndex")) {
      lastFriendsAutoSyncFilterIndex(((Integer)value).intValue());
    } else {
      // Unknown names throw before the cache or file is touched.
      throw new UnsafeActions.UnknownKeyException(keyString);
    }
  }
}
