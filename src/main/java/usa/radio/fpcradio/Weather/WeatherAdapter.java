/*
 * Binds a list of forecast maps, one per row, to inflated row layouts, and keeps each row's view
 * lookups in a holder stored as the view's tag. Each getView call recolours the row from colour
 * strings held statically on AppService, applies fonts from App, turns "dt" into a day label and
 * resolves the icon name to a drawable id. Text sizes and the theme are read once, at
 * construction. Position 0 is reported as its own view type, so it is recycled apart from the
 * other rows.
 */
package usa.radio.fpcradio.Weather;

import android.app.Activity;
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
import java.util.Date;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.DateTimeFormat;

public class WeatherAdapter extends ArrayAdapter<HashMap<String,String>> {

	/**
	 * Set once from screen density; only textSizeSmall is applied in getView, as scaled points.
	 */
	int textSize,textSizeSmall;
    private int layoutResourceId;
    private Context context;
    private ArrayList<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();
    private String theme;

    public WeatherAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String,String>> data) {
        super(context,layoutResourceId,data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        // Captured once, so a later change to AppService.maintheme only reaches adapters built
        // afterwards.
        theme = AppService.maintheme;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DENSITY_HIGH is 240 dpi: a 480 dpi screen gets 19 and 17, while a 240 dpi screen is not
        // above it and gets 17 and 15.
        if (metrics.densityDpi > DisplayMetrics.DENSITY_HIGH)
        	textSize = 19;
        else
        	textSize = 17;
        if (metrics.densityDpi > DisplayMetrics.DENSITY_HIGH)
        	textSizeSmall = 17;
        else
        	textSizeSmall = 15;
    }

    static class ViewHolder
    {
        LinearLayout rowLnr,icLnr;
    	TextView day;
        TextView degree;
        TextView max;
        TextView min;
        ImageView icon;
        TextView humidity;
        TextView speed;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            // The context must be an Activity here, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Passing the parent with attachToRoot false gives the row its layout params while
            // leaving attachment to the list.
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.day = (TextView) convertView.findViewById(R.id.day);
            holder.degree = (TextView) convertView.findViewById(R.id.degree);
            holder.max = (TextView) convertView.findViewById(R.id.max);
            holder.min = (TextView) convertView.findViewById(R.id.min);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.humidity = (TextView) convertView.findViewById(R.id.humidity);
            holder.speed = (TextView) convertView.findViewById(R.id.speed);
            holder.rowLnr = (LinearLayout) convertView.findViewById(R.id.rowLnr);
            holder.icLnr = (LinearLayout) convertView.findViewById(R.id.icLnr);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

		// Colours are reapplied on every bind because a recycled row keeps whatever was set
		// before; parseColor throws on a string it cannot parse.
		holder.rowLnr.setBackgroundColor(Color.parseColor(AppService.listbackground));
        holder.icLnr.setBackgroundColor(Color.parseColor(AppService.mainbackground));
		holder.degree.setTextColor(Color.parseColor(AppService.maintitle));
		holder.max.setTextColor(Color.parseColor(AppService.listtitle));
		holder.min.setTextColor(Color.parseColor(AppService.listtitle));
		holder.humidity.setTextColor(Color.parseColor(AppService.listtitle));
        holder.speed.setTextColor(Color.parseColor(AppService.listtitle));

        HashMap<String,String> forecast = data.get(position);

        holder.day.setTextSize(textSizeSmall);
        holder.day.setTypeface(App.font_light);
        holder.degree.setTypeface(App.font_bold);
		holder.max.setTypeface(App.font_bold);
		holder.min.setTypeface(App.font_bold);
		holder.humidity.setTypeface(App.font_bold);
        holder.speed.setTypeface(App.font_bold);

        // "dt" holds seconds since the epoch
        Date time = new Date(Long.parseLong(forecast.get("dt")) * 1000);
        // A missing or non-numeric "dt" makes the parseLong above throw.
        String icon = "";

        // Light theme uses the dark variant of the weather drawable
		if(theme!=null && theme.equals("light")){
			icon = "a"+ forecast.get("icon")+"_dark";
		}else{
			// Either way the drawable name is "a" plus the icon value, so an icon "x" becomes
			// "ax", or "ax_dark" in the light theme.
			icon = "a"+ forecast.get("icon");
		}

        // An unknown name yields id 0, which leaves no image set.
        holder.icon.setImageResource(getWeatherResource(context, icon));
        holder.day.setText(DateTimeFormat.parseDate(time,false));
        holder.degree.setText(forecast.get("degree"));
        // Each label is the AppService caption, a space, then the value; a missing key prints
        // "null".
        holder.max.setText(AppService.max+" " + forecast.get("max") );
		holder.min.setText(AppService.min+" " + forecast.get("min") );
		holder.humidity.setText(AppService.humidity+" " + forecast.get("humidity"));
        holder.speed.setText(AppService.windspeed+" " + forecast.get("speed"));

        return convertView;
   }

    public int getWeatherResource(Context context, String name) {
        // Looks the name up among drawables of the app's own package and returns 0 if none
        // matches.
        return context.getResources().getIdentifier(name, "drawable", context.getApplicationContext().getPackageName());
    }

    @Override 
    public int getItemViewType(int position) {
        // Returned types must lie from 0 to getViewTypeCount() minus one.
        if (position == 0)
        	return 1;
        else
        	return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values returned by getItemViewType.
        return 2;
    }

}
