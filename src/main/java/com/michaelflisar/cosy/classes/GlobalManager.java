/*
 * Lazily created single instance that records when the last update happened, in epoch
 * milliseconds.
 */
package com.michaelflisar.cosy.classes;

public class GlobalManager {

    private static GlobalManager instance;
    /**
     * Stays 0 until updateTimestamp is first called.
     */
    private long lastUpdateTime = 0;

    public static GlobalManager getInstance() {
        if (instance == null)
            instance = new GlobalManager();
        return instance;
    }

    protected GlobalManager() {}

    public void updateTimestamp() {
        lastUpdateTime = System.currentTimeMillis();
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
