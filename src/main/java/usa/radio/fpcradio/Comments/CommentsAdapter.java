/*
 * Turns a flat list of CommentsItem into list rows. Top-level comments sit flush left with a reply
 * button, while replies (any parent id other than "0") are indented 80dp without one. Child views
 * are looked up and styled once per inflated row and cached in a ViewHolder stored as the row's
 * tag. Pressing reply opens CommentsFormActivity with the item id and this comment's id as parent
 * id.
 */
package usa.radio.fpcradio.Comments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;

public class CommentsAdapter extends ArrayAdapter<CommentsItem> {
    private Context context;
    private int layoutResourceId;
    private ArrayList<CommentsItem> data = new ArrayList<CommentsItem>();
    private int textSize, textSizeSmall;

    public CommentsAdapter(Context context, int layoutResourceId, ArrayList<CommentsItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

        DisplayMetrics m = context.getResources().getDisplayMetrics();
        this.textSize = m.densityDpi > DisplayMetrics.DENSITY_HIGH ? 18 : 16;
        this.textSizeSmall = m.densityDpi > DisplayMetrics.DENSITY_HIGH ? 16 : 14;

    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;

        // A null convertView means there is no row to recycle, so a new one is inflated, styled
        // and tagged; otherwise the cached holder is reused.
        if(row == null)
        {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, null);

            holder.created = (TextView) row.findViewById(R.id.created);
            holder.author = (TextView) row.findViewById(R.id.author);
            holder.content = (TextView) row.findViewById(R.id.content);
            holder.reply = (Button) row.findViewById(R.id.reply);
            holder.headerLt = (LinearLayout)row.findViewById(R.id.headerLt);

            holder.created.setTypeface(App.font_light);
            holder.author.setTypeface(App.font_bold);
            holder.content.setTypeface(App.font_light);

            holder.author.setTextColor(Color.BLACK);
            holder.created.setTextColor(Color.BLACK);
            holder.content.setTextColor(Color.BLACK);
            holder.reply.setTextColor(Color.BLUE);

            // The one-argument setTextSize uses scaled pixels, so these sizes follow the user's
            // font-size setting.
            holder.author.setTextSize(20.0F);
            holder.content.setTextSize(20.0F);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        final CommentsItem entry = data.get(position);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Both branches set the margins and the button visibility, because a recycled row may
        // still carry the other kind's settings.
        if(entry.getParentId().equals("0")){
            layoutParams.setMargins(0, 0, 0, 0);
            holder.reply.setVisibility(View.VISIBLE);
            holder.reply.setText(AppService.reply);
        } else {
            // Replies are indented and cannot be replied to
            int leftDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, App.getContext().getResources().getDisplayMetrics());
            layoutParams.setMargins(leftDP, 0, 0, 0);
            holder.reply.setVisibility(View.GONE);
        }
        holder.headerLt.setLayoutParams(layoutParams);

        holder.created.setText(entry.getCreatedDate());
        holder.author.setText(entry.getAuthor());
        holder.content.setText(entry.getContent());

        final String itemId = entry.getItemId();
        final String parentId = entry.getId();

        // Reassigned on every bind so a recycled row's button targets the current entry rather
        // than the one it last showed.
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, CommentsFormActivity.class);
                intent.putExtra("item_id", itemId);
                intent.putExtra("parent_id", parentId);
                context.startActivity(intent);

            }
        });

        return row;

    }

    static class ViewHolder {
        TextView created, author, content;
        Button reply;
        LinearLayout headerLt;
    }

}
