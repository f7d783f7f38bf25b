/*
 * Adapts a list of station maps to rows that show the name, a logo loaded from the app domain, a
 * left-to-right gradient behind right_section chosen by onlineid, and an optional share button.
 * Rows are recycled through a ViewHolder kept in each row's tag, so per-row styling is done once
 * at inflation, while per-station data is rebound on every getView. The text size is chosen once
 * in the constructor from screen density. The share action builds a plain-text message on a new
 * thread and opens a chooser through the Activity passed in.
 */
package usa.radio.fpcradio.Universal.Rainbow89;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.TinyUrl;

public class Rainbow89StationsAdapter extends ArrayAdapter<HashMap<String, String>>{

    static String TAG = "App";
    private Context context;
    private int layoutResourceId;
    private ArrayList<HashMap<String, String>> data;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Text sizes in sp are chosen once from screen density.
     */
    private int txtSize;
    private int txtSizeMoto;
    private static final String PREFS_NAME = "prefs3ds";
    /**
     * This flag is fixed for the adapter's lifetime and decides whether rows show a share button.
     */
    private boolean hasShare;
    /**
     * Used only to start the share chooser; the separate context is used for inflation and
     * resources.
     */
    private Activity activity;

    public Rainbow89StationsAdapter(Activity activity, Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data, boolean hasShare) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.activity = activity;
        this.data = data;
        this.hasShare = hasShare;

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The threshold is DENSITY_DEFAULT (160 dpi): a 240 dpi screen gets 18 and 16, while a 160
        // dpi screen is not greater and gets 14 and 12.
        txtSize = (metrics.densityDpi > DisplayMetrics.DENSITY_DEFAULT) ? 18 : 14;
        txtSizeMoto = (metrics.densityDpi > DisplayMetrics.DENSITY_DEFAULT) ? 16 : 12;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        ViewHolder holder = null;

        // A row is inflated only when no recycled view is offered; name styling is identical for
        // every row, so it is applied once here.
        if (row == null) {

            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, null);

            holder.name     = (TextView)row.findViewById(R.id.name);
            holder.moto     = (TextView)row.findViewById(R.id.moto);
            holder.logo     = (ImageView)row.findViewById(R.id.logo);
            holder.favoriteBtn = (ImageView) row.findViewById(R.id.favoriteBtn);
            holder.shareBtn  = (ImageView) row.findViewById(R.id.shareBtn);
            holder.right_section = (ConstraintLayout) row.findViewById(R.id.right_section);

            holder.name.setTextSize(txtSize);
            holder.name.setTypeface(App.font_bold);
            holder.name.setTextColor(Color.parseColor(AppService.listtitle));


            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            row.setTag(holder);

        } else {
            holder = (ViewHolder)row.getTag();
        }

        // The position indexes the same list that was handed to the ArrayAdapter superclass.
        HashMap<String, String> item = data.get(position);
        Log.e(TAG, "getView stations: " + item);
        final String name       = item.get("name");
        final String moto       = item.get("moto");
        // A String switch throws NullPointerException on null, so every station map needs an
        // onlineid.
        String onlineid   = item.get("onlineid");

        holder.name.setText(name);

        // Station-specific gradient behind the row
        switch (onlineid) {
            case "127":
                // Each gradient has three stops: the station color at high alpha (CC), the same
                // color at low alpha (1A), then opaque black; unknown ids fall to the grey
                // default.
                GradientDrawable gradient_4 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[] {Color.parseColor("#CC8DC63F"),Color.parseColor("#1A8DC63F") ,Color.parseColor("#000000")});
                holder.right_section.setBackground(gradient_4);
                break;
            case "303":
                GradientDrawable gradient_3 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[] {Color.parseColor("#CC27aae1"),Color.parseColor("#1A27aae1") ,Color.parseColor("#000000")});
                holder.right_section.setBackground(gradient_3);
                break;
            case "302":
                GradientDrawable gradient_2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[] {Color.parseColor("#CCED1C24"),Color.parseColor("#1AED1C24") ,Color.parseColor("#000000")});
                holder.right_section.setBackground(gradient_2);
                break;
            case "301":
                GradientDrawable gradient_1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[] {Color.parseColor("#CCf7941e"),Color.parseColor("#1Af7941e") ,Color.parseColor("#000000")});
                holder.right_section.setBackground(gradient_1);
                break;
            case "300":
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[] {Color.parseColor("#CCA154A1"),Color.parseColor("#1AA154A1") ,Color.parseColor("#000000")});
                holder.right_section.setBackground(gradient);
                break;
            default:
                GradientDrawable gradient_0 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[] {Color.parseColor("#424242"),Color.parseColor("#0D424242") ,Color.parseColor("#000000")});
                holder.right_section.setBackground(gradient_0);
                break;
        }

        // The stored logo value is a path relative to the app domain and is appended to it to form
        // the full URL.
        imageLoader.displayImage(AppService.getAppDomain() + item.get("logo"), holder.logo, options);

        if (hasShare) {

            // The listener is set again on every bind because it captures this position's name and
            // moto, and it replaces the listener a recycled row had.
            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new Thread(new Runnable() {
                        public void run() {

                            String appGooglePlayUrl = "https://play.google.com/store/apps/details?id=" + App.getContext().getPackageName();
                            String shareBody = AppService.applicationname + "\n";
                            // name must be non-null here. Example: name "Alpha" with an empty moto
                            // gives the app name, a newline, "Alpha", a newline, then the "Google
                            // Play: " line; a non-empty moto "Live" makes the middle line "Alpha -
                            // Live".
                            if (name.length() > 0) {
                                shareBody += name;
                                if ((moto != null) && (moto.length() > 0))
                                    shareBody += " - " + moto;
                                shareBody += "\n";
                            }
                            // The store link is built from the package name and passed through
                            // TinyUrl.getTinyUrl before it is appended.
                            shareBody += "Google Play: " + TinyUrl.getTinyUrl(appGooglePlayUrl);
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                intent.setType("text/plain");
                                activity.startActivity(Intent.createChooser(intent, "Share via..."));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();

                }
            });
        } else {
            // Because hasShare is the same for every row, a hidden button never has to be made
            // visible again on a recycled row.
            holder.shareBtn.setVisibility(View.GONE);
        }

        return row;
    }

    static class ViewHolder {
        TextView name;
        TextView moto;
        ImageView logo;
        ImageView favoriteBtn;
        ImageView shareBtn;
        ConstraintLayout right_section;
    }
}
