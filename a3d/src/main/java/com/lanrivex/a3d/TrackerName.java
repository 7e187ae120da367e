/*
 * Lists tracker kinds; only the app-wide tracker is defined.
 */
package com.lanrivex.a3d;

public enum TrackerName {
    APP_TRACKER
}
