/*
 * ArrayAdapter that renders category rows for the Browse screen: the map's "name" next to a
 * category icon. Text size, font, colors and the icon variant come from AppService theme fields,
 * applied only when a row view is first inflated. Recycled rows reuse the ViewHolder stored in the
 * view's tag, so only the name is bound again.
 */
package usa.radio.fpcradio.Browse;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;

public class BrowseAdapter extends ArrayAdapter<HashMap<String, String>> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private String hasBlur;
    private int txtSize;

    /**
     * Text size depends on screen density. Above DENSITY_HIGH (240 dpi) the text is 22sp,
     * otherwise 18sp; for example, 320 dpi gives 22 and 240 dpi gives 18.
     */
    public BrowseAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data, String hasBlur) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.hasBlur = hasBlur;

        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        txtSize = densityDpi > DisplayMetrics.DENSITY_HIGH ? 22 : 18;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        BrowseAdapter.ViewHolder holder = null;

        // Styling happens only in this branch, so a recycled row keeps the theme values that were
        // current when it was first inflated.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row root's layout_ attributes are not resolved
            // against the ListView.
            row = inflater.inflate(layoutResourceId, null);
            holder = new BrowseAdapter.ViewHolder();

            holder.rowLnr = (LinearLayout) row.findViewById(R.id.rowLnr);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.name = (TextView) row.findViewById(R.id.name);
            holder.name.setTextSize(txtSize);
            holder.name.setTypeface(App.font_bold);
            holder.name.setTextColor(Color.parseColor(AppService.listtitle));

            String bgcolor = AppService.listbackground;
            holder.rowLnr.setBackgroundColor(Color.parseColor(bgcolor));

            String maintheme = AppService.maintheme;
            // A "light" main theme uses the dark icon; any other value, including null, uses the
            // default icon.
            if(maintheme != null && maintheme.equals("light")){
                holder.icon.setImageResource(R.drawable.category_icon_dark);
            }else{
                holder.icon.setImageResource(R.drawable.category_icon);
            }

            String color = AppService.mainbackground;
            holder.icon.setBackgroundColor(Color.parseColor(color));
            row.setTag(holder);
        } else {
            holder = (BrowseAdapter.ViewHolder) row.getTag();
        }

        // Only the name changes per position; everything else was set up when the row was
        // inflated.
        HashMap<String, String> item = data.get(position);
        holder.name.setText(item.get("name"));

        return row;
    }

    static class ViewHolder {
        LinearLayout rowLnr;
        TextView name;
        ImageView icon;
    }

}
