/*
 * Stand-in for the Facebook SDK's AppEventsLogger: its servers can't be reached from here and it
 * needs an app id, which the project does not make. It does nothing.
 */
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {

    /**
     * Empty here, while the SDK's method logs app activation.
     */
    public static void activateApp(Application application) {
    }
}
