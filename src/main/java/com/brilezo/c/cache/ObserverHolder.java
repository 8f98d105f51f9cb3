/*
 * Static slot for the one UsageListener that receives the camera face's photo events. It is null
 * when none is set.
 */
package com.brilezo.c.cache;

/**
 * Holds the listener of the camera face.
 */
public final class ObserverHolder {
    public static UsageListener observer;
}
