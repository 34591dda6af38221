/*
 * Stand-in for the Facebook SDK's FacebookSdk: its servers can't be reached from here and it needs
 * an app id, which the project does not make. It does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /**
     * Empty here, while the SDK's method sets the SDK up.
     */
    public static void sdkInitialize(Context context) {
    }
}
