/*
 * Holds one schedule or producer entry: title, short and long descriptions, start and end times,
 * the days it airs, an image path and urls, with plain getters and setters. It is Serializable,
 * and the program fragments and ProgramFragmentItemAdapter filter and bind it.
 */
package usa.radio.fpcradio.Stations.Program;

import java.io.Serializable;

public class ProgramItem implements Serializable {

    private String title;
    private String shortdescription;
    private String description;
    /**
     * Start and end values are only ever passed together to AppService.convertProgramTime, which
     * produces the displayed time.
     */
    private int timestart;
    private int timeend;
    /**
     * Comma-separated day numbers from 1 for Monday through 7 for Sunday, matched as exact strings
     * in ProgramFragmentItem.
     */
    private String day;
    /**
     * Path that the display code prefixes with AppService.getAppDomain() whenever it is non-empty.
     */
    private String image;
    private String urls;



    public ProgramItem(String title, String shortdescription, String description, int timestart, int timeend, String day, String image, String urls) {
        this.title = title;
        this.shortdescription = shortdescription;
        this.description = description;
        this.timestart = timestart;
        this.timeend = timeend;
        this.day = day;
        this.image = image;
        this.urls = urls;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShortDescription(String shortdescription) {
        this.shortdescription = shortdescription;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTimestart(int timestart) {
        this.timestart = timestart;
    }

    public void setTimeend(int timeend) {
        this.timeend = timeend;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }


    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortdescription;
    }

    public String getDescription() {
        return description;
    }

    public int getTimestart() {
        return this.timestart;
    }

    public int getTimeend() {
        return timeend;
    }

    public String getDay() {
        return day;
    }

    public String getUrls() {
        return urls;
    }

}
