/*
 * Binds a list of stream entries to rows that each show a title and a radio button, styled with
 * the shared bold font and the AppService list colours. Each row's radio is checked only when the
 * entry's "position" value equals that row's index written as a string.
 */
package usa.radio.fpcradio.Stations.Player;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;

public class PlayerStreamingsAdapter extends ArrayAdapter<HashMap<String, String>> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private int txtSize;

    public PlayerStreamingsAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // The text is 20 sp on screens denser than DENSITY_HIGH (240 dpi) and 16 sp otherwise, so
        // 320 dpi gives 20 and exactly 240 gives 16.
        txtSize = densityDpi > DisplayMetrics.DENSITY_HIGH ? 20 : 16;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PlayerStreamingsAdapter.ViewHolder holder = null;

        // Styling is applied only when a row is inflated; recycled rows keep it and reuse the
        // holder from the tag instead of looking up their views again. Color.parseColor throws
        // IllegalArgumentException if an AppService colour string cannot be parsed.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, null);
            holder = new PlayerStreamingsAdapter.ViewHolder();

            holder.rowLnr = (LinearLayout) row.findViewById(R.id.rowLnr);
            holder.title = (TextView) row.findViewById(R.id.title);
            holder.radio = (RadioButton) row.findViewById(R.id.radio);
            holder.title.setTextSize(txtSize);
            holder.title.setTypeface(App.font_bold);
            holder.title.setTextColor(Color.parseColor(AppService.listtitle));
            holder.rowLnr.setBackgroundColor(Color.parseColor(AppService.listbackground));
            row.setTag(holder);
        } else {
            holder = (PlayerStreamingsAdapter.ViewHolder) row.getTag();
        }

        HashMap<String, String> item = data.get(position);
        holder.title.setText(item.get("title"));
        // Set on every bind because a recycled row keeps its earlier checked state. For example,
        // position 2 with "position" "2" is checked, while "1" or a missing value leaves it
        // unchecked.
        holder.radio.setChecked(String.valueOf(position).equals(item.get("position")));

        return row;
    }

    static class ViewHolder {
        LinearLayout rowLnr;
        TextView title;
        RadioButton radio;
    }

}
