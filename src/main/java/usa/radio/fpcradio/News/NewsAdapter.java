/*
 * Binds NewsItem entries into list rows that show a title, a plain-text summary, date and time, a
 * thumbnail loaded asynchronously, photo and video markers and an optional share button. The
 * constructor fixes the per-adapter settings: whether sharing is on, whether the date-time strip
 * shows, and text sizes chosen by screen density. It also prepares the image loader options.
 * getView reuses recycled rows through a ViewHolder and rebinds every field on each call. Colours
 * and the description mode are read from static AppService settings at bind time, so a change
 * there shows on the next redraw.
 */
package usa.radio.fpcradio.News;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.StringUtils;
import usa.radio.fpcradio.widgets.TinyUrl;

public class NewsAdapter extends ArrayAdapter<NewsItem> {

    private int layoutResourceId;
    private Context context;
    /**
     * Holds the same list object passed to the ArrayAdapter superclass, so getView reads the items
     * the superclass counts.
     */
    private ArrayList<NewsItem> data = new ArrayList<NewsItem>();
    static String TAG = "App";
    public ImageLoader imageLoader;
    DisplayImageOptions options;
    private int textSize;
    private int textSizeSmall;
    private Activity activity;
    private boolean hasShare;
    private String hasBlur;
    private String enabledatetime;

