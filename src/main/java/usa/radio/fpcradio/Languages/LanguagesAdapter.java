/*
 * Builds one row per language map for the language list, showing the map's "title" value in a
 * TextView. Rows are reused through a ViewHolder kept in the view's tag: fonts, sizes and colours
 * are applied only when a row is first inflated, and later calls only replace the text. Colours
 * come from the AppService list fields, which must already hold parseable colour strings.
 */
package usa.radio.fpcradio.Languages;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;

public class LanguagesAdapter extends ArrayAdapter<HashMap<String, String>> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<HashMap<String, String>> data;
    // text size
    private int txtSize;

    public LanguagesAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        // Tipo de pantalla
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screens denser than the high bucket (240 dpi) get 20 sp text, others 16 sp; a 320 dpi
        // screen is above 240 and gets 20.
        txtSize = metrics.densityDpi > DisplayMetrics.DENSITY_HIGH ? 20 : 16;
    }

    static class ViewHolder{
        TextView title;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        // Styling happens only for a newly inflated row. A reused row keeps its earlier styling,
        // so a later change to the AppService colours reaches new rows only.
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, null);

            holder.title = row.findViewById(R.id.title);
            holder.title.setTypeface(App.font_bold);
            holder.title.setTextSize(txtSize);
            row.setBackgroundColor(Color.parseColor(AppService.listbackground));
            holder.title.setTextColor(Color.parseColor(AppService.listtitle));

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        // The text comes from the list passed in, at the position the ListView asks for.
        HashMap<String, String> item = data.get(position);

        holder.title.setText(item.get("title"));

        return row;
    }
}
