package com.michaelflisar.cosy.events;

/**
 * Posted when a friends import from the network is done. importedCount are the new friends,
 * totalCount the ones that were already known, withoutIdCount the ones skipped for lack of an
 * id. notificationBlocked is set when the friends page was blocked and friends may be missing.
 */
public class ImportFacebookFriendFinishedEvent
{
    public int importedCount;
    public int totalCount;
    public int withoutIdCount;
    public boolean notificationBlocked;

    public ImportFacebookFriendFinishedEvent(int importedCount, int totalCount, int withoutIdCount, boolean notificationBlocked)
    {
        this.importedCount = importedCount;
        this.totalCount = totalCount;
        this.withoutIdCount = withoutIdCount;
        this.notificationBlocked = notificationBlocked;
    }
}
