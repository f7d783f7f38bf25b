/*
 * Blocking HTTP helpers that return a response body as UTF-8 text. main POSTs a form body and lets
 * IOExceptions through, while mainGet sends a GET and turns any IOException into null. Both go
 * through readBody, which gives null for an HTTP error status, and both disconnect when done.
 * Connect and read timeouts are 15 seconds each.
 */
package usa.radio.fpcradio.widgets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONRetriever {

    private static final int TIMEOUT = 15000;

    //---POST the url-encoded form body, returns the response body (null on an HTTP error status)---
    public static String main(String url, String body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A null body is sent as an empty one; the bytes are encoded first so that their count
            // can set the fixed length.
            byte[] data = (body != null ? body : "").getBytes("UTF-8");
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is streamed with exactly data.length bytes announced, so writing a
            // different number of bytes fails.
            con.setFixedLengthStreamingMode(data.length);
            OutputStream out = con.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return readBody(con);
        } finally {
            con.disconnect();
        }
    }

    //---GET, returns the response body or null on any failure---
    public static String mainGet(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            return readBody(con);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static String readBody(HttpURLConnection con) throws IOException {
        // getResponseCode sends the request if it was not yet sent; from 400 up the body is not
        // read, and mainGet callers then see the same null as for a network failure.
        if (con.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
            return null;
        }
        InputStream in = con.getInputStream();
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                result.write(buffer, 0, n);
            }
            // The whole body is collected before decoding, so a multibyte character split across
            // two reads stays intact.
            return result.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
