/*
 * Shows the player's email, coin total and level above a swipeable pager of seven tabs. The first
 * tab holds the game preview and the other six hold the locked preview. The summary texts are
 * filled in onResume rather than onCreate, so values written to GameStorage while another screen
 * was in front show up when the player returns here.
 */
package stars.sloto.play;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.json.JSONObject;

import stars.sloto.play.fragment.GamePreviewFragment;
import stars.sloto.play.fragment.LockedPreviewFragment;
import stars.sloto.play.util.GameStorage;

public class ChangeGameActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private SmartTabLayout smartTabLayout;
    private TextView emailText;
    private TextView cashText;
    private TextView levelText;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_change_game);

        emailText = (TextView) findViewById(R.id.tvTotalEmail);
        cashText = (TextView) findViewById(R.id.tvTotalCash);
        levelText = (TextView) findViewById(R.id.tvTotalLevel);

        // Pages keep this order: index 0 is the playable preview, and indexes 1 to 6 all use the
        // locked fragment class. The strings passed to add become the tab titles.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("first", GamePreviewFragment.class)
                .add("second", LockedPreviewFragment.class)
                .add("third", LockedPreviewFragment.class)
                .add("four", LockedPreviewFragment.class)
                .add("five", LockedPreviewFragment.class)
                .add("six", LockedPreviewFragment.class)
                .add("seven", LockedPreviewFragment.class)
                .create());

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        smartTabLayout = (SmartTabLayout) findViewById(R.id.smartTabLayout);
        // The tab strip is bound only after the pager has its adapter, because it builds one tab
        // per adapter page.
        smartTabLayout.setViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The labels are built by plain concatenation: with 250 coins the text is the total_cash
        // string, then "250", then the total_coins string. The level text works the same way.
        String cash = getResources().getString(R.string.total_cash) + GameStorage.getInstance().getCash() + getResources().getString(R.string.total_coins);
        String level = GameStorage.getInstance().getLevel() + getResources().getString(R.string.total_level);
        JSONObject dataObject = GameStorage.getInstance().getData();
        // getString throws when the stored data has no Email key, and a null data object throws as
        // well. The catch only logs it, so the email view keeps its old text while cash and level
        // are still set below.
        try {
            emailText.setText(dataObject.getString("Email"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        cashText.setText(cash);
        levelText.setText(level);

    }
}
