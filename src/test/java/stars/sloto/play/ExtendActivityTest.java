/*
 * Tests the screen that hosts the form page in a WebView, reached from the loading screen while
 * the stored data lacks an Email. Before each test storage is reset and a local GameServer is
 * started and used as proxy; it asks for the Email field and carries a message with the text
 * Hello, the number 2 and PAGE as its link. The server is stopped after each test. The tests cover
 * the form result being merged into stored data, the message dialog on launch counts, the offline
 * dialog and back navigation inside the page history.
 */
package stars.sloto.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import gameserver.GameServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stars.sloto.play.dialog.MessageDialog;
import stars.sloto.play.util.GameStorage;

@RunWith(RobolectricTestRunner.class)
public class ExtendActivityTest {

    /**
     * The message's link; tapping the dialog is expected to open ExtendActivity loading exactly
     * this URL.
     */
    private static final String PAGE = "http://localhost/?method=addInform";

    private final Context app = RuntimeEnvironment.getApplication();
    private GameStorage storage;
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        storage = Fresh.start();
        server = new GameServer("[\"Email\"]", GameServer.message("Hello", 2, PAGE));
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The loading screen's next screen: the extend screen, as the player has no email. */
    private Intent routeFromLoading() throws Exception {
        Intent next = Fresh.nextScreen(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        // The message arrives after the routing intent is issued, so the helper also waits until
        // storage holds its text; otherwise the screen could open before there is a message to
        // show.
        Fresh.until(() -> storage.getMessage().has("text"));
        return next;
    }

    @Test
    public void formPageCarriesTheIdAndTheEmailItSendsIsStored() throws Exception {
        ExtendActivity extend = (ExtendActivity) Fresh.open(routeFromLoading());
        WebView web = extend.findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must end with "=" followed by the stored player id, so the form page is
        // tied to this player.
        assertTrue(page, page.endsWith("=" + storage.getId()));

        // What the page's form sends when submitted.
        String sent = Uri.parse(page).buildUpon().clearQuery().appendQueryParameter("Email", "a@b.c").toString();
        // Calling onPageStarted directly plays the form's submission: a navigation to a URL whose
        // query carries Email, which the client reads.
        shadowOf(web).getWebViewClient().onPageStarted(web, sent, null);
        assertEquals("a@b.c", storage.getData().getString("Email"));
        // After storing the email, the client starts the chooser.
        assertEquals(ChangeGameActivity.class.getName(), shadowOf(extend).getNextStartedActivity().getComponent().getClassName());

        storage.setData(new JSONObject().put("Phone", "1"));
        shadowOf(web).getWebViewClient().onPageStarted(web, sent, null);
        // A second submission merges Email into the existing data instead of replacing it: Phone
        // stays and Email is added after it.
        assertEquals("{\"Phone\":\"1\",\"Email\":\"a@b.c\"}", storage.getData().toString());
    }

    @Test
    public void messageDialogShowsOnEveryNumthLaunchOpensItsPageAndClosesItself() throws Exception {
        FragmentManager first = Fresh.open(routeFromLoading()).getFragmentManager();
        // At launch count 1 no dialog is shown; with the message number 2 it is expected on the
        // second launch.
        assertNull(first.findFragmentByTag("MessageDialog"));

        ExtendActivity extend = (ExtendActivity) Fresh.open(routeFromLoading());
        // Each LoadingActivity setup counts one launch, so this second route makes the count 2.
        assertEquals(2, storage.getNumRun());
        // Idling lets the dialog's fragment transaction commit so findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle();
        // The wall-clock time when the dialog is shown, used to check that it closes on its own no
        // sooner than about five seconds later.
        long shown = System.nanoTime();
        DialogFragment dialog = (DialogFragment) extend.getFragmentManager().findFragmentByTag("MessageDialog");
        assertEquals("Hello", ((TextView) dialog.getView().findViewById(R.id.text)).getText().toString());
        // Tapping the dialog's root view must start ExtendActivity with the message link, and
        // opening that intent must load PAGE.
        dialog.getView().findViewById(R.id.dialog).performClick();
        Intent tapped = shadowOf(extend).getNextStartedActivity();
        assertEquals(ExtendActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(PAGE, shadowOf((WebView) Fresh.open(tapped).findViewById(R.id.webView)).getLastLoadedUrl());

        Fresh.until(() -> extend.getFragmentManager().findFragmentByTag("MessageDialog") == null);
        assertNull(extend.getFragmentManager().findFragmentByTag("MessageDialog"));
        // Wall time is checked, not looper time: at least 4.9 s must pass between showing the
        // dialog and its removal.
        assertTrue(System.nanoTime() - shown >= 4_900_000_000L);

        // A message with a number but no text: a MessageDialog shown with it is expected to remove
        // itself once the looper idles.
        storage.setMessage(new JSONObject().put("num", 1));
        new MessageDialog().show(extend.getFragmentManager(), "NoText");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(extend.getFragmentManager().findFragmentByTag("NoText"));
    }

    @Test
    public void offlineTheInternetDialogOffersWifiAndThePageLoadsOnceOnline() throws Exception {
        Intent next = routeFromLoading();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Clearing the active network before the screen is created makes the device look offline,
        // so the internet dialog appears instead of a page load.
        shadowOf(network).setActiveNetworkInfo(null);
        ExtendActivity extend = (ExtendActivity) Fresh.open(next);
        WebView web = extend.findViewById(R.id.webView);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_message_internet),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button must open the Wi-Fi settings screen, and the page must still be
        // unloaded.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(extend).getNextStartedActivity().getAction());
        assertNull(shadowOf(web).getLastLoadedUrl());

        // After the network is restored, one second of looper time must be enough for the page to
        // load.
        shadowOf(network).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageHistory() throws Exception {
        ExtendActivity extend = (ExtendActivity) Fresh.open(routeFromLoading());
        WebView web = extend.findViewById(R.id.webView);
        // With only the first page in the history there is nothing to go back to, so back must not
        // call goBack; after a second entry it calls goBack once.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        extend.onBackPressed();
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        shadowOf(web).pushEntryToHistory(PAGE);
        extend.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
