/*
 * Renders each chart entry as a list row that shows its 1-based position, artist and song, styled
 * with the theme colors and fonts held in AppService and App, and wires three per-row actions.
 * Share builds a text from the app name, the entry and a shortened store link on a new thread,
 * then hands it to a chooser. Play opens the entry's video link through an ACTION_VIEW intent once
 * network is available. Rate posts the entry and device details to a server script and opens
 * RateActivity only when the JSON reply has "voted" equal to 1, otherwise it shows the novote
 * message. Row views are built once per recycled view and cached in a ViewHolder tag, so styling,
 * theme icons and rate visibility are set only at inflation, while texts and listeners are rebound
 * on every call.
 */
package usa.radio.fpcradio.Stations.Charts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import usa.radio.fpcradio.Stations.StationFragment;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.JSONRetriever;
import usa.radio.fpcradio.widgets.TinyUrl;

public class ChartsAdapter extends ArrayAdapter<ChartsItem> {

    private Context context;
    private int layoutResourceId;
    /**
     * The empty list is replaced by the constructor argument, the same list given to super;
     * getView reads items from it by position.
     */
    private ArrayList<ChartsItem> data = new ArrayList<>();
    private Activity activity;
    private boolean hasShare;
    /**
     * Sizes in sp, fixed in the constructor: artist text uses txtSize and song text uses
     * txtSizeMoto.
     */
    private int txtSize;
    private int txtSizeMoto;
    String TAG = "App";

    public ChartsAdapter(Activity act, Context context, int layoutResourceId, ArrayList<ChartsItem> data, boolean share) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.activity = act;
        this.data = data;
        this.hasShare = share;

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Example: densityDpi 320 is above DENSITY_DEFAULT (160), giving 20 for the artist and 18
        // for the song; a 160 dpi screen gets 16 and 14.
        txtSize = (metrics.densityDpi > DisplayMetrics.DENSITY_DEFAULT) ? 20 : 16;
        txtSizeMoto = (metrics.densityDpi > DisplayMetrics.DENSITY_DEFAULT) ? 18 : 14;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Inflation, view lookups and styling happen only when no recycled row is offered; the
        // holder stored in the tag skips these lookups later.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, null);

            holder.rowLnr = convertView.findViewById(R.id.rowLnr);
            holder.artist = convertView.findViewById(R.id.artist);
            holder.song = convertView.findViewById(R.id.song);
            holder.posit = convertView.findViewById(R.id.position);
            holder.playBtn = convertView.findViewById(R.id.playBtn);
            holder.shareBtn = convertView.findViewById(R.id.shareBtn);
            holder.rateBtn = convertView.findViewById(R.id.rateBtn);

            holder.artist.setTextSize(txtSize);
            holder.artist.setTypeface(App.font_bold);
            // Each AppService color string must be in a form Color.parseColor accepts, such as
            // "#RRGGBB", or it throws IllegalArgumentException.
            holder.artist.setTextColor(Color.parseColor(AppService.listtitle));

            holder.song.setTextSize(txtSizeMoto);
            holder.song.setTypeface(App.font_light);
            holder.song.setTextColor(Color.parseColor(AppService.listtitle));

            holder.posit.setTextSize(28);
            holder.posit.setTypeface(App.font_bold);
            holder.posit.setBackgroundColor(Color.parseColor(AppService.mainbackground));
            holder.posit.setTextColor(Color.parseColor(AppService.maintitle));

            holder.rowLnr.setBackgroundColor(Color.parseColor(AppService.listbackground));
            holder.playBtn.setBackgroundColor(Color.parseColor(AppService.mainbackground));

            // main theme
            if (AppService.maintheme != null && AppService.maintheme.equals("light")) {
                holder.playBtn.setImageResource(R.drawable.play);
                holder.rateBtn.setImageResource(R.drawable.rate_icon_dark);
            } else {
                holder.playBtn.setImageResource(R.drawable.play_light);
                holder.rateBtn.setImageResource(R.drawable.rate_icon);
            }

            // Check if enable 'Rate' for the selected Station
            if (StationFragment.enablerating != null && StationFragment.enablerating.equals("yes")) {
                holder.rateBtn.setBackgroundColor(Color.parseColor(AppService.mainbackground));
                holder.rateBtn.setVisibility(View.VISIBLE);
            } else {
                holder.rateBtn.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position comes from the list view and indexes the same list the adapter counts.
        final ChartsItem item = data.get(position);

        String artist = item.getArtist();
        final String song = item.getSong();
        final String videolink = item.getVideolink();

        // Only a null artist changes here, to "", so setText and the share check below never see
        // null.
        if (artist == null || artist.length() <= 0) {
            artist = "";
        }
        String songbuf = song;
        if (songbuf == null || songbuf.length() <= 0) {
            songbuf = "";
        }

        holder.artist.setText(artist);
        holder.song.setText(songbuf);
        // Position is 0-based, so the first row shows "1".
        holder.posit.setText(String.valueOf(position + 1));

        // (conditional) share function - depending app setting
        if (hasShare) {
            holder.shareBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.share_bg));

