/*
 * Fills each row of a list of top-rated songs with artist, song, average rate and vote count, plus
 * share, video-search and rate buttons. Fonts, AppService colour strings and theme icons are
 * applied only when a row is first inflated, and the looked-up views are cached in a ViewHolder
 * kept as the row's tag. Reused rows only get their background, texts and click listeners bound
 * again. The rate button posts the item to a web service on a background thread, then on the UI
 * thread opens RateActivity only when the reply's "voted" is 1 and shows a notice otherwise.
 */
package usa.radio.fpcradio.Stations.TopRated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.Rate.RateActivity;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.JSONRetriever;
import usa.radio.fpcradio.widgets.TinyUrl;

public class TopRatedItemAdapter extends ArrayAdapter<TopRatedItem> {

    private Context context;
    private int layoutResourceId;
    /**
     * Holds the same list object given to super, so the positions getView reads match the items
     * ArrayAdapter counts.
     */
    private ArrayList<TopRatedItem> data = new ArrayList<>();
    /**
     * Sizes go to setTextSize(int), which takes scaled pixels.
     */
    private int txtSize;
    private int txtSizeMoto;
    private boolean hasShare;
    /**
     * Used to start intents and to post results back to the UI thread; the rate flow checks it for
     * null before doing so.
     */
    private Activity activity;

    private static String TAG = "App";

