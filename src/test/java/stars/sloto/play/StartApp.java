/*
 * Runs a whole session with no assertions and prints each screen's visible view tree. show idles
 * the main looper, then walks the content view depth-first through print, indenting each level by
 * two spaces. TextViews show their text and resource images their entry name. Each screen is
 * reached through Fresh.nextScreen or the recorded started intent and opened with Fresh.open. The
 * run ends by printing the saved cash, exp and level.
 */
package stars.sloto.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import gameserver.GameServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stars.sloto.play.util.GameStorage;

/**
 * The app's start (see README): the game's server stand-in comes up on loopback as the HTTP proxy,
 * the app starts from its launcher, and each screen reached is printed. Then it plays as a player
 * would: sends an email in the form page, taps the first game and plays one spin.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer("[\"Email\"]",
                GameServer.message("Tell us your email and get a bonus!", 2, "http://localhost/?method=addInform"));
        server.useAsProxy();
        Fresh.registerSounds();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        show(loading);
        // Waits for the loading screen to start its next screen; by then the sign-up has stored
        // the id printed below.
        Intent next = Fresh.nextScreen(loading);
        GameStorage storage = GameStorage.getInstance();
        System.out.println("-- new player signed up, id " + storage.getId());
        Activity screen = Fresh.open(next);
        show(screen);

        // The form screen comes only when the stored data lacks Email; otherwise the chooser is
        // reached directly.
        if (screen instanceof ExtendActivity) {
            System.out.println("-- the form page sends the email player@example.com");
            WebView web = screen.findViewById(R.id.webView);
            String sent = Uri.parse(shadowOf(web).getLastLoadedUrl()).buildUpon().clearQuery()
                    .appendQueryParameter("Email", "player@example.com").toString();
            // Feeding the submit URL to the client stores the email and starts the chooser, whose
            // intent is opened next.
            shadowOf(web).getWebViewClient().onPageStarted(web, sent, null);
            screen = Fresh.open(shadowOf(screen).getNextStartedActivity());
            show(screen);
        }

        System.out.println("-- tap the first game's preview");
        ViewPager pager = screen.findViewById(R.id.viewPager);
        ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0).getView().findViewById(R.id.imgGamePreview).performClick();
        Activity game = Fresh.open(shadowOf(screen).getNextStartedActivity());
        show(game);

        System.out.println("-- tap GO (bet 10) and wait until the five wheels stop");
        game.findViewById(R.id.go).performClick();
        // Six seconds of looper time let all five wheels stop and the result be handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        show(game);
        // The win dialog exists only when the spin won, so it may be null.
        DialogFragment win = (DialogFragment) game.getFragmentManager().findFragmentByTag("dialog");
        if (win != null) {
            System.out.println("== WinDialog");
            print(win.getView(), "  ");
        }
        System.out.println("-- saved: cash " + storage.getCash() + ", exp " + storage.getExp() + ", level " + storage.getLevel());
        server.stop();
    }

    private static void show(Activity screen) {
        // Idles first so that pending layout and fragment work is done before the tree is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // An image made from a resource prints its entry name in place of text; one with a
            // non-positive id prints no label.
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            text = image > 0 ? " " + view.getResources().getResourceEntryName(image) : "";
        }
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
