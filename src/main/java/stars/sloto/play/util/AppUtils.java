/*
 * Static helpers: a connectivity check, a dialog that leads to Wi-Fi settings, a readable device
 * name and Base64-to-text decoding, plus a small instance holder for one int value.
 */
package stars.sloto.play.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;

import stars.sloto.play.R;

/**
 * App utils class
 */

public class AppUtils {

    private int value;

    /**
     * Checking for Internet
     * @param ctx context
     * @return true/false
     */

    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Offer to set up the Internet
     * @param context context
     */

    public static void showInternetDialog(final Context context) {
        // Back presses and outside taps cannot dismiss the dialog. Its single button opens Wi-Fi
        // settings only if the device is still offline when tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_message_internet)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!isNetworkConnected(context)) {
                            Intent myIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            // NEW_TASK lets the settings screen start from a context that is not
                            // an activity.
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(myIntent);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Brand and model devices
     * @return the model for sending to the server
     */

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The maker is not repeated when the model already starts with it, and the check is
        // case-sensitive. For example, maker "Google" with model "Google Pixel" gives "Google
        // Pixel", while "samsung" with "SM-G950F" gives "Samsung SM-G950F".
        if (model.startsWith(manufacturer)) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model;
        }
    }

    private static String capitalizeFirst(String s) {
        // Null or empty input yields an empty string rather than failing on charAt.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (!Character.isUpperCase(first)) {
            return Character.toUpperCase(first) + s.substring(1);
        } else {
            return s;
        }
    }

    /**
     * Decoding a base64 string
     * @param string base64 encoded text
     * @return decoded string
     */

    public static String decodeBase64(String string) {
        byte[] url = Base64.decode(string, Base64.DEFAULT);
        String out = "";
        try {
            // Java always provides UTF-8, so the empty-string fallback is not expected to apply.
            // Invalid Base64 input makes Base64.decode throw before this point.
            out = new String(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * The group argument is ignored; a new instance starts with value 0.
     */
    public AppUtils(ViewGroup group) {}

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void reset() {
        value = 0;
    }
}
