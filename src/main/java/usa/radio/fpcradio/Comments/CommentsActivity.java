/*
 * Shows the comments for one content item, whose id, title, link, forum short name and type arrive
 * as intent extras and are copied into static fields. For the "disqus" type it hides the native
 * list and loads into a WebView an inline page that pulls in the Disqus embed script for the link.
 * For the "comments" type it posts the item id to a server endpoint on a worker thread. It then
 * flattens the JSON reply into a CommentsItem list and hands that to CommentsAdapter on the UI
 * thread.
 */
package usa.radio.fpcradio.Comments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.JSONRetriever;

public class CommentsActivity extends AppCompatActivity {

    /**
     * Static, so every instance shares these values and they keep the last opened item's values
     * after the activity ends; the worker thread and the comment button read itemId from here.
     */
    static String itemId = "", title = "", link = "", shortName = "", type = "";
    static String TAG = "App";
    ListView listView;
    CommentsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        listView = (ListView) findViewById(R.id.listView);
        LinearLayout commentsLnr = (LinearLayout)findViewById(R.id.commentsLnr);
        WebView webView = (WebView) findViewById(R.id.webView);

        Intent intent = getIntent();

        if(intent != null){
            itemId = intent.getStringExtra("item_id");
            title = intent.getStringExtra("title");
            link = intent.getStringExtra("link");
            shortName = intent.getStringExtra("shortname");
            type = intent.getStringExtra("type");

            TextView headerTxt = (TextView)findViewById(R.id.title);
            headerTxt.setTextSize(20.0F);
            headerTxt.setTextColor(Color.BLACK);
            headerTxt.setTypeface(App.font_bold);
            headerTxt.setText(title);

            // Comments are always shown through Disqus, whatever type was passed
            type = "disqus";
            if("disqus".equals(type)){

                commentsLnr.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                // JavaScript is enabled before anything is loaded, which matters because the page
                // consists only of a script that injects embed.js.
                final String htmlCode = getHtmlComment(link, shortName);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);
                webView.requestFocusFromTouch();
                webView.loadDataWithBaseURL("https://" + hostLabel(shortName) + ".disqus.com/", htmlCode, "text/html", "UTF-8", "");

                // Setting a WebViewClient keeps links and redirects inside this WebView instead of
                // handing them to an external browser; the onLoadResource override only defers to
                // the default.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onLoadResource(WebView view, String url) {
                        super.onLoadResource(view, url);

                    }
                });

            } else if(type != null && type.equals("comments")){

                commentsLnr.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                if(itemId != null && itemId.length() > 0){
                    new Thread(new Runnable() {
                        public void run() {

                            final ArrayList<CommentsItem> commentsList = new ArrayList<>();
                            try {
                                String domain = AppService.getAppDomain() + getResources().getString(R.string.app_domain_prsr);
                                String url = domain + "acommon/comments_ingest.php";

                                long timestamp = System.currentTimeMillis()/1000L;
                                // Each value is URL-encoded so that an '&' or '=' inside it cannot
                                // split or add form fields; dt is in seconds, so 12345678 ms
                                // becomes 12345.
                                String post = "give_permission=" + URLEncoder.encode(getResources().getString(R.string.give_permission), "UTF-8") + "&item_id=" + URLEncoder.encode(itemId, "UTF-8") + "&dt=" + URLEncoder.encode(String.valueOf(timestamp), "UTF-8");
                                String response = JSONRetriever.main(url, post);

                                // A null or empty response skips parsing, which leaves the list
                                // empty so the error toast is shown.
                                if (response != null && response.length() > 0) {

                                    JSONObject myJson = new JSONObject(response);

                                    JSONObject entry;

                                    // The reply is an object keyed "0", "1", ..., so the loop
                                    // indexes by count. A missing key throws JSONException and
                                    // stops parsing, but entries already added are still
                                    // displayed.
                                    for(int a = 0; a < myJson.length(); a++){

                                        entry = myJson.getJSONObject(String.valueOf(a));

                                        // Each reply is appended directly after its parent, giving
                                        // the parent-then-replies order that the adapter's
                                        // indentation depends on.
                                        commentsList.add(new CommentsItem(entry.getString("author"),
                                                entry.getString("created"),
                                                entry.getString("content"),
                                                entry.getString("id"),
                                                entry.getString("parent_id"),
                                                itemId));

                                        // getJSONObject throws if "replies" is absent or is not an
                                        // object, which ends parsing at this entry; only one level
                                        // of replies is read.
                                        JSONObject childJson = entry.getJSONObject("replies");

                                        if(childJson != null && childJson.length() > 0){

                                            JSONObject childEntry;
                                            for(int b = 0; b < childJson.length(); b++){

                                                childEntry = childJson.getJSONObject(String.valueOf(b));

                                                commentsList.add(new CommentsItem(childEntry.getString("author"),
                                                        childEntry.getString("created"),
                                                        childEntry.getString("content"),
                                                        childEntry.getString("id"),
                                                        childEntry.getString("parent_id"),
                                                        itemId));
                                            }
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } finally {
                                // Runs in finally so the UI updates after success and after a
                                // caught failure alike; the adapter must be attached on the UI
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(commentsList != null && commentsList.size() > 0){

                                            adapter = new CommentsAdapter(CommentsActivity.this, R.layout.comments_row, commentsList);
                                            listView.setAdapter(adapter);

                                        } else {
                                            setCrouton(AppService.noitems, "error");
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }

                Button commentBtn = (Button)findViewById(R.id.commentBtn);
                commentBtn.setText(AppService.leaveacomment);
                commentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Parent id "0" marks a top-level comment, the same value the adapter uses
                        // to tell comments from replies.
                        Intent intent = new Intent(CommentsActivity.this, CommentsFormActivity.class);
                        intent.putExtra("item_id", itemId);
                        intent.putExtra("parent_id", "0");
                        startActivity(intent);

                    }
                });
            }
        }

        // Wired outside the intent check so the screen can always be closed.
        ImageView closeBtn = (ImageView)findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Returns a page holding the disqus_thread container and a script that sets both the page URL
     * and the identifier to the given link, then appends embed.js from the short name's host. The
     * inserted values go through jsString because they sit inside single-quoted JavaScript
     * strings.
     */
    public String getHtmlComment(String url, String shortname){

        return "<div id='disqus_thread'></div>"+
                "<script>" +
                "var disqus_config = function () {"+
                "this.page.url = '" + jsString(url) + "';"+
                "this.page.identifier = '" + jsString(url) + "';"+
                "this.page.title = '';"+
                "};"+
                "(function() {"+
                "var d = document, s = d.createElement('script');"+
                "s.src = 'https://" + jsString(hostLabel(shortname)) + ".disqus.com/embed.js';"+
                "s.setAttribute('data-timestamp', +new Date());"+
                "(d.head || d.body).appendChild(s);"+
                "})();"+
                "</script>";
    }

    /**
     * URL-encodes the short name for use in a host name, and null stays null. The
     * UnsupportedEncodingException branch cannot run in practice, since Java platforms must
     * support UTF-8.
     */
    private static String hostLabel(String value){
        if(value == null){
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String jsString(String value){
        if(value == null){
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); i++){
            char c = value.charAt(i);
            if(c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029'){
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Maps the type word to a Toasty style with a long duration; any other word shows nothing, and
     * a null type throws.
     */
    private void setCrouton(String crouton, String type){

        if(type.equals("info")){
            Toasty.info(this, crouton, Toast.LENGTH_LONG, true).show();
        } else if(type.equals("error")){
            Toasty.error(this, crouton, Toast.LENGTH_LONG, true).show();
        } else if(type.equals("success")){
            Toasty.success(this, crouton, Toast.LENGTH_LONG, true).show();
        } else if(type.equals("warning")){
            Toasty.warning(this, crouton, Toast.LENGTH_LONG, true).show();
        } else if(type.equals("normal")){
            Toasty.normal(this, crouton, Toast.LENGTH_LONG).show();
        }

    }
}