            // The artist local is reassigned above, so the anonymous class needs this final copy
            // to capture it.
            final String finalArtist = artist;
            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click starts a new thread that builds the share text, including the
                    // TinyUrl call, and then starts the chooser.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String playStoreLink = "https://play.google.com/store/apps/details?id=" + App.getContext().getPackageName();
                            String shortLink = TinyUrl.getTinyUrl(playStoreLink);
                            String shareBody = AppService.applicationname + "\n";
                            if (finalArtist != null && finalArtist.length() > 0) {
                                // Example: app name "X", artist "A", song "S" gives "X\nA -
                                // S\nGoogle Play: <short link>"; with an empty artist the entry
                                // line is left out, song included.
                                shareBody = shareBody + finalArtist + " - " + song + "\n";
                            }
                            shareBody = shareBody + "Google Play: " + shortLink;
                            try {
                                Intent sharingIntent = new Intent();
                                sharingIntent.setAction(Intent.ACTION_SEND);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                sharingIntent.setType("text/plain");
                                // The chooser title is empty; if no activity can take the intent,
                                // the exception is only logged.
                                activity.startActivity(Intent.createChooser(sharingIntent, ""));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            });
        } else {
            holder.shareBtn.setVisibility(View.GONE);
        }

        // (conditional) Play the video link
        if (videolink != null && videolink.length() > 0) {
            holder.playBtn.setVisibility(View.VISIBLE);
            holder.playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Connectivity is checked on the UI thread before a thread is started; without
                    // network the nointernet text is shown as an error crouton.
                    if (InternetAvailability.isNetworkAvailable()) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The raw link is parsed as-is; the system picks the app that
                                    // handles the URI.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videolink));
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    } else {
                        MenuActivity.setCrouton(AppService.nointernet, "error");
                    }
                }
            });
        } else {
            holder.playBtn.setVisibility(View.GONE);
        }

        // Rate the song
        holder.rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The endpoint joins the app domain, a string resource and the script path.
                final String url_checkPermission = AppService.getAppDomain() + App.getContext().getResources().getString(R.string.app_domain_prsr) + "acommon/rateSong.php";
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json;
                        // canVote stays 0 on an empty reply, an IOException or a JSONException, so
                        // every failure ends in the novote message.
                        int canVote = 0;
                        // The body is form-encoded key=value pairs joined by "&", each part UTF-8
                        // URL-encoded; a null artist or song is sent as "". Example: artist
                        // "AC/DC" becomes "artist=AC%2FDC".
                        try {
                            // check if voted  or can vote
                            String data = URLEncoder.encode("give_permission", "UTF-8") + "=" + URLEncoder.encode(App.getContext().getResources().getString(R.string.give_permission), "UTF-8")
                                    + "&" + URLEncoder.encode("artist", "UTF-8") + "=" + URLEncoder.encode(item.getArtist() != null ? item.getArtist() : "", "UTF-8")
                                    + "&" + URLEncoder.encode("song", "UTF-8") + "=" + URLEncoder.encode(item.getSong() != null ? item.getSong() : "", "UTF-8")
                                    + "&" + URLEncoder.encode("station_id", "UTF-8") + "=" + URLEncoder.encode(StationFragment.stationId, "UTF-8")
                                    + "&" + URLEncoder.encode("deviceToken", "UTF-8") + "=" + URLEncoder.encode(Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8");
                            String response = JSONRetriever.main(url_checkPermission, data);
                            // The reply is parsed only when it is non-null and non-empty.
                            if (response != null && response.length() > 0) {
                                json = new JSONObject(response);
                                // getInt throws JSONException when "voted" is missing or not
                                // numeric; that is caught below and leaves canVote at 0.
                                canVote = json.getInt("voted");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block runs on success and on a caught failure; the
                            // result is copied to a final local so the UI runnable can read it.
                            final int voted = canVote;
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the value 1 opens the rating screen, with artist,
                                        // song and station id as extras; 0 or any other value
                                        // shows the novote info message.
                                        if (voted == 1) {
                                            Intent intent = new Intent(activity, RateActivity.class);
                                            intent.putExtra("artist", item.getArtist());
                                            intent.putExtra("song", item.getSong());
                                            intent.putExtra("station_id", StationFragment.stationId);
                                            activity.startActivity(intent);
                                        } else {
                                            MenuActivity.setCrouton(AppService.novote, "info");
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                thread.start();
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views in the row's tag so getView looks each one up only once per inflated
     * row.
     */
    static class ViewHolder {
        LinearLayout rowLnr;
        TextView artist;
        TextView song;
        TextView posit;
        ImageView playBtn;
        ImageView shareBtn;
        ImageView rateBtn;
    }
}
