/*
 * Requests the stream with inline metadata, skips the audio up to the first metadata block and
 * takes the text between StreamTitle=' and the next ';. getArtist and getTitle share
 * getStreamTitle, which caches the parsed text in streamTitle, so only the first successful call
 * makes a request, while a failed one caches nothing and the next call tries again. The text is
 * split at the first " - " into artist and title.
 */
package usa.radio.fpcradio.widgets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

//---reads the Shoutcast/ICY "StreamTitle='Artist - Song';" metadata of a stream (one request per instance)---
public class IcyStreamMeta {

    private final URL streamUrl;
    private String streamTitle;

    public IcyStreamMeta(URL streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getArtist() throws IOException {
        String title = getStreamTitle();
        // For example "Band - Song" gives i = 4, so the artist is "Band" and the title "Song";
        // with no separator the artist is empty and the whole text is the title.
        int i = title.indexOf(" - ");
        if (i < 0) {
            return "";
        }
        return title.substring(0, i).trim();
    }

    public String getTitle() throws IOException {
        String title = getStreamTitle();
        int i = title.indexOf(" - ");
        if (i < 0) {
            return title.trim();
        }
        return title.substring(i + 3).trim();
    }

    private String getStreamTitle() throws IOException {
        if (streamTitle == null) {
            streamTitle = parseStreamTitle(readMetadata());
        }
        return streamTitle;
    }

    private String readMetadata() throws IOException {
        URLConnection con = streamUrl.openConnection();
        // Without this request header an ICY server sends no icy-metaint, and the result is an
        // empty title.
        con.setRequestProperty("Icy-MetaData", "1");
        con.setRequestProperty("Connection", "close");
        con.setConnectTimeout(8000);
        con.setReadTimeout(8000);
        InputStream in = con.getInputStream();
        try {
            String metaInt = con.getHeaderField("icy-metaint");
            if (metaInt == null) {
                return "";
            }
            int interval = Integer.parseInt(metaInt.trim());

            //---skip the audio bytes before the first metadata block---
            for (int skipped = 0; skipped < interval; ) {
                // skip may move fewer bytes than asked, or none; a single read then tells a pause
                // apart from the end of the stream.
                long n = in.skip(interval - skipped);
                if (n <= 0) {
                    if (in.read() < 0) {
                        throw new IOException("Stream ended before the metadata");
                    }
                    n = 1;
                }
                skipped += n;
            }

            //---one length byte (x16), then the metadata text---
            int length = in.read();
            if (length < 0) {
                throw new IOException("Stream ended before the metadata");
            }
            // The length byte counts 16-byte units: 3 means 48 bytes of text, while 0 means this
            // block is empty and gives an empty string.
            length *= 16;
            ByteArrayOutputStream meta = new ByteArrayOutputStream(length);
            byte[] buffer = new byte[length > 0 ? length : 1];
            while (meta.size() < length) {
                int n = in.read(buffer, 0, length - meta.size());
                if (n < 0) {
                    // A stream that ends early keeps the bytes read so far instead of failing.
                    break;
                }
                meta.write(buffer, 0, n);
            }
            return meta.toString("UTF-8");
        } catch (NumberFormatException e) {
            throw new IOException("Bad icy-metaint", e);
        } finally {
            in.close();
        }
    }

    private String parseStreamTitle(String metadata) {
        String key = "StreamTitle='";
        int start = metadata.indexOf(key);
        if (start < 0) {
            return "";
        }
        start += key.length();
        // Without a closing "';" the last quote ends the title; if that is the opening quote
        // itself, the title runs to the end of the block.
        int end = metadata.indexOf("';", start);
        if (end < 0) {
            end = metadata.lastIndexOf('\'');
        }
        if (end < start) {
            end = metadata.length();
        }
        return metadata.substring(start, end).replace("\0", "").trim();
    }
}
