/*
 * Shows a spinner, downloads the list of push messages on a worker thread and looks for the one
 * whose id matches the fcm_id extra. fetchMessage builds a NewsItem per message and remembers the
 * index of the match. Back on the UI thread, it either opens NewsItemActivity with the whole list
 * and that index, or shows the no-items toast. The activity finishes in both cases, and at once
 * when there is no network.
 */
package usa.radio.fpcradio.PushNotifications;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pnikosis.materialishprogress.ProgressWheel;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.News.NewsItem;
import usa.radio.fpcradio.News.NewsItemActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.DateTimeFormat;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.JSONRetriever;

/**
 * Opened from a push notification (MenuActivity, extra fcm_id): fetches the messages and shows the one
 * whose "id" is fcm_id the way MessagesFragment shows a message (NewsItemActivity, src "program").
 */
public class PushNotificationsActivity extends AppCompatActivity {

    private String TAG = "App";
    /**
     * getStringExtra can replace this default with null when the extra is absent; the comparison
     * further down checks for null.
     */
    String fcm_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notifications);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor(AppService.menubackground));
            getWindow().setStatusBarColor(Color.parseColor(AppService.menubackground));
        }

        ((RelativeLayout) findViewById(R.id.main_lnr)).setBackgroundColor(Color.parseColor(AppService.itembackgroundstrict));
        ProgressWheel wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        wheel.spin();

        if (getIntent() != null) {
            fcm_id = getIntent().getStringExtra("fcm_id");
        }

        if (InternetAvailability.isNetworkAvailable()) {
            fetchMessage();
        } else {
            setCrouton(AppService.nointernet, "error");
            finish();
        }
    }

    private void fetchMessage() {
        new Thread(new Runnable() {
            public void run() {
                final ArrayList<NewsItem> list = new ArrayList<NewsItem>();
                // Stays -1 unless some message id equals fcm_id; -1 means there is nothing to
                // open.
                int position = -1;

                String givePermission = App.getContext().getResources().getString(R.string.give_permission);
                String domain = AppService.getAppDomain() + getResources().getString(R.string.app_domain_prsr);
                String url = domain + "PushNotifications/" + App.getContext().getResources().getString(R.string.app_domain_ext);
                try {
                    // Current time in whole seconds, sent as the dt field.
                    long unixTime = System.currentTimeMillis() / 1000L;

                    // Each value is URL-encoded so characters such as & or = cannot split the form
                    // fields.
                    String postData = "give_permission=" + URLEncoder.encode(givePermission, "UTF-8") +
                            "&code=" + URLEncoder.encode(AppService.getLanguageSelection(), "UTF-8") +
                            "&dt=" + URLEncoder.encode(String.valueOf(unixTime), "UTF-8");

                    String resp = JSONRetriever.main(url, postData);

                    Log.d(TAG, "resp (PushNotifications): " + resp);

                    if (resp != null) {
                        // The response must be an object keyed "0", "1" and so on, read in order
                        // up to items.length(). A gap in the keys throws JSONException, which ends
                        // the loop with the items read so far.
                        JSONObject items = new JSONObject(resp); // items are keyed by their index as a string
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject jObj = items.getJSONObject(String.valueOf(i));
                            // modifiedAt holds seconds, multiplied by 1000 for the millisecond
                            // Date constructor. A non-numeric value throws NumberFormatException.
                            Date date = new Date(Long.parseLong(jObj.getString("modifiedAt")) * 1000L);
                            list.add(new NewsItem("", jObj.getString("title"), DateTimeFormat.parseDate(date, true), DateTimeFormat.parseTime(date), "", "", jObj.getString("shortdescription"), "", "", 0, 0, ""));
                            if (fcm_id != null && fcm_id.equals(jObj.optString("id"))) {
                                // Records the match's index in list. For example, if fcm_id "12"
                                // matches the third object, position becomes 2. If several ids
                                // match, the last one wins.
                                position = list.size() - 1;
                            }
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } finally {
                    // Copied into a final local so the UI Runnable can read it. The UI step runs
                    // after success and after each caught exception alike.
                    final int found = position;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (found >= 0) {
                                try {
                                    Intent i = new Intent(PushNotificationsActivity.this, NewsItemActivity.class);
                                    i.putExtra("position", found);
                                    // putExtra takes the ArrayList as a Serializable, so its
                                    // NewsItem elements have to be serializable too.
                                    i.putExtra("list", list);
                                    i.putExtra("src", "program");
                                    startActivity(i);
                                } catch (ActivityNotFoundException err) {
                                    err.printStackTrace();
                                }
                            } else {
                                setCrouton(AppService.noitems, "error");
                            }
                            // Finishing here takes this loading screen off the back stack whether
                            // or not a message was opened.
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Only the "error" type shows a toast; any other type is ignored.
     */
    private void setCrouton(String message, String respType) {
        if (respType.equals("error")) {
            Toasty.error(this, message, Toast.LENGTH_LONG, true).show();
        }
    }

}
