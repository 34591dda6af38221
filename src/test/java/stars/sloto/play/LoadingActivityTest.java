/*
 * Tests the launcher screen against a local GameServer that asks for the Email field. With no
 * stored id it signs up; it then asks which fields are needed and routes to ExtendActivity with a
 * destiny extra if the stored data lacks one, or to ChangeGameActivity otherwise. The tests also
 * cover waiting while offline, retrying failed requests and storage surviving a restart. Each test
 * resets storage and stops its server afterwards.
 */
package stars.sloto.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import gameserver.GameServer;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stars.sloto.play.util.AppUtils;
import stars.sloto.play.util.GameStorage;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    private GameStorage storage;
    private GameServer server;

    @Before
    public void startServer() throws Exception {
        storage = Fresh.start();
        server = new GameServer("[\"Email\"]", GameServer.message("Hello", 2, "http://localhost/"));
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String launch() throws Exception {
        Intent next = Fresh.nextScreen(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        // Names the next screen by its short class name, with destiny added when the intent
        // carries that extra, e.g. ".ExtendActivity destiny".
        return next.getComponent().getShortClassName() + (next.hasExtra("destiny") ? " destiny" : "");
    }

    private Map<String, String> request(String method) {
        // Returns the first recorded request whose method parameter matches, or null if the server
        // saw none.
        for (Map<String, String> params : server.requests) {
            if (method.equals(params.get("method"))) {
                return params;
            }
        }
        return null;
    }

    @Test
    public void newPlayerSignsUpAndIsRoutedByTheMissingFields() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With the SIM country set to de, the sign-up must send it upper-cased as language, with
        // the locale's country as lang_curr and the device name.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        assertEquals(".ExtendActivity destiny", launch());
        Map<String, String> signUp = request("newUser");
        assertEquals("DE", signUp.get("language"));
        assertEquals(Locale.getDefault().getCountry().toUpperCase(), signUp.get("lang_curr"));
        assertEquals(AppUtils.getDeviceName(), signUp.get("device"));
        // The first sign-up is expected to get id 1; after the id is cleared, the next one gets 2.
        assertEquals("1", storage.getId());
        Fresh.until(() -> storage.getMessage().has("text"));
        assertEquals("Hello", storage.getMessage().getString("text"));

        // Clearing the id forces a second sign-up; with Email now stored, the route goes to the
        // chooser.
        storage.setId(null);
        storage.setData(new JSONObject().put("Email", "a@b.c"));
        assertEquals(".ChangeGameActivity", launch());
        assertEquals("2", storage.getId());
    }

    @Test
    public void returningPlayerSendsNoSignUpAndIsRoutedTheSameWay() throws Exception {
        storage.setId("7");
        storage.setData(new JSONObject().put("Email", "a@b.c"));
        assertEquals(".ChangeGameActivity", launch());
        storage.setData(new JSONObject().put("Phone", "1"));
        assertEquals(".ExtendActivity destiny", launch());
        // With an id already stored, no newUser request is sent at all and the id is kept.
        assertNull(request("newUser"));
        assertEquals("7", storage.getId());
    }

    @Test
    public void offlineNothingIsAskedUntilTheNetworkIsUp() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Five seconds of looper time while offline must send neither request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(request("newUser"));
        assertNull(request("additionalFields"));

        shadowOf(network).setActiveNetworkInfo(online);
        // Once online again, the screen must go on by itself to sign up and route.
        assertNotNull(Fresh.nextScreen(loading));
        assertNotNull(request("newUser"));
    }

    @Test
    public void aFailedSignUpOrFieldsRequestIsAskedAgainUntilTheServerAnswers() throws Exception {
        // Each case is a stored id and the method the server fails. With no id, both the sign-up
        // and the fields request run; with id 7, only the fields request runs.
        String[][] cases = {{null, "newUser"}, {null, "additionalFields"}, {"7", "additionalFields"}};
        for (String[] failing : cases) {
            storage.setId(failing[0]);
            server.requests.clear();
            server.failing.add(failing[1]);
            Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // Waits until the failing method has been requested at least twice, proving a retry,
            // then lets it succeed and expects routing.
            Fresh.until(() -> server.requests.stream().filter(r -> failing[1].equals(r.get("method"))).count() > 1);
            server.failing.clear();
            assertNotNull(failing[1], Fresh.nextScreen(loading));
        }
    }

    @Test
    public void savedStateComesBackAtTheNextStart() throws Exception {
        storage.setId("5");
        storage.setCash(700);
        storage.setLevel(3);
        // Fresh.start drops the storage instance and runs App.onCreate again, so these values must
        // come back from what was saved.
        GameStorage next = Fresh.start();
        assertEquals("5", next.getId());
        assertEquals(700, next.getCash());
        assertEquals(3, next.getLevel());
    }
}
