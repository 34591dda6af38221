/*
 * Builds a title-less win dialog showing the amount set through setWinCount, the player's level
 * and an experience progress bar, all read from and written back to GameStorage. setWinCount has
 * to be called before the view is created, or the text shows 0. When stored experience is above
 * the bar's maximum, the level goes up by one, experience resets to zero and a toast announces the
 * new level.
 */
package stars.sloto.play.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import stars.sloto.play.R;
import stars.sloto.play.util.GameStorage;

public final class WinDialog extends DialogFragment {

    /**
     * Stays 0 unless setWinCount runs before onCreateView.
     */
    private int winCount;

    public static WinDialog newInstance() {
        return new WinDialog();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int exp = GameStorage.getInstance().getExp();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.win_dialog, container, false);
        TextView winCountTextView = (TextView) rootView.findViewById(R.id.tvWinCount);
        TextView levelTextView = (TextView) rootView.findViewById(R.id.tvLevel);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // A winCount of 50 gives win_message, then "50", then win_coins, concatenated with no
        // added spaces.
        winCountTextView.setText(getResources().getString(R.string.win_message) + this.winCount + getResources().getString(R.string.win_coins));
        levelTextView.setText(String.valueOf(GameStorage.getInstance().getLevel()));
        // Level up once the experience exceeds the progress bar's maximum
        if (exp > progressBar.getMax()) {
            GameStorage.getInstance().setLevel(GameStorage.getInstance().getLevel() + 1);
            Toast.makeText(getActivity(), getResources().getString(R.string.new_level) + GameStorage.getInstance().getLevel(), Toast.LENGTH_SHORT).show();
            exp = 0;
            GameStorage.getInstance().setExp(0);
            // Refreshed because the text set above still shows the old level.
            levelTextView.setText(String.valueOf(GameStorage.getInstance().getLevel()));
        }
        progressBar.setProgress(exp);
        return rootView;
    }

    public final void setWinCount(int winCount) {
        this.winCount = winCount;
    }
}
