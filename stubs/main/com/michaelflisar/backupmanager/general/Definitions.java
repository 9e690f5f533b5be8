// Stand-in for the maker's backupmanager library (not served by any registry): the notification ids
// of the export and import services (apart from the ids the app's own services use).
package com.michaelflisar.backupmanager.general;

public class Definitions {
    public static final int EXPORT_NOTIFICATION_ID = 1001;
    public static final int IMPORT_NOTIFICATION_ID = 1002;
}
