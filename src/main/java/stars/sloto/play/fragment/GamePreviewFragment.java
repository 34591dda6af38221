/*
 * Shows a game's preview image and the fruit description in the shared fragment_change_game
 * layout. Tapping the image starts GameActivity, using the hosting activity as context.
 */
package stars.sloto.play.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import stars.sloto.play.GameActivity;
import stars.sloto.play.R;

public class GamePreviewFragment extends Fragment {

    /**
     * An inner class, so startActivity and getActivity resolve to the enclosing fragment.
     */
    final class PreviewClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            startActivity(new Intent(getActivity(), GameActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_game, container, false);
        ImageView previewView = (ImageView) rootView.findViewById(R.id.imgGamePreview);
        previewView.setImageResource(R.drawable.preview);
        // Only the image takes taps; the description text has no listener.
        previewView.setOnClickListener(new PreviewClickListener());
        ((TextView) rootView.findViewById(R.id.tvDescription)).setText(getResources().getString(R.string.fruit_description));
        return rootView;
    }
}
