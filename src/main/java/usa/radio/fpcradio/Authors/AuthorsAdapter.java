/*
 * Binds author records (string maps) into RecyclerView rows. Each row shows a title, a short
 * description and an image, styled with colors and fonts read from AppService static fields. Below
 * them is a strip of small link icons, built by matching the row's comma-separated "urls" ids
 * against the shared AppService.urlsList by "online_id". Tapping an icon opens the link in
 * WebViewActivity when that entry's "openinapp" is "yes". Otherwise, if a network is available, an
 * http link goes to an ACTION_VIEW intent, and if not, the no-internet message is shown.
 */
package usa.radio.fpcradio.Authors;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.WebView.WebViewActivity;
import usa.radio.fpcradio.widgets.InternetAvailability;

public class AuthorsAdapter extends RecyclerView.Adapter<AuthorsAdapter.ViewHolder>  {

    private String TAG = "App";
    /**
     * Assigned directly from the constructor, so the adapter reads the caller's own list by
     * position in getItemCount and onBindViewHolder.
     */
    private ArrayList<HashMap<String, String>> items;

    public AuthorsAdapter(ArrayList<HashMap<String, String>> items) {
        this.items = items;
    }

    /**
     * Caches one row's views and image options. Every holder takes the library's ImageLoader
     * singleton and calls init on it with a default configuration built from the application
     * context.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView titleView;
        private TextView subtitleView;
        private LinearLayout headerLt;
        private LinearLayout socialView;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;
        private DisplayImageOptions optionsIcons;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.titleView);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitleView);
            headerLt = (LinearLayout) itemView.findViewById(R.id.headerLt);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            socialView = (LinearLayout) itemView.findViewById(R.id.socialView);

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));

            // Main image: the loading, empty-URI and failure states all show the no_news drawable.
            // Images are cached in memory and on disk, and EXIF orientation is applied.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.no_news)
                    .showImageForEmptyUri(R.drawable.no_news)
                    .showImageOnFail(R.drawable.no_news)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            // Link icons use the same caching but have no placeholder, so an icon view stays blank
            // until its image loads.
            optionsIcons = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Passing the parent with attachToRoot false lets the row's XML layout params resolve,
        // while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.authors_row, viewGroup, false);

        // create a new view
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Row keys read below are "title", "shortdescription", "image" and "urls".
        final HashMap<String, String> item = items.get(i);
        // Click listeners look entries up in this shared list by the index captured at bind time.
        // That index must still point at the same entry when the icon is tapped.
        final ArrayList<HashMap<String, String>> urlsList = AppService.urlsList;

        // Color.parseColor throws on a string it cannot parse, so these theme fields must hold
        // valid color strings such as "#RRGGBB".
        viewHolder.headerLt.setBackgroundColor(Color.parseColor(AppService.listbackground));
        viewHolder.titleView.setTextColor(Color.parseColor(AppService.listtitle));
        viewHolder.subtitleView.setTextColor(Color.parseColor(AppService.listtitle));
        viewHolder.titleView.setTypeface(App.font_bold);
        viewHolder.subtitleView.setTypeface(App.font_light);
        // setTextSize with a bare number uses sp units.
        viewHolder.titleView.setTextSize(18);
        viewHolder.subtitleView.setTextSize(16);
        viewHolder.titleView.setText(item.get("title"));
        viewHolder.subtitleView.setText(item.get("shortdescription"));

        viewHolder.imageLoader.displayImage(item.get("image"), viewHolder.imageView, viewHolder.options);

        final String urlids = item.get("urls");
        // A recycled holder still carries the icons of the row it last showed; clearing first
        // stops icons from piling up across rebinds.
        viewHolder.socialView.removeAllViews();
        if(urlids != null && urlids.length() > 0) {
            // Example: "3,7" gives ["3","7"]. Icons keep that order, and an id listed twice yields
            // two icons. Tokens are not trimmed, so " 7" would not match "7".
            String[] ids = urlids.split(",");
            // A string made only of commas, such as ",", splits to an empty array and adds no
            // icons.
            if (ids != null && ids.length > 0) {
                for (String id : ids) {
                    for(int j=0; j< urlsList.size(); j++){
                        final String urlid = urlsList.get(j).get("online_id");
                        // Exact string comparison; every urlsList entry is scanned for each id.
                        if(urlid.equals(id)){
                            ImageView urlsImg = new ImageView(App.getContext());
                            urlsImg.setTag(urlid);
                            // The icon URL is the app domain followed by the path
                            // AppService.splitIcon returns for the entry's image field and the
                            // list theme.
                            String imageUrl = AppService.getAppDomain()+ AppService.splitIcon(urlsList.get(j).get("image"), AppService.mobilelisttheme);
                            viewHolder.imageLoader.displayImage(imageUrl, urlsImg, viewHolder.optionsIcons);
                            int sizeInDP = 25;
                            // Converts 25dp to pixels using screen density; for example, density
                            // 2.0 gives 50px. The right margin of 25 below is in raw pixels, not
                            // dp.
                            int sizeInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, App.getContext().getResources().getDisplayMetrics());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeInPx, sizeInPx);
                            params.setMargins(0, 0, 25, 0);
                            urlsImg.setLayoutParams(params);
                            // Copies the loop index into a final local so the anonymous listener
                            // can fetch the entry from urlsList when clicked.
                            final int finalJ = j;
                            urlsImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final String weblink = urlsList.get(finalJ).get("weblink");
                                    final String name = urlsList.get(finalJ).get("name");
                                    final String openinapp = urlsList.get(finalJ).get("openinapp");

                                    // Only the exact value "yes" opens the link inside the app;
                                    // null or any other value takes the external path.
                                    if(openinapp != null && openinapp.equals("yes")){
                                        Intent intent = new Intent(App.getContext(), WebViewActivity.class);
                                        intent.putExtra("url", weblink);
                                        intent.putExtra("name", name);
                                        // The activity is started from the application context
                                        // rather than an activity, so it needs
                                        // FLAG_ACTIVITY_NEW_TASK.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        App.getContext().startActivity(intent);
                                    }else {
                                        // The network check applies only to external links; the
                                        // in-app path starts WebViewActivity without it.
                                        if(InternetAvailability.isNetworkAvailable()) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The prefix check accepts both http and https. Null
                                                    // or other links are dropped without any message.
                                                    if (weblink != null && weblink.startsWith("http")) {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( weblink ));
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        App.getContext().startActivity(intent);
                                                    }
                                                }
                                            }).start();
                                        }else{
                                            MenuActivity.setCrouton(AppService.nointernet, "error");
                                        }
                                    }
                                }
                            });

                            viewHolder.socialView.addView(urlsImg);
                        }
                    }
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
