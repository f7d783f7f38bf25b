/*
 * Plain record of one group entry's string fields and position, with a list of ChildItem entries
 * initialised empty.
 */
package usa.radio.fpcradio;

import java.util.ArrayList;
import java.util.List;

class GroupItem {
    String groupCategoryId;
    String groupTitle;
    String groupItemId;
    String groupRssLink;
    String groupImage;
    String groupLink;
    String groupLayoutview;
    String groupApplicationId;
    String groupEnableDatetime;
    Integer groupPosition;
    List<ChildItem> items = new ArrayList<ChildItem>();
}
