/*
 * A signal with no payload; its type alone tells receivers the theme changed.
 */
package com.michaelflisar.cosy.events;

/**
 * Has no fields; posted when the theme setting changed.
 */
public class ThemeChangedEvent
{
    public ThemeChangedEvent()
    {
    }
}
