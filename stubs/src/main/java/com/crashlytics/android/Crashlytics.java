// Stand-in for the Crashlytics crash reporter, a vendor service that can't be had here:
// start() only records that crash reporting was started.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
    private static boolean _started = false;

    public static void start(Context context) {
        _started = true;
    }

    public static boolean isStarted() {
        return _started;
    }
}
