package stars.sloto.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stars.sloto.play.util.GameStorage;

/** Robolectric keeps GameStorage's first instance between tests: this starts the app anew. */
final class Fresh {

    static GameStorage start() throws Exception {
        // Clearing this static field makes getInstance build a new instance, which reads the saved
        // state again.
        Field instance = GameStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The receiver is null because the field is static.
        instance.set(null, null);
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        return GameStorage.getInstance();
    }

    /** The device's part: the game's sounds can be played. */
    static void registerSounds() {
        for (int sound : new int[] {R.raw.spin, R.raw.win}) {
            // Each sound gets a 500 ms duration and no preparation delay; ShadowMediaPlayer fails
            // to prepare a source it has no media info for.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://stars.sloto.play/" + sound),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    /** Runs the main looper (its clock a tenth of a second a step) until done, for up to 10 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // 200 steps: 20 s of looper time and at least 10 s of real time, in which the server's
        // threads can answer. On timeout it just returns, and the caller's next check fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The screen that the activity opens next, once the server has answered. */
    static Intent nextScreen(Activity from) throws InterruptedException {
        Intent[] next = {null};
        // The array lets the lambda keep the intent; each poll takes an intent off the queue.
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen that the intent names, as the app does. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws unless the class is an Activity; the intent is passed on so its extras
        // reach the screen.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
