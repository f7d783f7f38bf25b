/*
 * Binds station maps with "name", "moto", "logo" and "onlineid" keys into list rows, reusing row
 * views through a ViewHolder kept in each view's tag. Each row loads its logo through Universal
 * Image Loader, optionally wires a share button that builds a text message on a background thread,
 * and sets up a favourite toggle. The toggle edits the static StationsListFragment.favsList and
 * saves it to shared preferences as one comma-joined string under "favorites". When the saved
 * "userselection" is "favorites", unfavouriting a row also removes it from the backing list.
 */
package usa.radio.fpcradio.Stations;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.TinyUrl;

public class StationsListAdapter extends ArrayAdapter<HashMap<String, String>> {

    /**
     * Name of the preferences file that holds the "favorites" and "userselection" keys.
     */
    private static final String PREFS_NAME = "prefs3ds";
    private int layoutResourceId;
    private Context context;
    /**
     * The same list is passed to the superclass, so removing from it changes what the adapter
     * shows.
     */
    private ArrayList<HashMap<String, String>> data;

    //images
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    //layout elements
    static String TAG = "App";
    private int txtSize, txtSizeMoto;
    private boolean hasShare;
    private Activity activity;

    public StationsListAdapter(Activity activity, Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data, boolean hasShare) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.activity = activity;
        this.data = data;
        this.hasShare = hasShare;

