/*
 * ListView adapter for category rows. Each row shows a map's "name" as the title on a header strip
 * coloured from app settings. It also shows an image whose stored path under "image" is prefixed
 * with the app domain. getView reuses recycled rows through a ViewHolder kept in the row's tag. On
 * tablets it forces the image height to 360dp.
 */
package usa.radio.fpcradio.GeneralViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;

/**
 * General Views list adapter
 *
 */
public class GViewsListAdapter extends ArrayAdapter<HashMap<String, String>>{
    private Context context;
    private int layoutResourceId;
    /**
     * The constructor replaces this with the same list it passes to super. That way
     * data.get(position) indexes the same items that ArrayAdapter counts.
     */
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    public ImageLoader imageLoader;
    DisplayImageOptions options;
    private String hasBlur;
    /**
     * Read once from the R.bool.isTablet resource, which resource qualifiers can set per device
     * configuration.
     */
    private boolean isTablet;

    /**
     * Constructor of GViewsListAdapter Class
     * @param context context used for inflating rows
     * @param layoutResourceId layout of a row
     * @param data items of the list
     * @param hasBlur blurred background setting
     */
    public GViewsListAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data, String hasBlur){
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.hasBlur = hasBlur;
        this.isTablet = App.getContext().getResources().getBoolean(R.bool.isTablet);
        imageLoader = ImageLoader.getInstance();
        // Initialises the shared ImageLoader. Once it is configured, the library ignores repeated
        // init calls.
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        // Memory and disk caching are on, so scrolling back to a row does not download its image
        // again.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_news)
                .showImageForEmptyUri(R.drawable.no_news)
                .showImageOnFail(R.drawable.no_news)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row = convertView;
        ViewHolder holder = null;

        // A null convertView means no row can be recycled. The row is inflated and its child views
        // are looked up once and stored in the tag. Otherwise they come from the tag.
        if(row == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the row root's layout_* attributes are not applied from a
            // parent.
            row = inflater.inflate(layoutResourceId, null);
            holder = new ViewHolder();
            holder.title = (TextView)row.findViewById(R.id.title);
            holder.image = (ImageView)row.findViewById(R.id.image);
            holder.headerLt = (LinearLayout)row.findViewById(R.id.headerLt);
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        holder.headerLt.setBackgroundColor(Color.parseColor(AppService.listbackground));

        HashMap<String, String> resultp = data.get(position);

        holder.title.setTypeface(App.font_bold);
        holder.title.setTextColor(Color.parseColor(AppService.listtitle));
        holder.title.setText(resultp.get("name"));

        String imgUrl = resultp.get("image");
        // Only non-empty paths get the domain prefix. For example, "x.jpg" becomes getAppDomain()
        // + "x.jpg". Null or empty stays as it is, so the empty-URI placeholder applies.
        if(imgUrl != null && imgUrl.length() > 0){
            imgUrl = AppService.getAppDomain() + resultp.get("image");
        }
        if(isTablet){
            Resources r = App.getContext().getResources();
            // Converts 360dp to pixels using screen density; a density of 2.0 gives 720px. The int
            // cast drops any fraction.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360, r.getDisplayMetrics());
            holder.image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) px));
        }
        // Runs on every bind, so a recycled row loads the image of its new position.
        imageLoader.displayImage(imgUrl, holder.image, options);
        return row;
    }

    /**
     * creating Holder for items
     */
    static class ViewHolder{
        TextView title;
        ImageView image;
        LinearLayout headerLt;
    }
}
