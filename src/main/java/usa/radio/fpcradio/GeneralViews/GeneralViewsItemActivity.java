/*
 * Shows one general-view item, taken from the serializable "list" intent extra, as a full page.
 * The page has a themed header, an optional header image, a photo grid, HTML content in a WebView,
 * action buttons for form, phones, emails, web links and location, and lists of related items and
 * authors. Nearly every colour, label and switch comes from static AppService fields; web links
 * and authors are matched by id against AppService lists, and related items are read through
 * GeneralViewsDM. The bottom strip holds an adaptive AdMob banner, timer-rotated house ads, or
 * nothing, and onDestroy stops the timer and the banner.
 */
package usa.radio.fpcradio.GeneralViews;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.Authors.AuthorsAdapter;
import usa.radio.fpcradio.Comments.CommentsActivity;
import usa.radio.fpcradio.Galleries.PhotoGalleryAdapter;
import usa.radio.fpcradio.Galleries.PhotoGalleryItemActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.WebView.WebViewActivity;
import usa.radio.fpcradio.db.GeneralViewsDM;
import usa.radio.fpcradio.widgets.ExpandableHeightGridView;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.JSONRetriever;
import usa.radio.fpcradio.widgets.TinyUrl;

/**
 * Theme strings, comment settings, the gallery list and the ad container are static, so all
 * instances of this activity share them and each onCreate overwrites them. adView, animTimer and
 * advCnt belong to one instance.
 */
public class GeneralViewsItemActivity extends AppCompatActivity {

    /**
     * Log tag used for the location debug output.
     */
    static String TAG = "App";

    /**
     * Created only when AppService.enablebanner is "yes" and null otherwise, which is why
     * onDestroy checks it before destroying.
     */
    private AdView adView;

    /**
     * Created only when there are two or more house ads to rotate; onDestroy cancels it.
     */
    Timer animTimer;
    /**
     * Index into AppService.adsList of the house ad on screen; the rotation runnable advances it
     * and the click handler reads it to pick the matching click URL and id.
     */
    int advCnt;

    /**
     * Copied from AppService in onCreate; "light" switches the action-button icons to their dark
     * variants.
     */
    static String maintheme;
    /**
     * Copied from AppService in onCreate; any value other than "light", null included, selects the
     * light menu and comment icons.
     */
    static String mobileheadertheme;
    /**
     * enableComments hides the comment button when null or "no" and is otherwise forwarded as the
     * "type" extra; disqusshortname is forwarded as "shortname".
     */
    static String disqusshortname = "", enableComments = "";

    /**
     * Title and absolute image URL of each gallery photo in key order; reset to empty on every
     * onCreate and handed whole to PhotoGalleryItemActivity on a tap.
     */
    static ArrayList<HashMap<String, String>> photoGalleryList;

    /**
     * Bottom strip that receives either the AdView or the house-ad ImageView.
     */
    static RelativeLayout admob_layout;

