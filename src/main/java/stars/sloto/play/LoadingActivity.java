/*
 * Splash screen that waits until the device is online, then either registers a first-time player
 * with the server or keeps the stored id. It then asks the server which data fields it requires
 * and picks the next screen from that list. A Handler poll every second waits for connectivity,
 * and every failed request restarts it, so the flow retries from the top. Each Volley request on
 * the shared queue is started from the previous one's success callback. The player id and a
 * separately fetched message are written into the GameStorage singleton.
 */
package stars.sloto.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import stars.sloto.play.util.AppUtils;
import stars.sloto.play.util.GameStorage;

public class LoadingActivity extends AppCompatActivity {

    /**
     * Created with the activity on the main thread, so posted polls run there, where Volley also
     * delivers responses by default.
     */
    private final Handler handler = new Handler();
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // Needs the GameStorage singleton to be constructed and loaded already; otherwise
        // getInstance or the stored JSON is null and this throws a NullPointerException.
        GameStorage.getInstance().incrementNumRun(1);

        // Only schedules the first poll one second ahead, so requestQueue, assigned just below, is
        // set before any poll reads it.
        waitForNetwork();

        // Passing a null HttpStack lets Volley pick its default network stack; the cast selects
        // that overload.
        requestQueue = Volley.newRequestQueue(this, (HttpStack) null);
        // The cache is cleared before each request, here and in every step below, so a cached
        // response is never served in place of a fresh one.
        requestQueue.getCache().clear();

        // добавляем запрос в очередь
        requestQueue.add(new StringRequest(Request.Method.GET,
                AppUtils.decodeBase64("aHR0cDovL2Jlc3R0dHJ5LmNvbS9zZXJ2ZXItMjMvP21ldGhvZD1nZXRNZXNzYWdl"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Runs alongside the poll. The body must parse as a JSON object, which
                            // replaces the stored message; on a parse failure the trace is printed
                            // and the old message stays.
                            GameStorage.getInstance().setMessage(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the other requests, a failed message fetch is only logged and
                        // never retried.
                        Log.e("error", error.toString());
                    }
                }
        ));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.isNetworkConnected(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any poll still queued, so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        // Halts the queue's dispatchers, which the polls and listeners rely on.
        requestQueue.stop();
    }

