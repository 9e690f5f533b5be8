/*
 * Reports progress as current out of total, both stored as given.
 */
package com.michaelflisar.cosy.events;

/**
 * Posted for every contact whose similarities were calculated.
 */
public class SimilProgressEvent
{
    public int current;
    public int total;

    public SimilProgressEvent(int current, int total)
    {
        this.current = current;
        this.total = total;
    }
}
