/*
 * Fills a ListView of messages. Each map gives a "title" and a "date" in epoch seconds, shown as
 * the title, a formatted date and a time, with share and email buttons. Rows are reused through a
 * tagged ViewHolder: fonts, sizes and colours are set only when a row is inflated, while icons,
 * texts and click handlers are set on every call because they depend on the item or the theme. The
 * date is shifted by the current offset of AppService.programtimezone before formatting. Share
 * builds a text message from the app name, the title and a store link on a new thread, and email
 * passes the title to an app handling message/rfc822.
 */
package usa.radio.fpcradio.Messages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.DateTimeFormat;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.TinyUrl;

public class MessagesAdapter extends ArrayAdapter<HashMap<String, String>> {
    private Context context;
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private int layoutResourceId;
    private Activity activity;
    private String TAG = "App";
    private boolean hasShare;
    private String hasBlur;
    /**
     * Read from AppService.maintheme once at construction, so a theme change reaches the row icons
     * only when a new adapter is made.
     */
    private String theme;
    // text size
    int textSize, textSizeSmall;

    static class ViewHolder{
        TextView title, date, time;
        LinearLayout headerLt, rowLnr, timeLnr;
        ImageView shareBtn, emailBtn, messageView;
    }

    public MessagesAdapter(Activity activity, Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data, boolean hasShare, String hasBlur) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.activity = activity;
        this.data = data;
        this.hasShare = hasShare;
        this.hasBlur = hasBlur;
        // Tema prioridad
        this.theme = AppService.maintheme;
        // Tipo de pantalla
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Above the high density bucket (240 dpi) the title gets 19 sp and date and time 17 sp,
        // otherwise 17 and 15; a 480 dpi screen gets 19 and 17.
        textSize = metrics.densityDpi > DisplayMetrics.DENSITY_HIGH ? 19 : 17;
        textSizeSmall = metrics.densityDpi > DisplayMetrics.DENSITY_HIGH ? 17 : 15;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        final ViewHolder holder;

        // Views are looked up and styled only when a row is inflated; a reused row gets its holder
        // back from the tag.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, null);
            holder = new ViewHolder();

            holder.title = row.findViewById(R.id.title);
            holder.date = row.findViewById(R.id.date);
            holder.time = row.findViewById(R.id.time);
            holder.headerLt = row.findViewById(R.id.headerLt);
            holder.shareBtn = row.findViewById(R.id.shareBtn);
            holder.emailBtn = row.findViewById(R.id.emailBtn);
            holder.messageView = row.findViewById(R.id.messageView);
            holder.rowLnr = row.findViewById(R.id.rowLnr);
            holder.timeLnr = row.findViewById(R.id.timeLnr);

            // fonts
            holder.title.setTypeface(App.font_light);
            holder.date.setTypeface(App.font_light);
            holder.time.setTypeface(App.font_bold);

            // Text sizes
            holder.time.setTextSize(textSizeSmall);
            holder.title.setTextSize(textSize);
            holder.date.setTextSize(textSizeSmall);

            // background color and title color
            holder.rowLnr.setBackgroundColor(Color.parseColor(AppService.listbackground));
            holder.timeLnr.setBackgroundColor(Color.parseColor(AppService.mainbackground));
            holder.time.setTextColor(Color.parseColor(AppService.maintitle));
            holder.title.setTextColor(Color.parseColor(AppService.listtitle));
            holder.emailBtn.setBackgroundColor(Color.parseColor(AppService.mainbackground));

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        final HashMap<String, String> item = data.get(position);

        // Icons are picked on every call, so a reused row matches the theme. Only "light" selects
        // the dark drawables, and a null or any other theme gets the default ones.
        if (theme != null && theme.equals("light")){
            holder.emailBtn.setImageResource(R.drawable.mail_dark);
            holder.messageView.setImageResource(R.drawable.message_row_dark);
        }
        else{
            holder.emailBtn.setImageResource(R.drawable.mail);
            holder.messageView.setImageResource(R.drawable.message_row);
        }

        // Offset in seconds, left at 0 when no program time zone is set. getOffset returns
        // milliseconds, daylight saving included, for the current moment, hence the division by
        // 1000.
        int timezone = 0;
        // Ajuste el timezone
        if (AppService.programtimezone != null && AppService.programtimezone.length() > 0)
            timezone = TimeZone.getTimeZone(AppService.programtimezone).getOffset(new Date().getTime()) / 1000;

        // Epoch seconds plus the offset, times 1000, gives milliseconds. A date of 1000 with a
        // zone at UTC-5 gives (1000 - 18000) * 1000 = -17000000 ms. A missing or non-numeric date
        // throws NumberFormatException here.
        Date date = new Date((Long.parseLong(item.get("date")) + timezone) * 1000);

        // FECHA
        // TITULO
        String title = item.get("title");

        // A null or empty title is shown as an empty string.
        if (title == null || title.length() <= 0) {
            title = "";
        }

        holder.title.setText(title);
        holder.date.setText(DateTimeFormat.parseDate(date, false));
        holder.time.setText(DateTimeFormat.parseTime(date));

        // SHARE IMAGE ICON
        if (hasShare) {
            // With sharing on, icon, background and handler are set on each call. hasShare is
            // fixed for the adapter, so the else branch hides the button on every row instead.
            holder.shareBtn.setImageResource(R.drawable.share_icon);
            holder.shareBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.share_bg));
            holder.shareBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A new thread is started for each tap. The item map is captured by the
                    // handler, so the text comes from the item the row showed when it was bound.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            String desc = item.get("title");

                            String playStoreAppLink = "https://play.google.com/store/apps/details?id=" + App.getContext().getPackageName();
                            // The message lines are the app name, the title only when it is
                            // non-empty, then "Google Play: " followed by the text
                            // TinyUrl.getTinyUrl returns for this package's store page address.
                            String message = AppService.applicationname + "\n";

                            if (desc != null && desc.length() > 0) {

                                message += desc + "\n";
                            }

                            message += "Google Play: " + TinyUrl.getTinyUrl(playStoreAppLink);

                            try {
                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_TEXT, message);
                                share.setType("text/plain");
                                // The chooser has an empty title; when no activity handles the
                                // intent, the exception is caught and only logged.
                                activity.startActivity(Intent.createChooser(share, ""));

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

        // EMAIL
        holder.emailBtn.setVisibility(View.VISIBLE);
        // EMAIL BTN CLICK
        holder.emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Email opens only when the network check passes; otherwise the tap does nothing.
                if (InternetAvailability.isNetworkAvailable()) {

                    // GET TITLE AS
                    String messageText = item.get("title");

                    // The body starts with two empty lines and a separator line, then the title; a
                    // null title is appended as the text "null" by string concatenation.
                    String envio = "\n\n=========================\n" + messageText;

                    try {

                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.putExtra(Intent.EXTRA_TEXT, envio);
                        // The intent asks for an app handling the message/rfc822 type; if none
                        // exists, the exception is caught and only logged.
                        email.setType("message/rfc822");
                        activity.startActivity(email);

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return row;
    }
}
