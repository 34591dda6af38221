/*
 * Shows a title-less dialog pinned to the top of the screen whose text comes from the JSON message
 * held in the shared GameStorage singleton. Tapping the dialog opens ExtendActivity, passing the
 * message's "src" value as the "destiny" extra. Every view creation also starts a background task
 * that waits five seconds and then dismisses the dialog. If "text" cannot be read, the click
 * handler is never attached and the dialog is dismissed right after it is shown.
 */
package stars.sloto.play.dialog;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.json.JSONException;

import stars.sloto.play.ExtendActivity;
import stars.sloto.play.R;
import stars.sloto.play.util.GameStorage;

public final class MessageDialog extends DialogFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the layout is inflated and handed to the dialog, since window features
        // can only be requested before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.TOP);
        View view = inflater.inflate(R.layout.message_dialog, container, false);
        try {
            TextView textTV = (TextView) view.findViewById(R.id.text);
            // getString throws JSONException when the message has no "text" key, which skips the
            // click listener below and goes straight to the catch.
            textTV.setText(GameStorage.getInstance().getMessage().getString("text"));
            view.findViewById(R.id.dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ExtendActivity.class);
                    try {
                        // "src" is read again at tap time, so a message changed in GameStorage
                        // after the dialog opened sends its new value; a missing key leaves the
                        // extra out, but the activity still starts.
                        intent.putExtra("destiny", GameStorage.getInstance().getMessage().getString("src"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getActivity().startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Dismissed once the dialog is made: dismissing while it is made leaves no dialog to
            // show the view in.
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    dismiss();
                }
            });
        }
        // Starts even when the dismiss above is on its way.
        new DelayedDismissTask().execute();
        return view;
    }

    // Closes the dialog on its own after five seconds.
    final class DelayedDismissTask extends AsyncTask<Void, Void, Void> {
        private Void pause() {
            try {
                // Sleeps on the task's worker thread, so the UI stays responsive during the wait;
                // an interrupt ends the wait early and the dismissal comes sooner.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final Void doInBackground(Void... params) {
            return pause();
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            try {
                // onPostExecute runs on the main thread, where dismiss must be called; any
                // exception it throws is swallowed, for instance when the dialog is already gone
                // by the time five seconds pass.
                dismiss();
            } catch (Exception e) {
            }
            super.onPostExecute(aVoid);
        }
    }
}
