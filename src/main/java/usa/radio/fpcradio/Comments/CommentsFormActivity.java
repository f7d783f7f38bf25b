/*
 * Collects a name, email and text for a new comment or a reply, taking the item id and parent id
 * ("0" for top level) from the opening intent. When all three fields are filled, submitting posts
 * them URL-encoded to a server endpoint on a worker thread. It then closes the form whether or not
 * the request succeeded, without reading the server's response.
 */
package usa.radio.fpcradio.Comments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.URLEncoder;

import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.JSONRetriever;

public class CommentsFormActivity extends AppCompatActivity {

    static String TAG = "App";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_form);

        Intent intent = getIntent();

        if(intent != null){
            final String itemId = intent.getStringExtra("item_id");
            final String parentId = intent.getStringExtra("parent_id");

            final EditText authorEdt = (EditText)findViewById(R.id.author);
            final EditText emailEdt = (EditText)findViewById(R.id.email);
            final EditText contentEdt = (EditText)findViewById(R.id.content);

            TextView headerTxt = (TextView)findViewById(R.id.header);
            TextView subheaderTxt = (TextView)findViewById(R.id.subheader);

            headerTxt.setText(AppService.leaveacomment);
            subheaderTxt.setText(AppService.commentsinfo);

            authorEdt.setHint(AppService.nameTitle);
            emailEdt.setHint(AppService.emailTitle);

            Button submitBtn = (Button)findViewById(R.id.sumbitBtn);
            submitBtn.setText(AppService.submit);
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Read on the UI thread before the worker starts, so the thread only touches
                    // these captured strings and never the views.
                    final String author = authorEdt.getText().toString();
                    final String email = emailEdt.getText().toString();
                    final String content = contentEdt.getText().toString();

                    // If any field is empty the click does nothing and shows no message;
                    // whitespace counts as filled.
                    if(author.length() > 0 && email.length() > 0 && content.length() > 0){

                        new Thread(new Runnable() {
                            public void run() {

                                try {
                                    String domain = AppService.getAppDomain() + getResources().getString(R.string.app_domain_prsr);
                                    String url = domain + "acommon/store_comment.php";

                                    // Each value is encoded, so "a&b c" is sent as "a%26b+c" and
                                    // cannot break the field list.
                                    String post = "give_permission=" + URLEncoder.encode(getResources().getString(R.string.give_permission), "UTF-8") + "&item_id=" + URLEncoder.encode(itemId, "UTF-8") + "&parent_id=" + URLEncoder.encode(parentId, "UTF-8") + "&author=" + URLEncoder.encode(author, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8");
                                    JSONRetriever.main(url, post);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    // In finally so the form also closes after a caught
                                    // IOException; the failure is only printed.
                                    finish();
                                }
                            }
                        }).start();
                    }
                }
            });

        }

        // The image with id mainImg serves as this screen's close button.
        ImageView closeBtn = (ImageView)findViewById(R.id.mainImg);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
