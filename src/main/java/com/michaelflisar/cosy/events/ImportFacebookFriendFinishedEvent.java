/*
 * Holds the result counters of one friends import as public fields copied from the constructor,
 * with no checks on their values.
 */
package com.michaelflisar.cosy.events;

/**
 * Posted when a friends import from the network is done. importedCount are the new friends,
 * alreadyKnownCount the ones that were already known, withoutIdCount the ones skipped for lack of an
 * id. pageBlocked is set when the friends page was blocked and friends may be missing.
 */
public class ImportFacebookFriendFinishedEvent
{
    public int importedCount;
    public int alreadyKnownCount;
    public int withoutIdCount;
    public boolean pageBlocked;

    /**
     * The arguments follow field order: imported, already known, without id, then the blocked
     * flag.
     */
    public ImportFacebookFriendFinishedEvent(int importedCount, int alreadyKnownCount, int withoutIdCount, boolean pageBlocked)
    {
        this.importedCount = importedCount;
        this.alreadyKnownCount = alreadyKnownCount;
        this.withoutIdCount = withoutIdCount;
        this.pageBlocked = pageBlocked;
    }
}
