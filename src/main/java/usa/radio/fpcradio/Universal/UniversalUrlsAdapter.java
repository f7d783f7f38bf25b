/*
 * Builds list rows from string maps, each holding a "type" and either a "value" or a "name" plus
 * an "image" path. getView reuses rows through a ViewHolder and styles a row with the AppService
 * colors and the bold font only when it is first inflated. Rows of type phone, email or location
 * get a built-in system icon tinted with the title color. Every other row loads its icon from the
 * app domain through the shared ImageLoader, using the options set up in the constructor.
 */
package usa.radio.fpcradio.Universal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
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

public class UniversalUrlsAdapter extends ArrayAdapter<HashMap<String, String>> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private int txtSize;

    public UniversalUrlsAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        // The placeholders are transparent on failure or an empty URI. Resetting before loading
        // keeps a recycled row from showing the previous item's picture while the new one
        // downloads.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // Above high density (240 dpi) the text is larger: a 320 dpi screen gets 20, and a 240 dpi
        // screen gets 16.
        txtSize = densityDpi > DisplayMetrics.DENSITY_HIGH ? 20 : 16;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        UniversalUrlsAdapter.ViewHolder holder = null;

        // Styling happens only here because the colors, font and size are the same for every row,
        // and a recycled row keeps them.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, null);
            holder = new UniversalUrlsAdapter.ViewHolder();

            holder.rowLnr = (LinearLayout) row.findViewById(R.id.rowLnr);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.name = (TextView) row.findViewById(R.id.name);
            holder.name.setTextSize(txtSize);
            holder.name.setTypeface(App.font_bold);
            holder.name.setTextColor(Color.parseColor(AppService.listtitle));
            holder.rowLnr.setBackgroundColor(Color.parseColor(AppService.listbackground));
            holder.icon.setBackgroundColor(Color.parseColor(AppService.mainbackground));
            row.setTag(holder);
        } else {
            holder = (UniversalUrlsAdapter.ViewHolder) row.getTag();
        }

        HashMap<String, String> item = data.get(position);
        String type = item.get("type");

        // A null type falls through to the image branch.
        if (type != null && (type.equals("phone") || type.equals("email") || type.equals("location"))) {
            // Stops any download still pending for this recycled ImageView, so a late image cannot
            // replace the built-in icon.
            imageLoader.cancelDisplayTask(holder.icon);
            if (type.equals("phone")) {
                holder.icon.setImageResource(android.R.drawable.ic_menu_call);
            } else if (type.equals("email")) {
                holder.icon.setImageResource(android.R.drawable.ic_dialog_email);
            } else {
                holder.icon.setImageResource(android.R.drawable.ic_dialog_map);
            }
            holder.icon.setColorFilter(Color.parseColor(AppService.maintitle), PorterDuff.Mode.SRC_IN);
            holder.name.setText(item.get("value"));
        } else {
            // A recycled row may still carry the tint of a phone, email or location row, which
            // would recolor the downloaded icon.
            holder.icon.clearColorFilter();
            String icon_url = AppService.splitIcon(AppService.getAppDomain() + item.get("image"), AppService.maintheme);
            imageLoader.displayImage(icon_url, holder.icon, options);
            holder.name.setText(item.get("name"));
        }

        return row;
    }

    static class ViewHolder {
        LinearLayout rowLnr;
        TextView name;
        ImageView icon;
    }

}
