/*
 * Tests the slot game screen, opened the way a player reaches it: from fresh storage, through a
 * tap on the chooser's first preview. The spin helper writes chosen symbols into the activity's
 * private reel lists through reflection and scrolls each WheelView onto them, so payouts can be
 * checked against known rows. The checks cover the bet button cycle, the bet being taken and the
 * cash saved after the wheels stop, row payouts and exp, levelling, the release of sound players,
 * the pay table toast and the home button.
 */
package stars.sloto.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stars.sloto.play.util.GameStorage;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Wheel view ids in reel order; index w pairs with the field reel(w+1).
     */
    private static final int[] WHEELS = {R.id.slotwheel1, R.id.slotwheel2, R.id.slotwheel3, R.id.slotwheel4, R.id.slotwheel5};
    /**
     * Drawables for symbols 1, 2 and 3; the spin rows name symbols by these digits.
     */
    private static final int[] SYMBOLS = {R.drawable.item1, R.drawable.item2, R.drawable.item3};

    private GameStorage storage;
    private GameActivity game;

    @Before
    public void openGameFromTheChooser() throws Exception {
        storage = Fresh.start();
        // Gives the spin and win sounds media info in the player shadow so the game can prepare
        // and play them.
        Fresh.registerSounds();
        Activity chooser = Robolectric.buildActivity(ChangeGameActivity.class).setup().get();
        ViewPager pager = chooser.findViewById(R.id.viewPager);
        ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0).getView().findViewById(R.id.imgGamePreview).performClick();
        game = (GameActivity) Fresh.open(shadowOf(chooser).getNextStartedActivity());
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Scrolls the five wheels, as GO does, onto the rows given (above, middle, below: a symbol 1-3 per
     * reel), landing on the reel's first item on odd reels and its last on even ones, so that the rows
     * above and below wrap around the reel's ends. Returns the cash won.
     */
    @SuppressWarnings("unchecked")
    private int spin(String... rows) throws Exception {
        // spin never presses GO, so no bet is taken and the cash difference is the win alone.
        int cash = storage.getCash();
        for (int w = 0; w < 5; w++) {
            Field reel = GameActivity.class.getDeclaredField("reel" + (w + 1));
            reel.setAccessible(true);
            // Reels 1, 3 and 5 land on item 0; reels 2 and 4 land on item 5, the last of six.
            int landing = w % 2 == 0 ? 0 : 5;
            for (int row = 0; row < 3; row++) {
                ((List<Integer>) reel.get(game)).set((landing + row + 5) % 6, SYMBOLS[rows[row].charAt(w) - '1']);
            }
            WheelView wheel = game.findViewById(WHEELS[w]);
            // Scrolls back 300 items plus the offset to the landing item. 300 is a multiple of 6
            // and indexes wrap, so the wheel ends exactly on landing: current 2 and landing 5 give
            // -297, and 2 - 297 = -295 wraps to 5.
            wheel.scroll(landing - wheel.getCurrentItem() - 300, 2000);
        }
        // Three seconds of looper time cover the 2 s scroll animations and let the game's
        // scroll-finished handling run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int w = 0; w < 5; w++) {
            WheelView wheel = game.findViewById(WHEELS[w]);
            assertEquals(w % 2 == 0 ? 0 : 5, wheel.getCurrentItem());
            // With three visible rows, child 1 is the middle row; its image must be the middle
            // symbol chosen for that reel.
            ImageView middle = wheel.getChildAt(1).findViewById(R.id.image);
            assertEquals(SYMBOLS[rows[1].charAt(w) - '1'], shadowOf(middle.getDrawable()).getCreatedFromResId());
        }
        return storage.getCash() - cash;
    }

    private View winDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // The win dialog is dismissed at once so the next spin starts without it, but its view is
        // still returned for reading.
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("dialog");
        if (dialog == null) {
            return null;
        }
        dialog.dismiss();
        return dialog.getView();
    }

    @Test
    public void moneyButtonStepsTheBetAndWrapsToTen() {
        for (int step = 1; step <= 10; step++) {
            game.findViewById(R.id.money).performClick();
            // Each tap raises the bet by 10 from 10, so taps 1 to 9 show 20 to 100 and the tenth
            // wraps back to 10.
            assertEquals(String.valueOf(step < 10 ? 10 + 10 * step : 10), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void goTakesTheBetAndSavesTheCashOnceTheWheelsStop() {
        View go = game.findViewById(R.id.go);
        View money = game.findViewById(R.id.money);
        go.performClick();
        // GO takes the 10 bet from 1000 at once and disables both buttons while the wheels turn.
        assertEquals("990", text(game.getWindow().getDecorView(), R.id.moneyText));
        assertFalse(go.isEnabled());
        assertFalse(money.isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(go.isEnabled());
        assertTrue(money.isEnabled());
        // Once the wheels stop, the saved cash is 990 plus any win; exp started at 0, so it equals
        // that win.
        assertEquals(990 + storage.getExp(), storage.getCash());
    }

    @Test
    public void eachRowPaysItsLongestRunOfEqualNeighbours() throws Exception {
        String[][] spins = {
            {"12312", "21113", "32123"}, // 3 in the middle row, from the second reel
            {"12312", "12312", "21333"}, // 3 in the row below, at the end
            {"11112", "12312", "32123"}, // 4 in the row above
            {"12312", "21321", "33333"}, // 5 in the row below
            {"11211", "22122", "33133"}, // runs of 2
        };
        // Pay units per spin, each times 10: a run of 3 pays 4, a run of 4 pays 6, a run of 5 pays
        // 10, and runs of 2 pay nothing. Only the longest run in each row counts.
        int[] pays = {4, 4, 6, 10, 0};
        for (int i = 0; i < spins.length; i++) {
            // Exp is reset before each spin so that afterwards it equals that spin's win alone.
            storage.setExp(0);
            int won = spin(spins[i]);
            assertEquals(pays[i] * 10, won);
            assertEquals(won, storage.getExp());
            View dialog = winDialog();
            // No dialog is expected when nothing is won.
            if (won == 0) {
                assertNull(dialog);
            } else {
                assertEquals(game.getString(R.string.win_message) + won + game.getString(R.string.win_coins),
                        text(dialog, R.id.tvWinCount));
            }
        }
    }

    @Test
    public void winDialogRaisesTheLevelOnlyAboveAHundredExp() throws Exception {
        // A run of five pays 100 exp at level 1; the level stays 1 with the bar full, so levelling
        // needs more than 100.
        spin("12312", "21321", "33333");
        View dialog = winDialog();
        assertEquals("1", text(dialog, R.id.tvLevel));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());

        // The next 40 exp bring the total to 140, past 100: level 2, exp back to 0, an empty bar
        // and a new_level toast.
        spin("12312", "21113", "32123");
        dialog = winDialog();
        assertEquals(2, storage.getLevel());
        assertEquals(0, storage.getExp());
        assertEquals("2", text(dialog, R.id.tvLevel));
        assertEquals(0, ((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress());
        assertEquals(game.getString(R.string.new_level) + 2, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachSoundFreesItsPlayerAndAWinIsPaidWhenItsSoundCantBeMade() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer the game creates, so that each one can be
        // checked as released (END state).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        game.findViewById(R.id.go).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        spin("12312", "21113", "32123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At least the spin sound from GO and the win sound from the winning spin are expected.
        assertTrue(players.size() >= 2);
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }

        // Makes the win sound's source throw IOException; the spin must still pay 40, so a failed
        // sound does not stop the payout.
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://stars.sloto.play/" + R.raw.win), new IOException());
        assertEquals(40, spin("12312", "21113", "32123"));
    }

    @Test
    public void tableShowsThePayTableAndHomeGoesBack() {
        game.findViewById(R.id.table).performClick();
        // The pay table is a custom toast whose view has the id toast.
        assertEquals(R.id.toast, ShadowToast.getLatestToast().getView().getId());
        game.findViewById(R.id.home).performClick();
        assertTrue(game.isFinishing());
    }
}
