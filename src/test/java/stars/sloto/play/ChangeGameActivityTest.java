/*
 * Drives the game chooser screen under Robolectric. Its header texts are read from GameStorage
 * when the screen is set up. Each of its seven tabs switches the pager to its own page. Only the
 * first page shows the game preview and opens GameActivity on tap; the others show a locked image
 * and description and open nothing. Each test resets storage through Fresh.start first.
 */
package stars.sloto.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stars.sloto.play.util.GameStorage;

@RunWith(RobolectricTestRunner.class)
public class ChangeGameActivityTest {

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if there is none.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void headerShowsEmailCashAndLevel() throws Exception {
        GameStorage storage = Fresh.start();
        Activity chooser = Robolectric.buildActivity(ChangeGameActivity.class).setup().get();
        // A new player has no Email field in the stored data, so the header is expected to be
        // empty.
        assertEquals("", text(chooser, R.id.tvTotalEmail));

        storage.setData(new JSONObject().put("Email", "a@b.c"));
        storage.setCash(1250);
        storage.setLevel(2);
        // A second chooser is built after the storage changes so that its header is set up from
        // the new values.
        chooser = Robolectric.buildActivity(ChangeGameActivity.class).setup().get();
        assertEquals("a@b.c", text(chooser, R.id.tvTotalEmail));
        // The cash line is the total_cash string, the number and the total_coins string joined
        // with no separator.
        assertEquals(chooser.getString(R.string.total_cash) + 1250 + chooser.getString(R.string.total_coins),
                text(chooser, R.id.tvTotalCash));
        assertEquals(2 + chooser.getString(R.string.total_level), text(chooser, R.id.tvTotalLevel));
    }

    @Test
    public void sevenTabsOnlyTheFirstGameOpens() throws Exception {
        Fresh.start();
        Activity chooser = Robolectric.buildActivity(ChangeGameActivity.class).setup().get();
        SmartTabLayout tabs = chooser.findViewById(R.id.smartTabLayout);
        ViewPager pager = chooser.findViewById(R.id.viewPager);
        String[] titles = {"first", "second", "third", "four", "five", "six", "seven"};
        for (int i = 0; i < titles.length; i++) {
            // Each tab view is cast to TextView, so the tabs are expected to be plain text tabs
            // titled in this order.
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i)).getText().toString());
            tabs.getTabAt(i).performClick();
            // Idling the main looper lets the page change and fragment creation run before the
            // pager and page views are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // The page fragment's view exists only once the pager has created that page, which the
            // click and idle above ensure.
            View page = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(i).getView();
            ImageView preview = page.findViewById(R.id.imgGamePreview);
            assertEquals(i == 0 ? R.drawable.preview : R.drawable.locked, shadowOf(preview.getDrawable()).getCreatedFromResId());
            assertEquals(chooser.getString(i == 0 ? R.string.fruit_description : R.string.locked_description),
                    ((TextView) page.findViewById(R.id.tvDescription)).getText().toString());

            preview.performClick();
            // getNextStartedActivity consumes the recorded intent, so each tap is checked on its
            // own; locked pages start nothing and leave it null.
            Intent opened = shadowOf(chooser).getNextStartedActivity();
            if (i == 0) {
                assertEquals(GameActivity.class.getName(), opened.getComponent().getClassName());
            } else {
                assertNull(opened);
            }
        }
    }
}
