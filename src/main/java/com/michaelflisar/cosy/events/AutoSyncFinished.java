/*
 * Carries the outcome of one UpdateService run as plain public fields, set once by the constructor
 * and read by whoever receives the event.
 */
package com.michaelflisar.cosy.events;

import com.michaelflisar.cosy.services.UpdateService;

/**
 * Posted when an update run of the UpdateService is done. changedCount is the number the
 * sender reports for the run, hasErrors tells if any contact failed.
 */
public class AutoSyncFinished
{
    /**
     * type is the UpdateService.Type of the run, so receivers can tell runs of different kinds
     * apart.
     */
    public UpdateService.Type type;
    public boolean prepareOnly;
    public boolean manual;
    public int changedCount;
    public boolean hasErrors;

    public AutoSyncFinished(UpdateService.Type type, boolean prepareOnly, boolean manual, int changedCount, boolean hasErrors)
    {
        this.type = type;
        this.prepareOnly = prepareOnly;
        this.manual = manual;
        this.changedCount = changedCount;
        this.hasErrors = hasErrors;
    }
}