    public NewsAdapter(Activity activity, Context context, int layoutResourceId, ArrayList<NewsItem> data, boolean hasShare, String hasBlur, String enabledatetime) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.hasShare = hasShare;
        this.hasBlur = hasBlur;
        this.activity = activity;
        this.enabledatetime = enabledatetime;

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));

        // The placeholder drawable covers loading, an empty or null URL and failure, so every row
        // shows some image. resetViewBeforeLoading clears a recycled row's old picture before the
        // new one arrives.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_news)
                .showImageForEmptyUri(R.drawable.no_news)
                .showImageOnFail(R.drawable.no_news)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        DisplayMetrics metrics  = context.getResources().getDisplayMetrics();
        // Text sizes in sp rise by two above high density (240 dpi). A 320 dpi screen gets 18 for
        // titles and 16 for descriptions, while a 240 dpi screen gets 16 and 14.
        textSize = 16;
        if (metrics.densityDpi > DisplayMetrics.DENSITY_HIGH) textSize = 18;
        textSizeSmall = 14;
        if (metrics.densityDpi > DisplayMetrics.DENSITY_HIGH) textSizeSmall = 16;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // New rows are inflated and styled only once, because fonts, sizes and date-time
        // visibility don't vary per item. The holder is stored in the row's tag so that recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, null);
            holder.datetimeView = (LinearLayout) row.findViewById(R.id.datetimeView);
            holder.item_title = (TextView) row.findViewById(R.id.item_text);
            holder.image = (ImageView) row.findViewById(R.id.item_image);
            holder.item_date = (TextView) row.findViewById(R.id.item_date);
            holder.item_description = (TextView) row.findViewById(R.id.item_description);
            holder.item_time = (TextView) row.findViewById(R.id.item_time);
            holder.headerLt = (LinearLayout) row.findViewById(R.id.headerLt);
            holder.shareBtn = (ImageView) row.findViewById(R.id.shareBtn);
            holder.item_photos = (ImageView) row.findViewById(R.id.item_photos);
            holder.item_videos = (ImageView) row.findViewById(R.id.item_videos);

            holder.item_title.setTypeface(App.font_bold);
            holder.item_date.setTypeface(App.font_light);
            holder.item_time.setTypeface(App.font_light);
            holder.item_description.setTypeface(App.font_light);
            holder.item_description.setTextSize(textSizeSmall);
            holder.item_title.setTextSize(textSize);

            if (enabledatetime != null && enabledatetime.equals("yes")) {
                holder.datetimeView.setVisibility(View.VISIBLE);
            } else {
                holder.datetimeView.setVisibility(View.GONE);
            }
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Colours are applied on every bind rather than only at inflate, so a recycled row always
        // picks up the current AppService values. Date and time use opposite foreground and
        // background pairs of the same two colours.
        holder.headerLt.setBackgroundColor(Color.parseColor(AppService.listbackground));

        NewsItem item = data.get(position);

        holder.item_date.setBackgroundColor(Color.parseColor(AppService.mainbackground));
        holder.item_time.setBackgroundColor(Color.parseColor(AppService.maintitle));
        holder.item_date.setTextColor(Color.parseColor(AppService.maintitle));
        holder.item_time.setTextColor(Color.parseColor(AppService.mainbackground));
        holder.item_title.setTextColor(Color.parseColor(AppService.listtitle));
        holder.item_description.setTextColor(Color.parseColor(AppService.listtitle));
        holder.item_date.setText(item.getCdate());
        holder.item_time.setText(item.getCtime());

        holder.item_title.setText(item.getTitle());

        // Null fields become empty strings, so the string operations below never receive null.
        String description = "", contentEncoded = "";
        if (item.getDescription() == null) description = ""; else description = item.getDescription();
        if (item.getContentEncoded() == null) contentEncoded = ""; else contentEncoded = item.getContentEncoded();
        // rssdescription picks the body. "both" appends the encoded content after two breaks when
        // that content is non-empty, "content" uses only the encoded content, and any other value
        // keeps the plain description.
        String rssdescription = AppService.rssdescription;
        if (rssdescription.equals("both")) {
            description = (contentEncoded != null && contentEncoded.length() > 0 ? (description + "<br/><br/>" + contentEncoded) : description);
        } else if (rssdescription.equals("content")) {
            description = contentEncoded;
        }
        // Tags are removed with a regex, non-breaking space entities are dropped, remaining
        // escapes are unescaped and whitespace is trimmed. For example, "<p><b>Hi</b></p>" becomes
        // "Hi".
        description = description.replaceAll("<[^>]*>", "");
        description = description.replaceAll("&nbsp;", "");
        description = StringUtils.unescapeHtml3(description);
        description = description.trim();

        String desc = "";
        // From API 24 the two-argument fromHtml with FROM_HTML_MODE_LEGACY is used; older versions
        // only offer the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            desc = Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            desc = Html.fromHtml(description).toString();
        }
        holder.item_description.setText(desc);

        // The thumbnail falls back in order: the item's own image, then the first img tag in the
        // description, then the first img tag in the encoded content. The pattern captures the
        // quoted src value, so '<img class="x" src="a.jpg">' yields "a.jpg". If all three are
        // empty, the empty-URI placeholder shows.
        String imageurl = item.getImage();
        if ((imageurl == null || imageurl.length() <= 0) && item.getDescription() != null) {
            String img_patterns = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
            Matcher m = Pattern.compile(img_patterns).matcher(item.getDescription());
            if(m.find()){
                imageurl = m.group(1);
            }
        }
        // contentEncoded is non-empty inside this branch, so getContentEncoded() is not null for
        // the matcher.
        if (contentEncoded != null && contentEncoded.length() > 0) {
            if (imageurl == null || imageurl.length() <= 0) {
                String img_patterns = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
                Matcher m = Pattern.compile(img_patterns).matcher(item.getContentEncoded());
                if(m.find()){
                    imageurl = m.group(1);
                }
            }
        }
        imageLoader.displayImage(imageurl, holder.image, options);

        int item_photos = item.getPhotos();
        int item_videos = item.getVideos();

        // Each marker shows only for a count above zero; zero or negative hides it.
        if (item_photos > 0) {
            holder.item_photos.setVisibility(View.VISIBLE);
        } else {
            holder.item_photos.setVisibility(View.GONE);
        }
        if (item_videos > 0) {
            holder.item_videos.setVisibility(View.VISIBLE);
        } else {
            holder.item_videos.setVisibility(View.GONE);
        }

        // The listener is attached again on each bind, so a recycled button shares the item at
        // this position rather than the one it was first bound to.
        if (hasShare) {
            holder.shareBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.share_bg));
            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A notice shows first, then a new thread builds the message and starts the
                    // chooser. An empty item link falls back to the application name plus the
                    // store address built from the package name, passed through
                    // TinyUrl.getTinyUrl.
                    MenuActivity.setCrouton(AppService.sharinginfo, "");
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String appDestLink = "https://play.google.com/store/apps/details?id="+ App.getContext().getPackageName();
                            String message = item.getLink();
                            if (message.length() <= 0) message = AppService.applicationname + "\n" + "Google Play: " + TinyUrl.getTinyUrl(appDestLink);
                            try {
                                Intent i = new Intent();
                                i.setAction(Intent.ACTION_SEND);
                                i.putExtra(Intent.EXTRA_TEXT, message);
                                i.setType("text/plain");
                                activity.startActivity(Intent.createChooser(i, ""));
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

        return row;
    }

    /**
     * Caches a row's child views; it is kept in the row's tag between binds.
     */
    static class ViewHolder {
        LinearLayout datetimeView, headerLt;
        TextView item_title, item_date, item_description, item_time;
        ImageView image, shareBtn, item_photos, item_videos;
    }

}