    public TopRatedItemAdapter(Activity activity, Context context, int layoutResourceId, ArrayList<TopRatedItem> data, boolean hasShare) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.activity = activity;
        this.data = data;
        this.hasShare = hasShare;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dens = metrics.densityDpi;
        // Only screens denser than the 160 dpi default get the larger pair: at 320 dpi the sizes
        // are 20 and 18, and at exactly 160 dpi they are 16 and 14.
        txtSize = (dens > DisplayMetrics.DENSITY_DEFAULT) ? 20 : 16; txtSizeMoto = (dens > DisplayMetrics.DENSITY_DEFAULT) ? 18 : 14;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        final ViewHolder holder;
        // A null row means nothing can be recycled, so a new row is inflated, styled once and
        // given a holder; otherwise the holder is taken back from the tag.
        if (row == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(layoutResourceId, null);

            holder.rowLnr = row.findViewById(R.id.rowLnr);

            holder.artist = row.findViewById(R.id.artist);
            holder.song = row.findViewById(R.id.song);

            holder.avg = row.findViewById(R.id.avg);

            holder.searchBtn = row.findViewById(R.id.searchBtn);
            holder.shareBtn = row.findViewById(R.id.shareBtn);

            holder.votes = row.findViewById(R.id.votes);
            holder.votesLnr = row.findViewById(R.id.votesLnr);

            holder.avatar = row.findViewById(R.id.avatar);

            holder.rateBtn = row.findViewById(R.id.rateBtn);

            holder.artist.setTextSize(txtSize);
            holder.artist.setTypeface(App.font_bold);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // every AppService colour string used here must be a valid colour such as "#RRGGBB".
            holder.artist.setTextColor(Color.parseColor(AppService.listtitle));

            holder.song.setTextSize(txtSizeMoto);
            holder.song.setTypeface(App.font_light);
            holder.song.setTextColor(Color.parseColor(AppService.listtitle));

            holder.avg.setTextSize(28);
            holder.avg.setTypeface(App.font_bold);
            holder.avg.setTextColor(Color.parseColor(AppService.maintitle));

            holder.votesLnr.setBackgroundColor(Color.parseColor(AppService.mainbackground));
            holder.votes.setTextSize(18);
            holder.votes.setTypeface(App.font_light);
            holder.votes.setTextColor(Color.parseColor(AppService.maintitle));

            holder.shareBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.share_bg));

            holder.rateBtn.setBackgroundColor(Color.parseColor(AppService.mainbackground));

            String enableVideoSearch = AppService.enablevideosearch;
            // Visibility is decided only at inflation, so a recycled row keeps the state it was
            // created with.
            if(enableVideoSearch != null && enableVideoSearch.equals("yes")) holder.searchBtn.setVisibility(View.VISIBLE);
            else holder.searchBtn.setVisibility(View.GONE);

            String maintheme = AppService.maintheme;
            // Any value other than "light", null included, selects the non-dark icon set.
            if(maintheme != null && maintheme.equals("light")) {
                holder.searchBtn.setImageResource(R.drawable.video_icon_dark);
                holder.avatar.setImageResource(R.drawable.avatar_dark);
                holder.rateBtn.setImageResource(R.drawable.rate_icon_dark);
            }
            else {
                holder.searchBtn.setImageResource(R.drawable.video_icon);
                holder.avatar.setImageResource(R.drawable.avatar);
                holder.rateBtn.setImageResource(R.drawable.rate_icon);
            }

            holder.searchBtn.setBackgroundColor(Color.parseColor(AppService.mainbackground));

            // Storing the holder lets later calls that reuse this row skip every findViewById
            // lookup.
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder) row.getTag();
        }

        String listbackground = AppService.listbackground;
        // Reapplied on every bind, unlike the styling above, so it follows the current AppService
        // value.
        holder.rowLnr.setBackgroundColor(Color.parseColor(listbackground));

        // These finals are what the listeners below capture; since the listeners are replaced on
        // each bind, a recycled row always acts on the item now shown.
        final TopRatedItem item = data.get(position);
        final String artist = item.getArtist();
        final String song = item.getSong();

        holder.artist.setText(artist);
        holder.song.setText(song);

        holder.avg.setText(item.getAvg());

        holder.votes.setText(item.getVotes());

        // hasShare is fixed for the adapter's lifetime, so either every row gets this listener or
        // every share button is hidden.
        if(hasShare) holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the text, including the TinyUrl.getTinyUrl call, and starts the chooser
                // from this worker thread rather than the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String googlePlayURL = "https://play.google.com/store/apps/details?id=" + App.getContext().getPackageName();
                        String shareBody = AppService.applicationname + "\n";
                        // An empty artist drops the song line. For artist "A" and song "B", the
                        // text is the app name, then "A - B", then "Google Play: " and the
                        // returned link, each on its own line.
                        if (artist.length() > 0) {
                            shareBody += artist + " - " + song + "\n";
                        }
                        shareBody += "Google Play: " + TinyUrl.getTinyUrl(googlePlayURL);

                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        sharingIntent.setType("text/plain");
                        activity.startActivity(Intent.createChooser(sharingIntent, ""));
                    }
                }).start();
            }
        });
        else holder.shareBtn.setVisibility(View.GONE);

        holder.searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.encode escapes the query, so "A - B" becomes "A%20-%20B" in the link.
                final String webLink = "https://www.youtube.com/results?search_query="+ Uri.encode(artist + " - " + song);

                // When offline, nothing is opened and the nointernet message is shown as an error
                // crouton.
                if(InternetAvailability.isNetworkAvailable()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));
                            activity.startActivity(i);
                        }
                    }).start();
                }
                else MenuActivity.setCrouton(AppService.nointernet, "error");
            }
        });

        holder.rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The endpoint is the app domain, then a string resource, then the fixed script
                // path.
                String webServiceURL = AppService.getAppDomain() + App.getContext().getResources().getString(R.string.app_domain_prsr) + "acommon/rateSong.php";

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Stays 0 if encoding or the request throws, if the reply is null or
                        // empty, or if "voted" is missing, because getInt then throws
                        // JSONException; every one of these cases ends in the novote notice.
                        int canVote = 0;
                        try {
                            // Builds a form-encoded body; URLEncoder with UTF-8 turns a space into
                            // "+" and escapes "&" and "=" inside values, so artist or song text
                            // cannot split the fields.
                            String data = URLEncoder.encode("give_permission", "UTF-8") + "=" + URLEncoder.encode(App.getContext().getResources().getString(R.string.give_permission), "UTF-8");
                            data += "&" + URLEncoder.encode("artist", "UTF-8") + "=" + URLEncoder.encode(item.getArtist(), "UTF-8");
                            data += "&" + URLEncoder.encode("song", "UTF-8") + "=" + URLEncoder.encode(item.getSong(), "UTF-8");
                            data += "&" + URLEncoder.encode("station_id", "UTF-8") + "=" + URLEncoder.encode(item.getStationId(), "UTF-8");
                            // The ANDROID_ID value is sent as deviceToken so the server can tell
                            // which device asks to vote.
                            String deviceToken = Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                            data += "&" + URLEncoder.encode("deviceToken", "UTF-8") + "=" + URLEncoder.encode(deviceToken, "UTF-8");

                            String json = JSONRetriever.main(webServiceURL, data);
                            if(json != null && json.length() > 0) {
                                JSONObject c = new JSONObject(json);

                                canVote = c.getInt("voted");
                            }
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finally {
                            // Copied into a final local so the UI-thread runnable can read it; the
                            // finally block runs whether or not the request succeeded.
                            final int voted = canVote;
                            // With no activity there is no UI thread to post to, so the user gets
                            // no feedback at all.
                            if(activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only exactly 1 opens the rating screen, which receives
                                        // the same artist, song and station_id that were sent.
                                        if(voted == 1) {
                                            Intent intent = new Intent(activity, RateActivity.class);
                                            intent.putExtra("artist", item.getArtist());
                                            intent.putExtra("song", item.getSong());
                                            intent.putExtra("station_id", item.getStationId());
                                            activity.startActivity(intent);
                                        }
                                        else {
                                            MenuActivity.setCrouton(AppService.novote, "info");
                                        }
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        });

        return row;
    }

    /**
     * Caches one row's child views so rebinding needs no lookups.
     */
    static class ViewHolder {
        LinearLayout rowLnr;

        TextView artist;
        TextView song;

        TextView avg;

        ImageView searchBtn;
        ImageView shareBtn;

        TextView votes;
        LinearLayout votesLnr;

        ImageView avatar;

        ImageView rateBtn;
    }
}
