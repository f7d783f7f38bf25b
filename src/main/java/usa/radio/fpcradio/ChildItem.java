/*
 * Plain record of one child entry's string fields plus its integer position, with no behaviour of
 * its own.
 */
package usa.radio.fpcradio;

class ChildItem {
    String childCategoryId;
    String childTitle;
    String childItemId;
    String childRssLink;
    String childImage;
    String childLink;
    String childLayoutview;
    String childApplicationId;
    String childEnableDatetime;
    Integer childPosition;
}
