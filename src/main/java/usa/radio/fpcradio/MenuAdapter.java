/*
 * Feeds a two-level expandable menu from a list of GroupItem objects, each with a title, an image
 * URL and its own list of ChildItem rows. setData swaps in that list, and the group and child
 * getters index into it by position. The two view builders inflate or reuse rows, style them with
 * the app fonts and the AppService title color, and pass image URLs to the shared ImageLoader.
 * Group and child IDs are the plain positions.
 */
package usa.radio.fpcradio;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import usa.radio.fpcradio.widgets.AnimatedExpandableListView;

class MenuAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private LayoutInflater inflater;
    /**
     * Starts as an empty list, so the group count is zero until setData is called.
     */
    private List<GroupItem> items = new ArrayList<GroupItem>();
    public ImageLoader imageLoader;
    DisplayImageOptions options;

    /**
     * Sets up the image loader for this adapter. Loading, failure and empty-URI states all show a
     * transparent color, so no placeholder ever appears, and loaded images are cached both in
     * memory and on disk.
     */
    MenuAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));

        options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnLoading(android.R.color.transparent)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Stores the caller's list by reference, so later edits to it are seen by every getter. No
     * change notification is sent from here.
     */
    void setData(List<GroupItem> items) {
        this.items = items;
    }

    @Override
    public ChildItem getChild(int groupPosition, int childPosition) {
        // Both positions must be in range; an out-of-range index throws IndexOutOfBoundsException
        // from List.get.
        return items.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        ChildItem item = getChild(groupPosition, childPosition);
        // A row is inflated and its views cached in a ChildHolder tag only when no recycled view
        // is offered. Font and size are set once here because they never vary per item.
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.menu_child_row, parent, false);
            holder.child_title = (TextView) convertView.findViewById(R.id.child_title);
            holder.child_image = (ImageView) convertView.findViewById(R.id.child_image);
            holder.child_title.setTypeface(App.font_light);
            holder.child_title.setTextSize(16);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // Color and text are set on every call, recycled or not, so a reused row never keeps the
        // previous child's values. AppService.menutitle must be a string Color.parseColor accepts,
        // such as #RRGGBB, or the call throws.
        holder.child_title.setTextColor(Color.parseColor(AppService.menutitle));
        holder.child_title.setText(item.childTitle);
        // resetViewBeforeLoading clears a recycled ImageView first, so the old image does not
        // linger while the new URL loads.
        imageLoader.displayImage(item.childImage, holder.child_image, options);

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return items.get(groupPosition).items.size();
    }

    @Override
    public GroupItem getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        GroupItem item = getGroup(groupPosition);
        // Uses the same holder pattern as the child rows, with the bold font at size 18.
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.menu_group_row, parent, false);
            holder.group_title = (TextView) convertView.findViewById(R.id.group_title);
            holder.group_image = (ImageView) convertView.findViewById(R.id.group_image);
            holder.group_title.setTypeface(App.font_bold);
            holder.group_title.setTextSize(18);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        holder.group_title.setTextColor(Color.parseColor(AppService.menutitle));
        holder.group_title.setText(item.groupTitle);
        imageLoader.displayImage(item.groupImage, holder.group_image, options);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