    /**
     * Schedules one connectivity check after 1000 ms. It is called again from the offline branch
     * and from each error listener, so retries come one second apart until the fields response is
     * handled or the activity is destroyed.
     */
    private void waitForNetwork() {
        // Captured so the nested anonymous listeners can reach the activity and its private
        // waitForNetwork.
        final LoadingActivity activity = this;
        handler.postDelayed(new Runnable() {
            // A player counts as new when getId returns null or an empty string. getId returns
            // null when no id key is stored, as after a fresh load, because putting a null value
            // in a JSONObject removes the key.
            @Override
            public void run() {
                // Continue once the network connection is up, otherwise check again later.
                if (AppUtils.isNetworkConnected(activity)) {
                    // Сеть запущена и работает, продолжаем запуск как обычно.
                    // Если новый пользователь регистрируемся
                    if (GameStorage.getInstance().getId() == null || GameStorage.getInstance().getId().isEmpty()) { // новый пользователь. регистрируем
                        requestQueue.getCache().clear();
                        // добавляем запрос в очередь
                        requestQueue.add(new StringRequest(
                                Request.Method.POST,
                                AppUtils.decodeBase64("aHR0cDovL2Jlc3R0dHJ5LmNvbS9zZXJ2ZXItMjMv"),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The raw response body becomes the player id and is saved
                                        // at once. A later retry therefore takes the
                                        // returning-player branch instead of registering again.
                                        GameStorage.getInstance().setId(response);

                                        requestQueue.getCache().clear();

                                        // добавляем запрос в очередь
                                        requestQueue.add(new StringRequest(Request.Method.GET,
                                                AppUtils.decodeBase64("aHR0cDovL2Jlc3R0dHJ5LmNvbS9zZXJ2ZXItMjMvP21ldGhvZD1hZGRpdGlvbmFsRmllbGRz"),
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        try {
                                                            // The response must be a JSON array of field names.
                                                            // For example, fields ["a","b"] with stored data
                                                            // {"a":1} stops at "b" and opens ExtendActivity,
                                                            // while an empty array skips the loop and goes
                                                            // straight to ChangeGameActivity.
                                                            JSONArray fields = new JSONArray(response);
                                                            // getData returns null when no data object is
                                                            // stored; if any field is listed, data.has then
                                                            // throws and the catch below routes to
                                                            // ExtendActivity.
                                                            JSONObject data = GameStorage.getInstance().getData();

                                                            for (int i = 0; i < fields.length(); i++) {
                                                                if (!data.has(fields.getString(i))) {
                                                                    Intent intent = new Intent(activity, ExtendActivity.class);
                                                                    intent.putExtra("destiny", "aHR0cDovL2Jlc3R0dHJ5LmNvbS9zZXJ2ZXItMjMvP21ldGhvZD1hZGRJbmZvcm0maWQ9");
                                                                    activity.startActivity(intent);
                                                                    // Finishing closes the loading screen, and the
                                                                    // return ends the loop, so a single missing field is
                                                                    // enough and only one activity starts.
                                                                    activity.finish();
                                                                    return;
                                                                }
                                                            }

                                                            // Reached only when every listed field is already
                                                            // present in the stored data.
                                                            Intent intent = new Intent(activity, ChangeGameActivity.class);
                                                            activity.startActivity(intent);
                                                            activity.finish();
                                                        } catch (Exception e) {
                                                            // Any failure here, such as a body that is not a
                                                            // JSON array or null stored data, leads to the same
                                                            // screen as a missing field.
                                                            Intent intent = new Intent(activity, ExtendActivity.class);
                                                            intent.putExtra("destiny", "aHR0cDovL2Jlc3R0dHJ5LmNvbS9zZXJ2ZXItMjMvP21ldGhvZD1hZGRJbmZvcm0maWQ9");
                                                            activity.startActivity(intent);
                                                            activity.finish();
                                                        }
                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        Log.e("error", error.toString());
                                                        // Restarts the flow after a second; because the id
                                                        // is already stored, the retry skips registration
                                                        // and repeats only this request.
                                                        activity.waitForNetwork();
                                                    }
                                                }
                                        ));
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.e("error", error.toString());
                                        // Registration failed and no id was saved, so the next
                                        // poll registers again.
                                        activity.waitForNetwork();
                                    }
                                }) {
                            // Volley calls getParams for POST requests to build the form-encoded
                            // body of the registration.
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> parameters = new HashMap<>();
                                parameters.put("method", "newUser");
                                TelephonyManager tel = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                                // The SIM country code is upper-cased; if it is empty, the network
                                // country code is sent instead, without upper-casing.
                                String lang = tel.getSimCountryIso().toUpperCase();
                                parameters.put("language", "".equals(lang) ? tel.getNetworkCountryIso() : lang);
                                // Country of the device locale, upper-cased, sent separately from
                                // the SIM or network country.
                                parameters.put("lang_curr", Locale.getDefault().getCountry().toUpperCase());
                                parameters.put("device", AppUtils.getDeviceName());
                                return parameters;
                            }
                        });
                    } else { // старый пользователь. Проверим дополнительные поля
                        // Returning player: the same field check as after registration, with no
                        // registration step.
                        requestQueue.getCache().clear();
                        // добавляем запрос в очередь
                        requestQueue.add(new StringRequest(Request.Method.GET,
                                AppUtils.decodeBase64("aHR0cDovL2Jlc3R0dHJ5LmNvbS9zZXJ2ZXItMjMvP21ldGhvZD1hZGRpdGlvbmFsRmllbGRz"),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONArray fields = new JSONArray(response);
                                            JSONObject data = GameStorage.getInstance().getData();

                                            for (int i = 0; i < fields.length(); i++) {
                                                if (!data.has(fields.getString(i))) {
                                                    Intent intent = new Intent(activity, ExtendActivity.class);
                                                    intent.putExtra("destiny", "aHR0cDovL2Jlc3R0dHJ5LmNvbS9zZXJ2ZXItMjMvP21ldGhvZD1hZGRJbmZvcm0maWQ9");
                                                    activity.startActivity(intent);
                                                    activity.finish();
                                                    return;
                                                }
                                            }

                                            Intent intent = new Intent(activity, ChangeGameActivity.class);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        } catch (Exception e) {
                                            Intent intent = new Intent(activity, ExtendActivity.class);
                                            intent.putExtra("destiny", "aHR0cDovL2Jlc3R0dHJ5LmNvbS9zZXJ2ZXItMjMvP21ldGhvZD1hZGRJbmZvcm0maWQ9");
                                            activity.startActivity(intent);
                                            activity.finish();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.e("error", error.toString());
                                        // Retries from the connectivity poll; a returning player
                                        // repeats only this request.
                                        activity.waitForNetwork();
                                    }
                                }
                        ));
                    }
                } else {
                    // Offline: check again after another second, for as long as polls are not
                    // removed.
                    activity.waitForNetwork();
                }
            }
        }, 1000);

    }
}
