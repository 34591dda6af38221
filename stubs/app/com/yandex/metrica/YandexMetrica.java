/*
 * Stand-in for the AppMetrica analytics SDK: its servers can't be reached from here and it needs an
 * API key, which the project does not make. It does nothing.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public final class YandexMetrica {

    /**
     * The key is ignored here; the SDK's method starts analytics with it.
     */
    public static void activate(Context context, String apiKey) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }
}
