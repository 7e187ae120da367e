// Stand-in for the Crashlytics crash reporter, a vendor service that can't be had here:
// start() does nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
    public static void start(Context context) {
    }
}
