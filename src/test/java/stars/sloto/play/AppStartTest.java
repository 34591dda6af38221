/*
 * Checks that the Robolectric runtime builds App as the application, that a freshly reset storage
 * holds the first-start values (1000 cash, 0 exp, level 1, no launches), and that setting up
 * LoadingActivity once raises the launch count to 1.
 */
package stars.sloto.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stars.sloto.play.util.GameStorage;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appLoadsFirstStartStateAndLauncherCountsTheLaunch() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        GameStorage storage = Fresh.start();
        assertEquals(1000, storage.getCash());
        assertEquals(0, storage.getExp());
        assertEquals(1, storage.getLevel());
        assertEquals(0, storage.getNumRun());

        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertEquals(1, storage.getNumRun());
    }
}
