package stars.sloto.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stars.sloto.play.util.GameStorage;

/**
 * The app's start (see README): the game's server stand-in comes up on loopback as the HTTP proxy,
 * the app starts from its launcher, and each screen reached is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer("[\"Email\"]",
                GameServer.message("Tell us your email and get a bonus!", 2, "http://localhost/?method=addInform"));
        server.useAsProxy();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        show(loading);
        Intent next = Fresh.nextScreen(loading);
        System.out.println("-- new player signed up, id " + GameStorage.getInstance().getId());
        show(Fresh.open(next));
        server.stop();
    }

    private static void show(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
