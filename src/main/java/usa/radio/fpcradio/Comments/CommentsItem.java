/*
 * Holds one comment as read from the server: author, created value, body, its own id, its parent's
 * id and the id of the content item it belongs to. It is Serializable, with plain string fields,
 * getters and setters.
 */
package usa.radio.fpcradio.Comments;

import java.io.Serializable;

public class CommentsItem implements Serializable {

    private String author;
    private String createddate;
    private String content;
    private String id;
    /**
     * "0" for a top-level comment; otherwise the id of the comment it answers, which the adapter
     * uses to indent it.
     */
    private String parent_id;
    private String itemId;

    public CommentsItem(String author, String createddate, String content, String id, String parent_id, String itemId) {
        super();
        this.author = author;
        this.createddate = createddate;
        this.content = content;
        this.id = id;
        this.parent_id = parent_id;
        this.itemId = itemId;
    }

    public void setAuthor(String str){
        author = str;
    }

    public void setCreatedDate(String str){
        createddate = str;
    }

    public void setContent(String str){
        content = str;
    }

    public void setId(String str){
        id = str;
    }

    public void setParentId(String str){
        parent_id = str;
    }

    public void setItemId(String str){
        itemId = str;
    }

    public String getAuthor(){
        return author;
    }

    public String getCreatedDate(){
        return createddate;
    }

    public String getContent(){
        return content;
    }

    public String getId(){
        return id;
    }

    public String getParentId(){
        return parent_id;
    }

    public String getItemId(){
        return itemId;
    }

}
