package stars.sloto.play;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import stars.sloto.play.util.GameStorage;

/** Robolectric keeps GameStorage's first instance between tests: this starts the app anew. */
final class Fresh {

    static GameStorage start() throws Exception {
        Field instance = GameStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        return GameStorage.getInstance();
    }
}
