/*
 * Shows a web page in a WebView whose address arrives Base64-encoded in the "destiny" intent
 * extra. One specific encoded value is handled differently: the stored player id is appended to
 * its decoded address, and a stored message dialog may be shown depending on the run count. Every
 * page start is checked for connectivity and for a marker string in the URL. When the marker
 * appears, the Email query parameter is saved into the stored data and the activity switches to
 * ChangeGameActivity and closes. If there is no network, loading waits by polling once a second
 * through a Handler, whose callbacks are cleared in onDestroy.
 */
package stars.sloto.play;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import stars.sloto.play.dialog.MessageDialog;
import stars.sloto.play.util.AppUtils;
import stars.sloto.play.util.GameStorage;

public class ExtendActivity extends AppCompatActivity {

    private String url;
    private WebView webView;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_extend);

        // A missing extra makes url null, so equals throws. The outer catch only logs it, and
        // WebView setup continues with url still null.
        try {
            url = getIntent().getStringExtra("destiny");
            if (url.equals("aHR0cDovL2Jlc3R0dHJ5LmNvbS9zZXJ2ZXItMjMvP21ldGhvZD1hZGRJbmZvcm0maWQ9")) {
                url = AppUtils.decodeBase64(url) + GameStorage.getInstance().getId();
                JSONObject jsonObject = GameStorage.getInstance().getMessage();
                if (jsonObject.has("text") && jsonObject.has("num") && jsonObject.has("src")) {
                    try {
                        // The dialog shows on every num-th run: with num 3, runs 3, 6 and 9 show
                        // it. A non-integer num throws JSONException, which is caught here. A num
                        // of 0 throws ArithmeticException instead, which reaches the outer catch.
                        if (GameStorage.getInstance().getNumRun() % jsonObject.getInt("num") == 0) {
                            MessageDialog dialog = new MessageDialog();
                            dialog.show(getFragmentManager(), "MessageDialog");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                url = AppUtils.decodeBase64(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Accepting third-party cookies is a per-WebView setting only from API 21 (Lollipop).
        // Older versions have only the global accept switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        else
            CookieManager.getInstance().setAcceptCookie(true);
        final AppCompatActivity activity = this;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                // This check runs on every page start, including redirects. Showing the dialog
                // does not return, so the marker check below still runs.
                if (!AppUtils.isNetworkConnected(activity)) {
                    webView.stopLoading();
                    AppUtils.showInternetDialog(activity);
                }
                // The decoded marker may appear anywhere in the URL. When it does, the Email query
                // parameter is taken as the player's email, whether or not a value is present.
                if (url.contains(AppUtils.decodeBase64("P0VtYWlsPQ=="))) {
                    Uri uri = Uri.parse(url);
                    JSONObject dataObject = GameStorage.getInstance().getData();
                    try {
                        dataObject.put("Email", uri.getQueryParameter("Email"));
                        GameStorage.getInstance().setData(dataObject);
                        startActivity(new Intent(activity, ChangeGameActivity.class));
                        finish();
                    } catch (Exception e) {
                        // Reached when the stored data can't be updated, for example when getData
                        // returned null. A new object holding only the email replaces the stored
                        // data, so any earlier keys are dropped. Both paths end by opening
                        // ChangeGameActivity and finishing.
                        JSONObject newData = new JSONObject();
                        try {
                            newData.put("Email", uri.getQueryParameter("Email"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        GameStorage.getInstance().setData(newData);
                        startActivity(new Intent(activity, ChangeGameActivity.class));
                        finish();
                    }
                }
            }
        });
        // When offline at creation, the first load is handed to retryLoad instead of loading at
        // once.
        if (AppUtils.isNetworkConnected(this)) {
            webView.loadUrl(url);
        } else {
            retryLoad();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppUtils.isNetworkConnected(this))
            AppUtils.showInternetDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending retry so it does not call loadUrl on the WebView of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each run posts exactly one new callback, 1000 ms later, until a connection is seen; then it
     * loads url once. Because onCreate starts this chain only once, at most one retry is pending
     * at a time.
     */
    private void retryLoad() {
        final AppCompatActivity activity = this;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (AppUtils.isNetworkConnected(activity)) {
                    webView.loadUrl(url);
                } else {
                    retryLoad();
                }
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // Back only walks the web history. super is not called, so on the first page Back does
        // nothing and the activity stays open.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }
}
