/*
 * Binds ProgramItem entries to list rows and serves both the day schedules and the producers list.
 * Each row shows a title, a short description and a round image loaded through Universal Image
 * Loader. In schedule mode a time range is shown as well, while in producers mode the time view is
 * never touched. Rows are recycled through a ViewHolder kept in the row tag, so fixed styling is
 * applied once per inflated row and text and image are rebound on every call.
 */
package usa.radio.fpcradio.Stations.Program;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.CircleImageDisplayer;

public class ProgramFragmentItemAdapter extends ArrayAdapter<ProgramItem> {
    /**
     * Shared display settings for every row image: a transparent drawable while loading, on
     * failure and for an empty URI, drawn through CircleImageDisplayer and cached in memory and on
     * disk.
     */
    DisplayImageOptions options;
    private Context context;
    private Activity activity;
    private int layoutResourceId;
    /**
     * This is the same list instance the superclass receives, so getView reads positions
     * consistent with getCount.
     */
    private ArrayList<ProgramItem> data = new ArrayList<ProgramItem>();
    private ImageLoader imageLoader;
    /**
     * Chooses between schedule rows, which show a time, and producers rows; it is fixed for the
     * adapter's lifetime, so recycled rows never switch mode.
     */
    private boolean isProducers;

    public ProgramFragmentItemAdapter(Activity act, Context context, int layoutResourceId,
                                      ArrayList<ProgramItem> data, boolean isProducers) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.activity = act;
        this.data = data;
        this.isProducers = isProducers;
        this.imageLoader = ImageLoader.getInstance();
        // ImageLoader.getInstance returns a process-wide singleton, so this init call runs on that
        // shared instance each time an adapter is built.
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .displayer(new CircleImageDisplayer(2, Color.WHITE))
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .cacheInMemory(true).considerExifParams(true).build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // A null convertView means there is no row to reuse, so one is inflated, its child views
        // are looked up and the fixed styling is applied once.
        if (row == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(layoutResourceId, null);
            holder.time = (TextView) row.findViewById(R.id.time);
            holder.title = (TextView) row.findViewById(R.id.title);
            holder.description = (TextView) row.findViewById(R.id.description);
            holder.image = (ImageView) row.findViewById(R.id.image);

            // On tablets the image is forced to a 200dp square; applyDimension converts dp to
            // pixels using the screen density, so 200dp at density 2.0 gives 400 px.
            if (App.getContext().getResources().getBoolean(R.bool.isTablet)) {
                LinearLayout.LayoutParams params;

                float dp = 200;
                Resources r = App.getContext().getResources();
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        dp,
                        r.getDisplayMetrics()
                );

                params = new LinearLayout.LayoutParams((int)px,(int) px);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
                holder.image.setLayoutParams(params);
            }

            // setTextSize with a plain number uses scaled pixels.
            holder.title.setTextSize(22);
            holder.title.setTypeface(App.font_bold);
            holder.title.setTextColor(Color.parseColor(AppService.listtitle));

            holder.description.setTextSize(20);
            holder.description.setTypeface(App.font_light);
            holder.description.setTextColor(Color.parseColor(AppService.listtitle));

            // The time view is styled only in schedule mode, matching the binding further down.
            if (!isProducers) {
                holder.time.setTextSize(20);
                holder.time.setTypeface(App.font_light);
                holder.time.setTextColor(Color.parseColor(AppService.listtitle));
            }

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // New and recycled rows both reach this point, and every field is rebound so no text from
        // a previous item remains.
        ProgramItem item = data.get(position);

        if (!isProducers) {
            holder.time.setText(AppService.convertProgramTime(item.getTimestart(), item.getTimeend()));
        }

        // A null or empty title or short description is shown as blank instead of keeping text
        // from an earlier item.
        if (item.getTitle() != null && item.getTitle().length() > 0)
            holder.title.setText(item.getTitle());
        else
            holder.title.setText("");

        if (item.getShortDescription() != null && item.getShortDescription().length() > 0)
            holder.description.setText(item.getShortDescription());
        else
            holder.description.setText("");



        final ImageView img = holder.image;
        String url = item.getImage();

        // A non-empty image path is prefixed with the app domain; a null or empty path is passed
        // on unchanged and gets the empty-URI drawable.
        if (item.getImage() != null && item.getImage().length() > 0) {
            url = AppService.getAppDomain() + item.getImage();
        }

        // img is a final copy of the holder's view so the anonymous listener can reach it.
        imageLoader.displayImage(url, holder.image, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                imageLoader.displayImage("drawable://" + R.drawable.def, img, options);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                imageLoader.displayImage("drawable://" + R.drawable.def, img, options);
            }
        });
        return row;
    }

    static class ViewHolder {
        TextView time;
        TextView title;
        TextView description;
        ImageView image;
    }
}
