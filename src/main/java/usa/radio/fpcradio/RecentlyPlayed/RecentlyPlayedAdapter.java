/*
 * Backs a list of recently played songs: the constructor takes per-list options and sets text
 * sizes by screen density. getView inflates and styles a row once, keeping its views in a
 * ViewHolder tag, then binds artist, song, date, time and station on every call. Rows can share
 * the song as a text message with a short store link, and can open a YouTube search for it.
 * Colours and theme are read from AppService fields.
 */
package usa.radio.fpcradio.RecentlyPlayed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.TinyUrl;

public class RecentlyPlayedAdapter extends ArrayAdapter<RecentlyPlayedItem> {

    String TAG = "App";

    private int layoutResourceId;
    private Context context;
    /**
     * The list passed in replaces this empty default and is the one getView reads rows from.
     */
    private ArrayList<RecentlyPlayedItem> data = new ArrayList<RecentlyPlayedItem>();

    private Activity activity;

    private ImageLoader imageLoader;

    private boolean hasShare;
    private String hasBlur;
    private boolean isNetwork;
    private int txtSize, txtSizeMoto;

    private String theme;

    public RecentlyPlayedAdapter(Activity activity, Context context, int layoutResourceId, ArrayList<RecentlyPlayedItem> data, boolean hasShare, String hasBlur, boolean isNetwork) {
        super(context, layoutResourceId, data);

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.activity = activity;
        this.data =data;

        this.hasShare = hasShare;
        this.hasBlur = hasBlur;
        this.isNetwork = isNetwork;

        // The theme is read once at construction, so a later change to AppService.maintheme does
        // not reach this adapter.
        theme = AppService.maintheme;

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screens denser than DENSITY_HIGH get 19 for artist text and 17 for the others; other
        // screens get 17 and 15.
        txtSize = metrics.densityDpi > DisplayMetrics.DENSITY_HIGH ? 19 : 17;
        txtSizeMoto = metrics.densityDpi > DisplayMetrics.DENSITY_HIGH ? 17 : 15;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Styling happens only when a row is newly inflated; recycled rows keep it and only their
        // data is rebound below.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResourceId, null);

            holder.rowLnr = (LinearLayout)convertView.findViewById(R.id.rowLnr);
            holder.artist = (TextView)convertView.findViewById(R.id.artist);
            holder.song = (TextView)convertView.findViewById(R.id.song);
            holder.date = (TextView)convertView.findViewById(R.id.date);
            holder.station = (TextView)convertView.findViewById(R.id.station);
            holder.searchBtn = (ImageView)convertView.findViewById(R.id.searchBtn);
            holder.shareBtn = (ImageView)convertView.findViewById(R.id.shareBtn);
            holder.time = (TextView)convertView.findViewById(R.id.time);
            holder.timeLnr = (LinearLayout)convertView.findViewById(R.id.timeLnr);
            holder.timeIcon = (ImageView)convertView.findViewById(R.id.timeIcon);

            holder.artist.setTextSize(txtSize);
            holder.artist.setTypeface(App.font_bold);
            holder.artist.setTextColor(Color.parseColor(AppService.listtitle));

            holder.song.setTypeface(App.font_light);
            holder.song.setTextSize(txtSizeMoto);
            holder.song.setTextColor(Color.parseColor(AppService.listtitle));

            holder.station.setTypeface(App.font_light);
            holder.station.setTextSize(txtSizeMoto);
            holder.station.setTextColor(Color.parseColor(AppService.listtitle));

            holder.date.setTypeface(App.font_light);
            holder.date.setTextSize(txtSizeMoto);
            holder.date.setTextColor(Color.parseColor(AppService.listtitle));
            holder.time.setTypeface(App.font_bold);
            holder.time.setTextSize(txtSizeMoto);
            holder.time.setTextColor(Color.parseColor(AppService.maintitle));
            holder.timeLnr.setBackgroundColor(Color.parseColor(AppService.mainbackground));

            // The video search button shows only when enablevideosearch is exactly "yes".
            if(AppService.enablevideosearch!=null && AppService.enablevideosearch.equals("yes"))
                holder.searchBtn.setVisibility(View.VISIBLE);
            else
                holder.searchBtn.setVisibility(View.GONE);

            holder.searchBtn.setBackgroundColor(Color.parseColor(AppService.mainbackground));

            // The light theme uses the dark icon variants; any other or null theme uses the
            // default icons.
            if(theme!=null && theme.equals("light")) {
                holder.timeIcon.setImageResource(R.drawable.recently_music_dark);
                holder.searchBtn.setImageResource(R.drawable.video_icon_dark);
            }else{
                holder.timeIcon.setImageResource(R.drawable.recently_music);
                holder.searchBtn.setImageResource(R.drawable.video_icon);
            }

            convertView.setTag(holder);

        } else holder = (ViewHolder) convertView.getTag();

        // The row background is applied on every bind, so a recycled row picks up the current list
        // background colour.
        holder.rowLnr.setBackgroundColor(Color.parseColor(AppService.listbackground));

        RecentlyPlayedItem item = data.get(position);

        final String artist = item.getArtist();
        final String song = item.getSong();

        holder.artist.setText(artist);
        holder.song.setText(song);
        holder.date.setText(item.getDate());
        holder.time.setText(item.getTime());

        // INVISIBLE keeps the station's space in the row when this is not a network list, so rows
        // keep the same layout.
        if(isNetwork) {
            holder.station.setText(item.getStation());
            holder.station.setVisibility(View.VISIBLE);
        } else {
            holder.station.setText("");
            holder.station.setVisibility(View.INVISIBLE);
        }

        // hasShare is fixed for the adapter, so every row either has the share listener or has the
        // button hidden, and recycled rows stay consistent.
        if(this.hasShare){
            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Building the message and starting the chooser run on a new thread, with the
                    // short link coming from TinyUrl.getTinyUrl.
                    Thread shareUrlThread = new Thread(new Runnable() {
                        public void run() {

                            String google = "https://play.google.com/store/apps/details?id="+App.getContext().getPackageName();

                            // For example the message reads the app name, then "Artist - Song",
                            // then "Google Play: " and the short link; the artist line is left out
                            // when the artist is null or empty.
                            String message = AppService.applicationname + "\n";

                            if (artist != null && artist.length() > 0) {
                                message += artist + " - " + song + "\n";
                            }

                            message += "Google Play: " + TinyUrl.getTinyUrl(google);

                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                                intent.setType("text/plain");
                                activity.startActivity(Intent.createChooser(intent, ""));

                            }catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }});

                    shareUrlThread.start();
                }
            });
        } else holder.shareBtn.setVisibility(View.GONE);

        holder.searchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The query is "artist - song", encoded with Uri.encode.
                final String webLink = "https://www.youtube.com/results?search_query="+Uri.encode(artist+" - "+song);

                // Without a network only an error crouton with the no-internet text is shown, and
                // no intent is started.
                if(InternetAvailability.isNetworkAvailable()){

                    Thread openWebLinkThread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webLink));
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }});
                    openWebLinkThread.start();
                }else{
                    MenuActivity.setCrouton(AppService.nointernet, "error");
                }
            }});

        return convertView;
    }

    /**
     * Holds a row's view references so recycled rows skip findViewById; getView stores it as the
     * row's tag.
     */
    static class ViewHolder
    {
        LinearLayout rowLnr, timeLnr;
        TextView artist;
        TextView song;
        TextView date;
        TextView station;
        ImageView searchBtn;
        ImageView shareBtn;
        TextView time;
        ImageView timeIcon;
    }
}
