/*
 * Shows a song-rating screen: the user taps a star rating, the vote is posted as a form to the
 * station's rateSong.php, and the JSON reply is drawn as a horizontal bar chart of vote counts per
 * star level, with the average filled into the rating bar. The network call runs on a background
 * thread. The chart and labels are then updated back on the UI thread, and setData builds the bar
 * data and colours for that update. Touching the main image closes the screen.
 */
package usa.radio.fpcradio.Rate;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.JSONRetriever;

public class RateActivity extends AppCompatActivity implements OnChartValueSelectedListener  {

    HorizontalBarChart mChart;
    /**
     * Average parsed from the latest reply; being static it is shared by every instance of this
     * screen.
     */
    static float avg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        // Song, artist and station id come from the launching intent and are sent with the vote.
        Intent intent = getIntent();
        if (intent != null)
        {
            final String song = intent.getStringExtra("song");
            final String artist = intent.getStringExtra("artist");
            final String stationId = intent.getStringExtra("station_id");
            final TextView title = (TextView) findViewById(R.id.title);
            final RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);

            final ImageView mainImg = (ImageView)findViewById(R.id.mainImg);

            // Any touch on the main image closes the screen; returning false lets the event carry
            // on to other handlers.
            mainImg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    finish();
                    return false;
                }
            });

            final TextView ratingAvg = (TextView) findViewById(R.id.ratingAvg);

            title.setText(artist+" - "+song);
            title.setTypeface(App.font_bold);

            mChart = (HorizontalBarChart) findViewById(R.id.hbarchart);
            mChart.setDrawBarShadow(true);
            mChart.setDrawValueAboveBar(true);
            mChart.setDescription("");
            // At most five values are drawn, one per star level.
            mChart.setMaxVisibleValueCount(5);
            mChart.setPinchZoom(false);
            mChart.setDrawGridBackground(false);

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                public void onRatingChanged(final RatingBar ratingBar, final float rating, boolean fromUser) {
                    if (!fromUser) return; // the average shown from the reply is no vote

                    // The bar is never re-enabled here, so each opening of the screen sends at
                    // most one vote from the user.
                    ratingBar.setEnabled(false);

                    // Axes are styled only once a vote is cast, because the chart stays hidden
                    // until a reply arrives.
                    XAxis xAxis = mChart.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setTypeface(App.font_bold);
                    xAxis.setDrawAxisLine(false);
                    xAxis.setDrawGridLines(false);
                    xAxis.setGridLineWidth(.3f);
                    xAxis.setTextColor(Color.WHITE);

                    mChart.getAxisLeft().setEnabled(false);
                    mChart.getAxisRight().setEnabled(false);

                    // Endpoint is the app domain, then a path string resource, then
                    // acommon/rateSong.php.
                    final String urlRateSong = AppService.getAppDomain()+App.getContext().getResources().getString(R.string.app_domain_prsr)+"acommon/rateSong.php";
                    // The post runs off the UI thread, and all view changes go through
                    // runOnUiThread in the finally block.
                    Thread rateThread  = new Thread(new Runnable(){ public void run() {

                        final ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

                        try{

                            // Builds an application/x-www-form-urlencoded body whose pairs are
                            // joined by '&', with every key and value URL-encoded.
                            String data = URLEncoder.encode("give_permission", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.give_permission), "UTF-8");
                            data += "&" + URLEncoder.encode("rate", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(rating), "UTF-8");
                            data += "&" + URLEncoder.encode("song", "UTF-8") + "=" + URLEncoder.encode(song, "UTF-8");
                            data += "&" + URLEncoder.encode("artist", "UTF-8") + "=" + URLEncoder.encode(artist, "UTF-8");
                            data += "&" + URLEncoder.encode("station_id", "UTF-8") + "=" + URLEncoder.encode(stationId, "UTF-8");
                            // The device's ANDROID_ID is sent as deviceToken.
                            data += "&" + URLEncoder.encode("deviceToken", "UTF-8") + "=" + URLEncoder.encode(Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8");

                            String response = JSONRetriever.main(urlRateSong, data);

                            if(response!=null && response.length()>0) {
                                JSONObject jsonObject = new JSONObject(response);
                                Iterator<?> keys = jsonObject.keys();

                                // Walks every top-level key: "avg" holds the average as a string,
                                // and each other key holds an object with a "rate" level and a
                                // "count".
                                for (int i = 0; i < jsonObject.length(); i++) {
                                    String key = (String) keys.next();
                                    if (key.equals("avg")) {

                                        avg = Float.parseFloat(jsonObject.getString("avg"));

                                    } else {

                                        JSONObject info = jsonObject.getJSONObject(key);

                                        String levelStr = info.getString("rate");
                                        String valStr = info.getString("count");

                                        // Bar height is the count and the x index is the level
                                        // minus one; for example {"rate":"3","count":"12"} gives a
                                        // bar of 12 at index 2, under the label "3".
                                        yVals1.add(new BarEntry(Integer.parseInt(valStr), Integer.parseInt(levelStr) - 1));
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Sits in finally so the UI step runs even after an IOException or
                            // JSONException; with no bars parsed it leaves the chart hidden.
                            RateActivity.this.runOnUiThread(new Runnable() {
                                public void run() {

                                    if(yVals1.size()>0){

                                        mChart.setVisibility(View.VISIBLE);
                                        if(avg>0) {
                                            // This setRating call fires the listener with fromUser
                                            // false, so it is ignored rather than sent as a new
                                            // vote.
                                            ratingBar.setRating(avg);
                                            ratingAvg.setVisibility(View.VISIBLE);
                                            ratingAvg.setTypeface(App.font_bold);
                                            // Rounds to two decimals, so an average of 3.6666
                                            // shows as "3.67".
                                            ratingAvg.setText(String.format("%.2f", avg));
                                        }

                                        setData(5, yVals1);
                                        mChart.animateY(500);
                                        Legend l = mChart.getLegend();
                                        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
                                        l.setFormSize(8f);
                                        l.setXEntrySpace(4f);
                                    }
                                }
                            });
                        }
                    }});
                    rateThread.start();
                }
            });
        }
    }

    /**
     * Labels the x axis "1" to count and gives each entry a colour chosen by its x index, keeping
     * the order of the entries.
     */
    private void setData(int count, ArrayList<BarEntry> values) {

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xVals.add(String.valueOf(i + 1));
        }

        BarDataSet set1 = new BarDataSet(values, "DataSet");
        set1.setBarSpacePercent(35f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        for(int a=0; a<values.size();a++){
            for(int b=0; b<xVals.size();b++){

                // Matches an entry to the label equal to its x index plus one, so only x indexes 0
                // to 4 get a colour here.
                if(String.valueOf(values.get(a).getXIndex()+1).equals(xVals.get(b))){
                    // Index 4 (five stars) and index 0 (one star) take the two end colours, with
                    // the levels between graded across.
                    if(values.get(a).getXIndex()==4)colors.add(Color.rgb(159, 192, 90));
                    else if(values.get(a).getXIndex()==3)colors.add(Color.rgb(173, 214, 51));
                    else if(values.get(a).getXIndex()==2)colors.add(Color.rgb(255, 216, 52));
                    else if(values.get(a).getXIndex()==1)colors.add(Color.rgb(255, 178, 52));
                    else if(values.get(a).getXIndex()==0)colors.add(Color.rgb(255, 139, 90));
                    else {
                        colors.add(Color.rgb(159, 192, 90));
                    }
                }
            }
        }

        // The colours are used in the same order as the entries, so each bar keeps the colour
        // chosen for its own level.
        set1.setColors(colors);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        data.setValueTypeface(App.font_bold);

        mChart.setData(data);
        Legend l = mChart.getLegend();
        l.setEnabled(false);
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        if (e == null)
            return;
        // Looks up the tapped bar's bounds and on-screen position and only logs them.
        RectF bounds = mChart.getBarBounds((BarEntry) e);
        PointF position = mChart.getPosition(e, mChart.getData().getDataSetByIndex(dataSetIndex).getAxisDependency());

        Log.i("bounds", bounds.toString());
        Log.i("position", position.toString());
    }

    @Override
    public void onNothingSelected() {
    }
}
