/*
 * Prepares process-wide state when the app starts. It loads saved game data into GameStorage
 * before any screen reads it, then starts the Facebook and AppMetrica SDKs, and installs multidex
 * support before the base context is used.
 */
package stars.sloto.play;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.yandex.metrica.YandexMetrica;

import stars.sloto.play.util.GameStorage;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GameStorage storage = new GameStorage(this);
        try {
            // A failed load is only logged, so startup continues and the SDKs are still activated.
            storage.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), "YOUR_APPMETRICA_API_KEY");
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, which runs before onCreate, so classes from
        // secondary dex files are available by the time onCreate runs.
        android.support.multidex.MultiDex.install(this);
    }
}
