/*
 * Fills the same fragment_change_game layout as the playable preview, but with the locked image
 * and the locked description. No click listener is attached, so tapping the image does nothing.
 */
package stars.sloto.play.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import stars.sloto.play.R;

public class LockedPreviewFragment extends Fragment {
    /**
     * Assigned only in onCreateView and holds the image view of the latest inflated layout.
     */
    private ImageView previewView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_game, container, false);
        previewView = (ImageView) rootView.findViewById(R.id.imgGamePreview);
        previewView.setImageResource(R.drawable.locked);
        ((TextView) rootView.findViewById(R.id.tvDescription)).setText(getResources().getString(R.string.locked_description));
        return rootView;
    }
}
