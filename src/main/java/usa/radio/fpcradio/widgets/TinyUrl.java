package usa.radio.fpcradio.widgets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TinyUrl {

    private static final String API = "http://tinyurl.com/api-create.php?url=";

    //---the short URL of longUrl, or longUrl itself when the service does not give one---
    public static String getTinyUrl(String longUrl) {
        if (longUrl == null || longUrl.length() == 0) {
            return longUrl;
        }
        try {
            String shortUrl = JSONRetriever.mainGet(API + URLEncoder.encode(longUrl, "UTF-8"));
            if (shortUrl != null && shortUrl.trim().startsWith("http")) {
                return shortUrl.trim();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return longUrl;
    }
}