        //images
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        // A transparent drawable is used while loading, for an empty URI and on failure.
        // resetViewBeforeLoading clears the old logo from a recycled row. Results are cached in
        // memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Text sizes are in sp. Screens above 160 dpi get 18 for names and 16 for mottos, others
        // get 14 and 12; for example, a 240 dpi screen gets 18 and 16.
        txtSize = (displayMetrics.densityDpi > DisplayMetrics.DENSITY_DEFAULT) ? 18 : 14;
        txtSizeMoto = (displayMetrics.densityDpi > DisplayMetrics.DENSITY_DEFAULT) ? 16 : 12;

    }


    @Override
    public View getView(int pos, View v, ViewGroup parent) {

        ViewHolder holder = null;

        // Fonts, sizes and colours do not change between rows, so they are set only when a new row
        // view is inflated.
        if (v == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root element's layout parameters from the XML
            // are not applied.
            v = inflater.inflate(layoutResourceId, null);

            holder = new ViewHolder();
            holder.rowLnr = (LinearLayout) v.findViewById(R.id.rowLnr);
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.moto = (TextView) v.findViewById(R.id.moto);
            holder.logo = (ImageView) v.findViewById(R.id.logo);
            holder.favoriteBtn = (ImageView) v.findViewById(R.id.favoriteBtn);
            holder.shareBtn = (ImageView) v.findViewById(R.id.shareBtn);

            //titles
            holder.name.setTextSize(txtSize);
            holder.name.setTypeface(App.font_bold);
            holder.name.setTextColor(Color.parseColor(AppService.listtitle));
            //moto
            holder.moto.setTextSize(txtSizeMoto);
            holder.moto.setTypeface(App.font_light);
            holder.moto.setTextColor(Color.parseColor(AppService.listtitle));

            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }

        //bg
        holder.rowLnr.setBackgroundColor(Color.parseColor(AppService.listbackground));


        HashMap<String, String> item = data.get(pos);

        final String _name = item.get("name");
        final String _moto = item.get("moto");

        //titles
        holder.name.setText(_name);
        holder.moto.setText(_moto);

        //logo
        String logo = item.get("logo");
        // The domain and the logo path are joined with no separator, so one of them must supply
        // the slash.
        String _logo = AppService.getAppDomain() + logo;
        imageLoader.displayImage(_logo, holder.logo, options);

        // hasShare is fixed for the whole adapter, so on every row the share button is either
        // wired up or hidden.
        if (hasShare) {

            //share
            holder.shareBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.share_bg));

            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The TinyUrl request runs on this new thread, and the chooser is started from
                    // it after the text is built.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            String downloadlink = "https://play.google.com/store/apps/details?id=" + App.getContext().getPackageName();
                            downloadlink = TinyUrl.getTinyUrl(downloadlink);
                            String body = AppService.applicationname + "\n";
                            // The message is the app name on one line, then "name - moto" when
                            // both are non-empty (just the name if the motto is empty), then
                            // "Google Play: " with the short link. For example, name "A" with an
                            // empty motto gives three lines: app name, "A", store line.
                            if (_name.length() > 0) {
                                body += _name;
                                if (_moto != null && _moto.length() > 0) {
                                    body += " - " + _moto;
                                }
                                body += "\n";
                            }
                            body += "Google Play: " + downloadlink;
                            try {
                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_TEXT, body);
                                share.setType("text/plain");
                                activity.startActivity(Intent.createChooser(share, "Share via..."));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();

                }
            }); //click

        }
        //no share
        else {
            holder.shareBtn.setVisibility(View.GONE);
        }

        //favorite icon
        final String onlineid = item.get("onlineid");
        final ImageView favBtn = holder.favoriteBtn;


        //favorite, selected or not?
        final String theme = AppService.maintheme;
        // The icon is set only when favsList exists; otherwise a recycled row keeps its previous
        // icon. The light theme uses the dark icon variants.
        if (StationsListFragment.favsList != null) {
            if (StationsListFragment.favsList.contains(onlineid)) {
                if (theme != null && theme.equals("light")) {
                    holder.favoriteBtn.setImageResource(R.drawable.favorite_icon_selected_dark);
                } else {
                    holder.favoriteBtn.setImageResource(R.drawable.favorite_icon_selected);
                }
            } else {
                if (theme != null && theme.equals("light")) {
                    holder.favoriteBtn.setImageResource(R.drawable.favorite_icon_unselected_dark);
                } else {
                    holder.favoriteBtn.setImageResource(R.drawable.favorite_icon_unselected);
                }
            }
        }
        //bgcolor for heart
        holder.favoriteBtn.setBackgroundColor(Color.parseColor(AppService.mainbackground));

        //click on favorite item
        holder.favoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //try to add online id to favorites array if does not exist already
                if (!StationsListFragment.favsList.contains(onlineid)) {

                    //add to favorite item
                    StationsListFragment.favsList.add(onlineid);
                    //save to share preferences
                    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // The whole list is rewritten as one comma-joined string each time; apply
                    // saves it asynchronously.
                    editor.putString("favorites", TextUtils.join(",", StationsListFragment.favsList));
                    editor.apply();
                    //change icon
                    if (theme != null && theme.equals("light")) {
                        favBtn.setImageResource(R.drawable.favorite_icon_selected_dark);
                    } else {
                        favBtn.setImageResource(R.drawable.favorite_icon_selected);
                    }
                }
                //remove from favorites
                else {

                    //remove from favorite item
                    StationsListFragment.favsList.remove(onlineid);
                    //save to share preferences
                    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("favorites", TextUtils.join(",", StationsListFragment.favsList));
                    editor.apply();
                    //change icon
                    if (theme != null && theme.equals("light")) {
                        favBtn.setImageResource(R.drawable.favorite_icon_unselected_dark);
                    } else {
                        favBtn.setImageResource(R.drawable.favorite_icon_unselected);
                    }
                    //remove from list
                    String userselection = settings.getString("userselection", "all");
                    if(userselection.equals("favorites")) {
                        // Removes by the position captured when this row was bound, then redraws
                        // the list.
                        data.remove(pos);
                        notifyDataSetChanged();
                        //show no more items if list is empty now
                        if (data.size() == 0) {
                            // Once the last favourite is gone, an error crouton shows the "no
                            // items" text.
                            MenuActivity.setCrouton(AppService.noitems, "error");
                        }
                    }
                } //else remove from favorites

            } //onCLick
        }); //onCLick


        return v;
    }


    /**
     * Holds the looked-up child views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        LinearLayout rowLnr;
        TextView name, moto;
        ImageView logo, favoriteBtn, shareBtn;
    }

}
