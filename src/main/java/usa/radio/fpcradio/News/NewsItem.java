/*
 * Holds one news entry as text fields plus photo and video counts, with plain getters and setters.
 * It is Serializable, so a list of items can travel as an Intent extra, which NewsItemActivity
 * reads under "list". NewsAdapter reads the fields to build the list rows and to choose a
 * thumbnail.
 */
package usa.radio.fpcradio.News;

import java.io.Serializable;

public class NewsItem implements Serializable {
    private String image;
    private String title;
    private String cdate;
    private String ctime;
    private String description;
    private String link;
    private String shortdescription;
    private String comments;
    /**
     * Kept separate from description. NewsAdapter shows one, the other or both according to
     * AppService.rssdescription, and also searches it for a thumbnail.
     */
    private String contentEncoded;
    /**
     * NewsAdapter uses these counts only by sign: a value above zero shows the matching marker
     * icon in the row.
     */
    private int photos;
    private int videos;
    private String urls;

    /**
     * Arguments are stored as given with no checks, so any text field may be null; NewsAdapter
     * guards the description and the encoded content against that.
     */
    public NewsItem(String image, String title, String cdate, String ctime, String description, String link, String shortdescription, String comments, String contentEncoded, int photos, int videos, String urls) {
        this.image = image;
        this.title = title;
        this.cdate = cdate;
        this.ctime = ctime;
        this.description = description;
        this.link = link;
        this.shortdescription = shortdescription;
        this.comments = comments;
        this.contentEncoded = contentEncoded;
        this.photos = photos;
        this.videos = videos;
        this.urls = urls;
    }

    public void setImage(String image) { this.image = image; }
    public void setTitle(String title) { this.title = title; }
    public void setCdate(String cdate) { this.cdate = cdate; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setDescription(String description) { this.description = description; }
    public void setLink(String link) { this.link = link; }
    public void setShortDescription(String shortdescription) { this.shortdescription = shortdescription; }
    public void setComments(String comments) { this.comments = comments; }
    public void setContentEncoded(String contentEncoded) { this.contentEncoded = contentEncoded; }
    public void setPhotos(int photos) { this.photos = photos; }
    public void setVideos(int videos) { this.videos = videos; }
    public void setUrls(String urls) { this.urls = urls; }

    public String getImage() { return this.image; }
    public String getTitle() { return this.title; }
    public String getCdate() { return this.cdate; }
    public String getCtime() { return this.ctime; }
    public String getDescription() { return this.description; }
    public String getLink() { return this.link; }
    public String getShortDescription() { return this.shortdescription; }
    public String getComments() { return this.comments; }
    public String getContentEncoded() { return this.contentEncoded; }
    public int getPhotos() { return this.photos; }
    public int getVideos() { return this.videos; }
    public String getUrls() { return this.urls; }

}