    /**
     * Builds the whole page in one pass in page order, with click listeners capturing final
     * locals. The item section runs inside the intent check, and the ad strip at the end runs
     * either way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_views_item);

        // Read from a bool resource, so it follows the device's resource qualifiers. It changes
        // gallery columns, header-image handling, action-button side margins and house-ad height.
        final boolean isTablet = App.getContext().getResources().getBoolean(R.bool.isTablet);

        // The image loader gets its default configuration here, before any displayImage or
        // loadImage call below.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(App.getContext()));
        // Shared by the header image, web-link icons and house ads. A transparent colour shows
        // while loading, on failure and for an empty URI. The previous image is kept until the new
        // one arrives, and results are cached on disk.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnLoading(android.R.color.transparent)
                .resetViewBeforeLoading(false)
                .cacheOnDisk(true)
                .build();

        Intent i = getIntent();
        // All item-specific setup lives inside this block; the banner section after it does not
        // depend on the intent.
        if (i != null) {
            ((RelativeLayout) findViewById(R.id.main_lnr)).setBackgroundColor(Color.parseColor(AppService.itembackgroundstrict));

            maintheme = AppService.maintheme;
            mobileheadertheme = AppService.mobileheadertheme;

            final String mobileitemtheme = AppService.mobileitemtheme;

            final RadioGroup radioGroup = findViewById(R.id.radioGroup);
            final RadioButton radio_a = findViewById(R.id.id_a);
            final RadioButton radio_ap = findViewById(R.id.id_ap);
            final RadioButton radio_app = findViewById(R.id.id_app);

            // Dark colour unless the item theme is exactly "light". The same colour tints the
            // three font-size radio buttons, their text and the three dividers.
            int theme = R.color.dark_theme;
            if (mobileitemtheme != null && mobileitemtheme.equals("light")) {
                theme = R.color.light_theme;
            }

            radio_a.setHighlightColor(ContextCompat.getColor(App.getContext(), theme));
            radio_ap.setHighlightColor(ContextCompat.getColor(App.getContext(), theme));
            radio_app.setHighlightColor(ContextCompat.getColor(App.getContext(), theme));

            // setButtonTintList exists only from API 21, so older devices keep the default radio
            // tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                radio_a.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), theme)));
                radio_ap.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), theme)));
                radio_app.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), theme)));
            }

            radio_a.setTextColor(ContextCompat.getColor(App.getContext(), theme));
            radio_ap.setTextColor(ContextCompat.getColor(App.getContext(), theme));
            radio_app.setTextColor(ContextCompat.getColor(App.getContext(), theme));

            final View divider = findViewById(R.id.divider);
            final View divider_2 = findViewById(R.id.divider_2);
            final View divider_3 = findViewById(R.id.divider_3);

            divider.setBackgroundColor(ContextCompat.getColor(App.getContext(), theme));
            divider_2.setBackgroundColor(ContextCompat.getColor(App.getContext(), theme));
            divider_3.setBackgroundColor(ContextCompat.getColor(App.getContext(), theme));

            // Most of the page reads from this item. It arrives by Java serialization under
            // "list", the same key the related-item click uses when it reopens this activity.
            final GeneralViewsItem item = (GeneralViewsItem) i.getSerializableExtra("list");

            String dateHTML = "";
            // The date line is added only when the launcher passes a non-empty "selected_date".
            // With selected_date "S", start "10:00" and end "12:00", the page gets a div reading
            // "S 10:00 - 12:00", coloured by AppService.itemtitle with a "#" put in front.
            String selectedDate = i.getStringExtra("selected_date");
            if (selectedDate != null && selectedDate.length() > 0) {
                String eventStart = item.getEventStart();
                String eventEnd = item.getEventEnd();

                dateHTML = "<div style='color:#" + AppService.itemtitle + "'> " + selectedDate + " " + eventStart + " - " + eventEnd + " </div>";
            }

            int headerBack = Color.parseColor(AppService.headerbackground);
            ((LinearLayout) findViewById(R.id.header)).setBackgroundColor(headerBack);

            enableComments = AppService.enablecomments;
            disqusshortname = AppService.disqusshortname;

            final ImageView closeBtn = findViewById(R.id.closeBtn);
            // The icon is inverted relative to the theme name: a "light" header gets ic_menu_dark,
            // and any other value, null included, gets ic_menu.
            int menuImg = R.drawable.ic_menu_dark;
            if (mobileheadertheme == null || !mobileheadertheme.equals("light")) {
                menuImg = R.drawable.ic_menu;
            }
            closeBtn.setImageResource(menuImg);

            // The menu icon only closes this screen.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            final ImageView commentsBtn = findViewById(R.id.commentsBtn);
            int cmntImg = R.drawable.comments_icon;
            if (mobileheadertheme == null || !mobileheadertheme.equals("light")) {
                cmntImg = R.drawable.comments_icon_light;
            }
            commentsBtn.setImageResource(cmntImg);
            // The button shows unless enableComments is null or exactly "no"; any other value, for
            // example "yes", shows it.
            if (enableComments != null && !enableComments.equals("no")) {
                commentsBtn.setVisibility(View.VISIBLE);

                commentsBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // CommentsActivity receives the item id, title and path, the shortname,
                        // and enableComments as "type".
                        Intent i = new Intent(GeneralViewsItemActivity.this, CommentsActivity.class);
                        i.putExtra("item_id", item.getId());
                        i.putExtra("title", item.getTitle());
                        i.putExtra("link", item.getPath());
                        i.putExtra("shortname", disqusshortname);
                        i.putExtra("type", enableComments);
                        startActivity(i);
                    }
                });
            } else {
                commentsBtn.setVisibility(View.GONE);
            }

            TextView titleTxt = findViewById(R.id.title);
            // 18 is in scaled pixels, the unit setTextSize(float) uses.
            titleTxt.setTextSize(18);
            titleTxt.setTextColor(Color.parseColor(AppService.headertitle));
            titleTxt.setTypeface(App.font_bold);
            titleTxt.setText(item.getTitle());

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.getContext());
            // The analytics screen name is the item title, so items sharing a title are reported
            // as one screen.
            mFirebaseAnalytics.setCurrentScreen(this, item.getTitle(), null /* class override */);

            final ImageView logoImg = findViewById(R.id.logoImg);
            String imagePath = item.getImage();
            // A null or empty image path hides the view. A non-empty path is appended to
            // AppService.getAppDomain().
            if (imagePath != null && imagePath.length() > 0) {
                String imgurl = AppService.getAppDomain() + imagePath;

                // Phones hand the URL straight to the loader. Tablets load the bitmap first so the
                // view height can be set after it arrives.
                if (!isTablet) {
                    ImageLoader.getInstance().displayImage(imgurl, logoImg, options);
                } else {
                    ImageLoader.getInstance().loadImage(imgurl, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            logoImg.setImageBitmap(loadedImage);

                            // The height is applied on the next global layout, after the bitmap is
                            // in place. The listener removes itself first, so it fires once.
                            ViewTreeObserver vto = logoImg.getViewTreeObserver();
                            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    logoImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    // This code runs only on tablets, so the 320 branch applies:
                                    // at density 2.0 that is 640 pixels, cast to int.
                                    float imgHeightPx = TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            (isTablet) ? 320 : 220,
                                            App.getContext().getResources().getDisplayMetrics()
                                    );

                                    ViewGroup.LayoutParams params = logoImg.getLayoutParams();
                                    params.height = (int) imgHeightPx;

                                    logoImg.setLayoutParams(params);
                                }
                            });
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // A failed load hides the header image rather than leaving a
                            // transparent gap.
                            logoImg.setVisibility(View.GONE);
                        }
                    });

                }
            } else {
                logoImg.setVisibility(View.GONE);
            }

            String photogalleryStr = item.getPhotogallery();
            String videogalleryStr = item.getVideogallery();

            final ExpandableHeightGridView gridView = findViewById(R.id.gridView);
            // setExpanded(true) is set on the grid before any adapter is attached.
            gridView.setExpanded(true);

            photoGalleryList = new ArrayList<>();

            // The gallery string is a JSON object keyed "0", "1", and so on up to length minus
            // one, each entry holding "title" and "url_image". An absent key or field throws
            // JSONException, which jumps to the catch past the adapter setup, so the grid stays
            // empty even if earlier entries were parsed.
            if (photogalleryStr != null && photogalleryStr.length() > 0) {
                try {
                    JSONObject jResponse = new JSONObject(photogalleryStr);
                    for (int j = 0; j < jResponse.length(); j++) {
                        JSONObject jObj = jResponse.getJSONObject(String.valueOf(j));

                        HashMap<String, String> hm = new HashMap<>();
                        String imagelink = jObj.getString("url_image");
                        String imgUrl = "";
                        // An empty image link stays empty rather than becoming the bare domain.
                        if (imagelink != null && imagelink.length() > 0) {
                            imgUrl = AppService.getAppDomain() + imagelink;
                        }
                        hm.put("title", jObj.getString("title"));
                        hm.put("url_image", imgUrl);

                        photoGalleryList.add(hm);
                    }

                    // An object with no keys leaves the list empty, and the grid then gets neither
                    // adapter nor click listener.
                    if (photoGalleryList.size() > 0) {
                        if (isTablet) {
                            // Tablets get three columns; phones keep the column count from the
                            // layout.
                            gridView.setNumColumns(3);
                        }

                        gridView.setAdapter(new PhotoGalleryAdapter(this, photoGalleryList));

                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                                Intent i = new Intent(GeneralViewsItemActivity.this, PhotoGalleryItemActivity.class);
                                // The position travels as a String, and the list as a Serializable
                                // ArrayList of HashMaps.
                                i.putExtra("position", String.valueOf(pos));
                                i.putExtra("list", photoGalleryList);
                                startActivity(i);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Normalised to "" so the content builder below needs only a length check.
            if (videogalleryStr == null || videogalleryStr.length() <= 0) videogalleryStr = "";

            final WebView contentTxt = findViewById(R.id.aboutTxt);
            // Not focusable, so the surrounding page keeps focus and key handling.
            contentTxt.setFocusable(false);

            WebSettings webSettings = contentTxt.getSettings();
            // JavaScript and DOM storage are on, so embedded content in the description or video
            // gallery, such as iframes, can run.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            contentTxt.setBackgroundColor(Color.TRANSPARENT);

            String short_description = item.getShortDescription();
            String description = item.getDescription();

            // Content order is date line, short description, description, then video gallery HTML.
            // Each of the last three is followed by a line break, and empty parts are left out.
            String content = "";
            if (dateHTML.length() > 0) {
                content += dateHTML;
            }
            if (short_description != null && short_description.length() > 0) {
                content += short_description + "<br/>";
            }
            if (description != null && description.length() > 0) {
                content += description + "<br/>";
            }
            if (videogalleryStr.length() > 0) {
                content += videogalleryStr + "<br/>";
            }

            // No base URL is passed, but the base element in the markup makes relative links and
            // images resolve against the app domain. The style caps images and iframes at the view
            // width and turns off text selection.
            contentTxt.loadDataWithBaseURL(
                    null,
                    "<html><head>" +
                            "<meta name='viewport' content='target-densityDpi=device-dpi'>" +
                            "<link href='http://fonts.googleapis.com/css?family=Open+Sans+Condensed:300&subset=greek-ext,greek' rel='stylesheet' >" +
                            "<style> body { font-family: 'Open Sans Condensed'; color:" + AppService.itemtitle + "; -webkit-user-select: none; } " +
                            "iframe{ display:inline; height:auto; max-width:100%; } img{ display:inline; height:auto; max-width:100%; }" +
                            " </style>" +
                            "</head><base href='" + AppService.getAppDomain() + "/' />" +
                            "<body>" + content + "</body></html>",
                    "text/html", "utf-8", null);

            // Back steps through the WebView's own history when it has one. Returning false
            // otherwise lets the activity handle Back and close.
            contentTxt.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down half is handled, so one press gives one goBack.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        WebView localWebView = (WebView) v;
                        if (keyCode == KeyEvent.KEYCODE_BACK && localWebView.canGoBack()) {
                            localWebView.goBack();
                            return true;
                        }
                    }
                    return false;
                }
            });

            // The stored radio_position picks both the checked button and the default font: 0
            // gives 18, 1 gives 20, 2 gives 22. Any other value falls back to 18 with the first
            // button.
            final SharedPreferences settings = App.getContext().getSharedPreferences("prefs3ds", Context.MODE_PRIVATE);
            int radioChecked = settings.getInt("radio_position", 0);
            int defaultFontInt = 18;
            if (radioChecked == 0) {
                radioGroup.check(R.id.id_a);
            } else if (radioChecked == 1) {
                defaultFontInt = 20;
                radioGroup.check(R.id.id_ap);
            } else if (radioChecked == 2) {
                defaultFontInt = 22;
                radioGroup.check(R.id.id_app);
            } else {
                radioGroup.check(R.id.id_a);
            }
            contentTxt.getSettings().setDefaultFontSize(defaultFontInt);

            // Attached after the initial check above, so restoring the saved choice does not write
            // it straight back. Each change is saved with apply, which writes in the background,
            // and the content is resized at once.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    int selectedFontInt = 18;
                    SharedPreferences.Editor editor = settings.edit();
                    if (checkedId == R.id.id_a) {
                        editor.putInt("radio_position", 0);
                    } else if (checkedId == R.id.id_ap) {
                        selectedFontInt = 20;
                        editor.putInt("radio_position", 1);
                    } else if (checkedId == R.id.id_app) {
                        selectedFontInt = 22;
                        editor.putInt("radio_position", 2);
                    } else {
                        editor.putInt("radio_position", 0);
                    }
                    editor.apply();

                    contentTxt.getSettings().setDefaultFontSize(selectedFontInt);
                }
            });

            LinearLayout contactBtnsLayout = findViewById(R.id.contactBtns);
            LayoutInflater inflater = LayoutInflater.from(App.getContext());

            // 120dp converted for this screen, for example 240 pixels at density 2.0. It is the
            // left and right margin of every action button on tablets, while top and bottom
            // margins are 5 raw pixels.
            float sideMarginPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    120,
                    App.getContext().getResources().getDisplayMetrics()
            );

            // Separate WebView for the form, shown in the webview_lnr overlay only after the form
            // button is tapped.
            final WebView formTxt = findViewById(R.id.formTxt);

            String form = item.getForm();
            String formTitle = item.getFormTitle();

            // A form button appears only when the item has a form path. The close icon hides the
            // overlay and leaves the loaded page in place.
            if (form != null && form.length() > 0) {
                final LinearLayout webview_lnr = findViewById(R.id.webview_lnr);
                final ImageView closeBtnWv = findViewById(R.id.closeBtnWv);
                closeBtnWv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        webview_lnr.setVisibility(View.GONE);
                    }
                });

                // The form URL is fixed when the page is built, from the app domain and the item's
                // form path.
                final String frm = AppService.getAppDomain() + item.getForm();

                // Inflated with mnlnr only for layout parameters and not attached. The button row
                // fills in the order form, phones, emails, web links, location.
                View w_button = inflater.inflate(R.layout.rd_button, (ViewGroup) findViewById(R.id.mnlnr), false);
                final TextView title = w_button.findViewById(R.id.rd_title);
                final ImageView square = w_button.findViewById(R.id.rd_icon);
                final LinearLayout mainBtnLnr = w_button.findViewById(R.id.mainBtnLnr);

                if (isTablet) {
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    rowParams.setMargins((int) sideMarginPx, 5, (int) sideMarginPx, 5);
                    mainBtnLnr.setLayoutParams(rowParams);
                }

                title.setText(formTitle);

                int imageLnk = R.drawable.web_dark;
                // Icons invert like the header ones: a "light" main theme gets web_dark, and any
                // other value gets web.
                if (maintheme == null || !maintheme.equals("light")) {
                    imageLnk = R.drawable.web;
                }
                square.setImageResource(imageLnk);

                // Every action button is styled the same way: list background for the row, list
                // title colour for the text, main background behind the icon.
                mainBtnLnr.setBackgroundColor(Color.parseColor(AppService.listbackground));

                title.setTextColor(Color.parseColor(AppService.listtitle));
                square.setBackgroundColor(Color.parseColor(AppService.mainbackground));

                mainBtnLnr.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The network is checked on every tap. The WebViewClient loads each
                        // followed link itself and returns true, so navigation stays inside
                        // formTxt.
                        if (InternetAvailability.isNetworkAvailable()) {
                            webview_lnr.setVisibility(View.VISIBLE);

                            formTxt.setFocusable(true);

                            WebSettings webSettings = formTxt.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setDomStorageEnabled(true);

                            formTxt.loadUrl(frm);
                            formTxt.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                                    wv.loadUrl(url);
                                    return true;
                                }
                            });
                        } else {
                            // Shown as an error toast with the AppService.nointernet text.
                            setCrouton(AppService.nointernet, "error");
                        }
                    }
                });

                contactBtnsLayout.addView(w_button);
            }

            // Same indexed JSON object format as the gallery, each key mapping to a number string.
            // Empty numbers are skipped. An absent key throws and ends the loop, but buttons
            // already added stay.
            String phoneStr = item.getPhone();
            if (phoneStr != null && phoneStr.length() > 0) {
                try {
                    JSONObject jResponse = new JSONObject(phoneStr);
                    for (int j = 0; j < jResponse.length(); j++) {
                        final String phn = jResponse.getString(String.valueOf(j));

                        if (phn == null || phn.length() <= 0) continue;

                        if (phn != null && phn.length() > 0) {
                            View call_button = inflater.inflate(R.layout.rd_button, (ViewGroup) findViewById(R.id.mnlnr), false);
                            final TextView title = call_button.findViewById(R.id.rd_title);
                            final ImageView square = call_button.findViewById(R.id.rd_icon);
                            final LinearLayout mainBtnLnr = call_button.findViewById(R.id.mainBtnLnr);

                            if (isTablet) {
                                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                );
                                rowParams.setMargins((int) sideMarginPx, 5, (int) sideMarginPx, 5);
                                mainBtnLnr.setLayoutParams(rowParams);
                            }

                            title.setText(phn);

                            int imageIcon = R.drawable.phone_dark;
                            if (maintheme == null || !maintheme.equals("light")) {
                                imageIcon = R.drawable.phone;
                            }
                            square.setImageResource(imageIcon);

                            mainBtnLnr.setBackgroundColor(Color.parseColor(AppService.listbackground));

                            title.setTextColor(Color.parseColor(AppService.listtitle));
                            square.setBackgroundColor(Color.parseColor(AppService.mainbackground));

                            mainBtnLnr.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Without CALL_PHONE the tap only requests it, with request
                                    // code 0, and places no call. Once granted, a later tap dials
                                    // at once through ACTION_CALL.
                                    if (ActivityCompat.checkSelfPermission(App.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(GeneralViewsItemActivity.this,
                                                new String[]{Manifest.permission.CALL_PHONE},
                                                0);
                                    } else {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_CALL);
                                            // The number is used exactly as shown on the button,
                                            // after "tel:".
                                            intent.setData(Uri.parse("tel:" + phn));
                                            startActivity(intent);
                                        } catch (android.content.ActivityNotFoundException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            });

                            contactBtnsLayout.addView(call_button);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Emails use the same indexed JSON object format: empty entries are skipped and
            // parsing stops at the first absent key.
            String emailStr = item.getEmail();
            if (emailStr != null && emailStr.length() > 0) {
                try {
                    JSONObject jResponse = new JSONObject(emailStr);
                    for (int j = 0; j < jResponse.length(); j++) {
                        String email = jResponse.getString(String.valueOf(j));

                        if (email == null || email.length() <= 0) continue;

                        if (email != null && email.length() > 0) {
                            View send_button = inflater.inflate(R.layout.rd_button, (ViewGroup) findViewById(R.id.mnlnr), false);
                            final TextView title = send_button.findViewById(R.id.rd_title);
                            final ImageView square = send_button.findViewById(R.id.rd_icon);
                            final LinearLayout mainBtnLnr = send_button.findViewById(R.id.mainBtnLnr);

                            if (isTablet) {
                                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                );
                                rowParams.setMargins((int) sideMarginPx, 5, (int) sideMarginPx, 5);
                                mainBtnLnr.setLayoutParams(rowParams);
                            }

                            title.setText(email);

                            int imageIcon = R.drawable.mail_dark;
                            if (maintheme == null || !maintheme.equals("light")) {
                                imageIcon = R.drawable.mail;
                            }
                            square.setImageResource(imageIcon);

                            mainBtnLnr.setBackgroundColor(Color.parseColor(AppService.listbackground));

                            title.setTextColor(Color.parseColor(AppService.listtitle));
                            square.setBackgroundColor(Color.parseColor(AppService.mainbackground));

                            // EXTRA_EMAIL expects a String array of recipients, hence the
                            // one-element array. The message/rfc822 type targets apps that handle
                            // email messages.
                            final String[] emailarr = {email};
                            mainBtnLnr.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.putExtra(Intent.EXTRA_EMAIL, emailarr);

                                            intent.setType("message/rfc822");
                                            startActivity(intent);
                                        } catch (android.content.ActivityNotFoundException ex) {
                                            ex.printStackTrace();
                                        }
                                }
                            });

                            contactBtnsLayout.addView(send_button);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // The item holds web-link ids as a comma-separated string, and each id is looked up in
            // AppService.urlsList by "online_id". Buttons follow the order of ids in the item, and
            // an id with no match adds nothing. Ids are compared exactly, so a space after a comma
            // prevents a match.
            ArrayList<HashMap<String, String>> weblinksList = AppService.urlsList;
            String weblinkStr = item.getUrls();
            if (weblinkStr != null && weblinkStr.length() > 0) {
                String[] weblinkArr = weblinkStr.split(",");
                for (String aWeblinkArr : weblinkArr) {
                    for (int l = 0; l < weblinksList.size(); l++) {
                        // The inner loop scans the whole list for every id, so each entry sharing
                        // that "online_id" produces its own button.
                        if (weblinksList.get(l).get("online_id").equals(aWeblinkArr)) {
                            String name, wbst;

                            String weblink = weblinksList.get(l).get("weblink");
                            // A link not starting with "http" gets the http scheme and "://"
                            // prepended. An empty link stays empty, and the check after it skips
                            // the button.
                            if (weblink.length() > 0 && !weblink.startsWith("http")) weblink = "http://" + weblink;
                            wbst = weblink;

                            if (wbst.length() <= 0) continue;

                            View weblink_lnr = inflater.inflate(R.layout.rd_button, (ViewGroup) findViewById(R.id.mnlnr), false);
                            final TextView title = weblink_lnr.findViewById(R.id.rd_title);
                            final ImageView square = weblink_lnr.findViewById(R.id.rd_icon);
                            final LinearLayout mainBtnLnr = weblink_lnr.findViewById(R.id.mainBtnLnr);

                            if (isTablet) {
                                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                );
                                rowParams.setMargins((int) sideMarginPx, 5, (int) sideMarginPx, 5);
                                mainBtnLnr.setLayoutParams(rowParams);
                            }

                            name = weblinksList.get(l).get("name");
                            final String openinapp = weblinksList.get(l).get("openinapp");

                            title.setText(name);

                            String imagelink = AppService.getAppDomain() + weblinksList.get(l).get("image");
                            // The icon URL is the app domain plus the entry's "image" value,
                            // passed through AppService.splitIcon with the main theme before
                            // loading.
                            String imgUrl = AppService.splitIcon(imagelink, AppService.maintheme);
                            ImageLoader.getInstance().displayImage(imgUrl, square, options);

                            mainBtnLnr.setBackgroundColor(Color.parseColor(AppService.listbackground));

                            title.setTextColor(Color.parseColor(AppService.listtitle));
                            square.setBackgroundColor(Color.parseColor(AppService.mainbackground));

                            mainBtnLnr.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // "yes" opens the link in WebViewActivity with its name. Any
                                    // other value hands it to an external viewer through
                                    // ACTION_VIEW, and only that path checks the network first.
                                    if (openinapp != null && openinapp.equals("yes")) {
                                        Intent i = new Intent(GeneralViewsItemActivity.this, WebViewActivity.class);
                                        i.putExtra("url", wbst);
                                        i.putExtra("name", name);
                                        startActivity(i);
                                    } else {
                                        if (InternetAvailability.isNetworkAvailable()) {
                                            try {
                                                Uri weblink = Uri.parse(wbst);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, weblink);
                                                startActivity(intent);
                                            } catch (android.content.ActivityNotFoundException ex) {
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            setCrouton(AppService.nointernet, "error");
                                        }
                                    }
                                }
                            });

                            contactBtnsLayout.addView(weblink_lnr);
                        }
                    }
                }
            }


            // The raw location string is itself parsed as the URI for ACTION_VIEW, so it must be a
            // full URI that an installed app can open.
            final String location = item.getLocation();
            Log.e(TAG, "Location: " + location);
            if (location != null && location.length() > 0) {
                View location_button = inflater.inflate(R.layout.rd_button, (ViewGroup) findViewById(R.id.mnlnr), false);
                final TextView title = location_button.findViewById(R.id.rd_title);
                final ImageView square = location_button.findViewById(R.id.rd_icon);
                final LinearLayout mainBtnLnr = location_button.findViewById(R.id.mainBtnLnr);

                if (isTablet) {
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    rowParams.setMargins((int) sideMarginPx, 5, (int) sideMarginPx, 5);
                    mainBtnLnr.setLayoutParams(rowParams);
                }

                String location_name = item.getLocation_name();
                // The label prefers location_name and falls back to the raw location.
                title.setText((location_name != null && location_name.length() > 0) ? location_name : location);

                int image = R.drawable.map_dark;
                if (maintheme == null || !maintheme.equals("light")) {
                    image = R.drawable.map;
                }
                square.setImageResource(image);

                mainBtnLnr.setBackgroundColor(Color.parseColor(AppService.listbackground));

                title.setTextColor(Color.parseColor(AppService.listtitle));
                square.setBackgroundColor(Color.parseColor(AppService.mainbackground));

                mainBtnLnr.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (InternetAvailability.isNetworkAvailable()) {
                            try {
                                Uri gmmIntentUri = Uri.parse(location);
                                Log.d(TAG, "location: " + location);
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                startActivity(mapIntent);
                            } catch (android.content.ActivityNotFoundException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            setCrouton(AppService.nointernet, "error");
                        }
                    }
                });

                contactBtnsLayout.addView(location_button);
            }

            // Related ids are comma-separated. The database is opened and closed around each
            // single lookup.
            String relatedItemsStr = item.getRelated();
            if (relatedItemsStr != null && relatedItemsStr.length() > 0) {
                TextView relatedTxt = findViewById(R.id.relatedTxt);
                relatedTxt.setTypeface(App.font_bold);
                relatedTxt.setTextSize(18);
                relatedTxt.setTextColor(Color.parseColor(AppService.itemtitle));
                relatedTxt.setText(AppService.related);

                String[] relatedArr = relatedItemsStr.split(",");

                GeneralViewsDM generalViewsDM = new GeneralViewsDM(App.getContext());

                final ArrayList<GeneralViewsItem> relatedList = new ArrayList<>();

                for (String aRelatedArr : relatedArr) {
                    generalViewsDM.open();
                    // Each lookup uses the current language selection and the id exactly as split,
                    // without trimming.
                    GeneralViewsItem listItem = generalViewsDM.getItemInfo(AppService.getLanguageSelection(), aRelatedArr);
                    generalViewsDM.close();

                    // Whatever getItemInfo returns is added as is, so the list has one entry per
                    // id, in id order.
                    relatedList.add(listItem);
                }

                final RecyclerView relatedRV = findViewById(R.id.relatedRecyclerView);
                // Nested scrolling is off, so the list does not scroll on its own and moves with
                // the surrounding page.
                relatedRV.setNestedScrollingEnabled(false);
                RelatedAdapter mAdapter = new RelatedAdapter(relatedList, new RelatedItemClickListener() {
                    @Override
                    public void onItemClick(View v, final int position) {
                        try {
                            // A related item opens a fresh instance of this activity on top, with
                            // the item under "list" and an empty "categoryId". That instance
                            // overwrites the static fields shared with this one.
                            Intent i = new Intent(GeneralViewsItemActivity.this, GeneralViewsItemActivity.class);
                            i.putExtra("list", relatedList.get(position));
                            i.putExtra("categoryId", "");
                            startActivity(i);
                        } catch (android.content.ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }

                    }
                });
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(App.getContext());
                relatedRV.setHasFixedSize(true);
                relatedRV.setLayoutManager(mLayoutManager);
                relatedRV.setAdapter(mAdapter);
            }


            // Authors are matched like web links: ids from the comma-separated string against
            // "online_id" in AppService.authorsList. They are listed in id order, and every
            // matching entry is added, so a repeated id lists the author twice.
            String authorsStr = item.getAuthors();
            if (authorsStr != null && authorsStr.length() > 0) {
                TextView authorsTxt = findViewById(R.id.authorsTxt);
                authorsTxt.setTypeface(App.font_bold);
                authorsTxt.setTextSize(18);
                authorsTxt.setTextColor(Color.parseColor(AppService.itemtitle));
                authorsTxt.setText(AppService.authors);

                final RecyclerView authorsRV = findViewById(R.id.authorsRecyclerView);
                authorsRV.setNestedScrollingEnabled(false);

                ArrayList<HashMap<String, String>> authorsList = AppService.authorsList;
                String[] authors_ids = authorsStr.split(",");

                final ArrayList<HashMap<String, String>> myList = new ArrayList<>();

                for (int i_author = 0; i_author < authors_ids.length; i_author++) {
                    for (int a = 0; a < authorsList.size(); a++) {
                        if (authorsList.get(a).get("online_id").equals(authors_ids[i_author])) {
                            myList.add(authorsList.get(a));
                        }
                    }
                }

                AuthorsAdapter mAdapter = new AuthorsAdapter(myList);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(App.getContext());
                authorsRV.setHasFixedSize(true);
                authorsRV.setLayoutManager(mLayoutManager);
                authorsRV.setAdapter(mAdapter);
            }

            boolean enableshare = false;
            // Sharing shows only when AppService.enableshare is exactly "yes".
            if (AppService.enableshare != null && AppService.enableshare.equals("yes")) enableshare = true;

            ImageView shareBtn = findViewById(R.id.shareBtn);
            int shareImg = R.drawable.share;
            // A "light" item theme gets the share icon, and anything else gets share_icon.
            if (mobileitemtheme == null || !mobileitemtheme.equals("light")) {
                shareImg = R.drawable.share_icon;
            }

            shareBtn.setImageResource(shareImg);

            if (!enableshare) {
                shareBtn.setVisibility(View.GONE);
            } else {
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // The share text is built on a new thread, started on every tap, so
                        // TinyUrl.getTinyUrl runs off the UI thread.
                        Thread thread = new Thread(new Runnable() {
                            public void run() {

                                String playUrl = "https://play.google.com/store/apps/details?id=" + App.getContext().getPackageName();

                                String title = item.getTitle();

                                // For app name A, title T and short link L the text is
                                // "A\nT\nGoogle Play: L"; an empty title drops its line.
                                String shareStr = AppService.applicationname + "\n";
                                if (title.length() > 0)
                                    shareStr += title + "\n";
                                shareStr += "Google Play: " + TinyUrl.getTinyUrl(playUrl);

                                try {
                                    Intent i = new Intent();
                                    i.setAction(Intent.ACTION_SEND);
                                    i.putExtra(Intent.EXTRA_TEXT, shareStr);
                                    i.setType("text/plain");
                                    startActivity(Intent.createChooser(i, ""));
                                } catch (android.content.ActivityNotFoundException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    }
                });
            }

        }

        // This part runs even when the item block above was skipped.
        admob_layout = findViewById(R.id.admob_layout);
        admob_layout.setBackgroundColor(Color.parseColor(AppService.bannerbackground));
        // Banner mode: a new AdView with the unit id from AppService.banner goes into the strip,
        // and loadBanner sizes and loads it.
        if (AppService.enablebanner != null && AppService.enablebanner.equals("yes")) {
            admob_layout.setVisibility(View.VISIBLE);

            String banner_unit_id = AppService.banner;

            adView = new AdView(this);
            adView.setAdUnitId(banner_unit_id);
            admob_layout.addView(adView);

            loadBanner();
        } else {
            // Without a banner, the strip shows house ads from AppService.adsList, or collapses
            // when there are none.
            final ArrayList<HashMap<String, String>> adsList = AppService.adsList;
            if (adsList != null && adsList.size() > 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        admob_layout.getLayoutParams();
                // The strip is 100dp tall on tablets and 50dp on phones, converted to pixels.
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (isTablet) ? 100 : 50, getResources().getDisplayMetrics());
                admob_layout.setLayoutParams(layoutParams);

                // The ImageView fills the strip, and FIT_CENTER scales each ad image to fit
                // without cropping.
                final ImageView imgView = new ImageView(this);
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                imgView.setLayoutParams(params);
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                admob_layout.addView(imgView);

                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (InternetAvailability.isNetworkAvailable()) {
                            // The URL and id are read at tap time through advCnt, so they belong
                            // to the ad on screen.
                            String url = adsList.get(advCnt).get("clickurl");
                            if (url != null && url.length() > 0) {
                                // Same rule as web links: a click URL not starting with "http"
                                // gets the scheme prepended before parsing.
                                if (!url.startsWith("http")) url = "http://" + url;

                                try {
                                    Uri webLink = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, webLink);
                                    startActivity(intent);
                                } catch (android.content.ActivityNotFoundException ex) {
                                    ex.printStackTrace();
                                }

                                // The click is reported only when there is a click URL. The report
                                // goes out on its own thread with both form fields URL-encoded as
                                // UTF-8, and failures are only printed.
                                String domain = AppService.getAppDomain() + getResources().getString(R.string.app_domain_prsr);
                                final String url_up = domain + "acommon/store_banner_click.php";
                                final String adId = adsList.get(advCnt).get("id");
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            String data = "give_permission=" + URLEncoder.encode(getResources().getString(R.string.give_permission), "UTF-8");
                                            data += "&" + "id=" + URLEncoder.encode(adId, "UTF-8");

                                            JSONRetriever.main(url_up, data);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        } else {
                            setCrouton(AppService.nointernet, "error");
                        }
                    }
                });

                // With two or more ads, rotation starts at once. The first timer run moves advCnt
                // from 0 to 1, so with three ads the order shown is 1, 2, 0, 1 and so on.
                if (adsList.size() > 1) {
                    // Created on the UI thread during onCreate, so posting to it moves each timer
                    // tick onto the UI thread, where the ImageView may be touched.
                    final Handler mHandler = new Handler();
                    final ImageLoader imageLoader = ImageLoader.getInstance();

                    final Runnable mUpdateResults = new Runnable() {
                        public void run() {
                            advCnt++;
                            // Wraps to 0 after the last index, keeping advCnt inside the list for
                            // the click handler.
                            if (advCnt == adsList.size()) advCnt = 0;
                            imageLoader.displayImage(adsList.get(advCnt).get("imagelink"), imgView, options);
                        }
                    };

                    animTimer = new Timer();
                    // Delay 0 and period 5000 ms; the Timer runs its task on its own background
                    // thread.
                    animTimer.scheduleAtFixedRate(new TimerTask() {
                        public void run() {
                            mHandler.post(mUpdateResults);
                        }
                    }, 0, 5000);
                } else if (adsList.size() == 1) {
                    String imagelink = adsList.get(0).get("imagelink");
                    if (imagelink != null && imagelink.length() > 0) {
                        ImageLoader.getInstance().displayImage(imagelink, imgView, options);
                    }
                }
            } else {
                // INVISIBLE still takes space, so the height is also set to 0 to remove the strip
                // from the layout.
                admob_layout.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        admob_layout.getLayoutParams();
                layoutParams.height = 0;
                admob_layout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Cancelling the timer stops ad updates being posted after the activity is gone. The AdView is
     * released only if banner mode created it.
     */
    @Override
    protected void onDestroy() {
        if (animTimer != null) {
            animTimer.cancel();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Picks the Toasty style from status; any status other than the five listed shows nothing.
     * Every call in this class passes "error".
     */
    private void setCrouton(String msg, String status) {
        if (status.equals("info")) {
            Toasty.info(this, msg, Toast.LENGTH_LONG, true).show();
        } else if (status.equals("error")) {
            Toasty.error(this, msg, Toast.LENGTH_LONG, true).show();
        } else if (status.equals("success")) {
            Toasty.success(this, msg, Toast.LENGTH_LONG, true).show();
        } else if (status.equals("warning")) {
            Toasty.warning(this, msg, Toast.LENGTH_LONG, true).show();
        } else if (status.equals("normal")) {
            Toasty.normal(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The size is set before loadAd. adView must already exist, and onCreate creates it just
     * before calling this.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * The adaptive banner width is the screen width in dp: 1080 pixels at density 2.625 gives
     * 411.43, cast to 411. The SDK then returns an anchored banner size for that width in the
     * current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
