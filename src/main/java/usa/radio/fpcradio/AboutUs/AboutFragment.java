/*
 * Builds an information screen from values held in static fields on AppService: a remote logo, a
 * photo grid, an HTML description in a WebView, a text-size selector, and a column of contact rows
 * for phones, emails, configured links and a location, plus an optional developer credit. All of
 * the work happens in onCreateView. It reads the shared AppService state, parses its JSON strings,
 * inflates one rd_button row per entry into contactBtns, and wires click listeners that hand off
 * to other activities or to system intents. The chosen text size is stored in SharedPreferences
 * and applied to the WebView again each time the view is built. The gallery list sits in a static
 * field so the grid's click handler can pass it to PhotoGalleryItemActivity.
 */
package usa.radio.fpcradio.AboutUs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.Galleries.PhotoGalleryAdapter;
import usa.radio.fpcradio.Galleries.PhotoGalleryItemActivity;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.WebView.WebViewActivity;
import usa.radio.fpcradio.widgets.ExpandableHeightGridView;
import usa.radio.fpcradio.widgets.InternetAvailability;

/**
 * The fragment shows the name given to newInstance as the toolbar subtitle; the fields below are
 * filled in onCreateView and read later by its listeners.
 */
public class AboutFragment extends Fragment {
    /**
     * Log tag used by the location row's debug messages.
     */
    String TAG = "App";
    /**
     * Arguments key under which newInstance stores the name and onCreate reads it back.
     */
    private static final String RESPONSENAME = "name";
    View view;
    private String nameParam;
    /**
     * Read from the isTablet boolean resource. On tablets the logo is enlarged, the grid gets
     * three columns and the contact rows are indented.
     */
    boolean isTablet;
    /**
     * Copy of AppService.maintheme. When it equals "light" the phone, mail and map rows use their
     * _dark icon variants; any other value, or null, keeps the default icons.
     */
    String theme;
    /**
     * Static, so every instance shares it and it outlives the view. Each onCreateView replaces it
     * with a fresh list, and the grid click listener reads it at tap time to send the whole list
     * with the intent.
     */
    static ArrayList<HashMap<String, String>> photoGalleryList;

    /**
     * Fragments are recreated through this no-argument constructor, so data must travel in the
     * arguments Bundle, not in constructor parameters.
     */
    public AboutFragment() {
        // Required empty public constructor
    }

    /**
     * Storing the name in the arguments Bundle lets it be restored with the fragment after
     * recreation. A null name is stored as is and later reaches setTitleToolBar as a null
     * subtitle.
     */
    public static AboutFragment newInstance(String nameParam) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putString(RESPONSENAME, nameParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, for example when the fragment is built directly with the constructor,
        // nameParam stays null.
        if (getArguments() != null) {
            nameParam = getArguments().getString(RESPONSENAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the returned root is added to the container by the fragment
        // framework.
        view = inflater.inflate(R.layout.fragment_about, container, false);
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so the
        // AppService color fields must hold values such as "#RRGGBB" or a named color. The same
        // holds for every parseColor call below.
        view.setBackgroundColor(Color.parseColor(AppService.itembackground));
        // The toolbar title and the hidden favorite icon are set on MenuActivity each time this
        // view is built.
        MenuActivity.setTitleToolBar(AppService.applicationname, nameParam);
        MenuActivity.showFavoriteIcon(false);
        isTablet = App.getContext().getResources().getBoolean(R.bool.isTablet);
        theme = AppService.maintheme;
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // The singleton must be initialised before loadImage or displayImage, which is why this
        // line comes before every image request below.
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        // Shared by the logo, the link icons and the developer image. Failed or empty URIs show a
        // transparent color, and results are cached in memory and on disk so a rebuilt view reuses
        // them.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .resetViewBeforeLoading(false).cacheOnDisk(true)
                .cacheInMemory(true).build();
        final ImageView logoImg = (ImageView) view.findViewById(R.id.logoImg);
        String imgUrl = AppService.image;
        // A null or empty image URL hides the logo instead of issuing a request.
        if (imgUrl != null && imgUrl.length() > 0) {
            imageLoader.loadImage(imgUrl, displayImageOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      final Bitmap loadedImage) {
                            // The bitmap is applied only on the next global layout pass. The
                            // listener removes itself first, so it runs once per loaded image.
                            logoImg.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            logoImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            if(isTablet){
                                                // On tablets the logo height is fixed at 320dp
                                                // converted to pixels, e.g. 640 px at a display
                                                // density of 2.0; phones keep the layout's own
                                                // height.
                                                float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, App.getContext().getResources().getDisplayMetrics());
                                                ViewGroup.LayoutParams params = logoImg.getLayoutParams();
                                                params.height = (int) pixels;
                                                logoImg.setLayoutParams(params);
                                            }
                                            logoImg.setImageBitmap(loadedImage);
                                        }
                                    });
                        }

                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            // A failed download removes the logo from the layout rather than
                            // leaving an empty slot.
                            logoImg.setVisibility(View.GONE);
                        }
                    });
        } else {
            logoImg.setVisibility(View.GONE);
        }
        String photogallery = AppService.photogallery;
        ExpandableHeightGridView gridView = (ExpandableHeightGridView)view.findViewById(R.id.gridView);
        gridView.setExpanded(true);
        photoGalleryList = new ArrayList<>();
        // The gallery string is a JSON object keyed by consecutive indexes "0", "1" and so on.
        // obj.length() counts keys, so a gap ends parsing: keys 0, 1 and 3 give length 3, key 2 is
        // missing, getJSONObject throws, and the catch leaves two items in the list without
        // setting the adapter.
        try {
            JSONObject obj = new JSONObject(photogallery);
            for (int i = 0; i < obj.length(); i++) {
                JSONObject photo = obj.getJSONObject(String.valueOf(i));
                HashMap<String, String> photoGalleryMap = new HashMap<>();
                // A relative url_image is prefixed with the app domain; an empty one is stored as
                // an empty string in the map.
                String url = photo.getString("url_image");
                String image = "";
                if (url != null && url.length() > 0) {
                    image = AppService.getAppDomain() + url;
                }
                photoGalleryMap.put("title", photo.getString("title"));
                photoGalleryMap.put("url_image", image);
                photoGalleryList.add(photoGalleryMap);
            }
            // The adapter and click listener are attached only when at least one photo parsed, so
            // an empty gallery leaves the grid without an adapter.
            if(photoGalleryList.size() > 0) {
                if (isTablet) {
                    gridView.setNumColumns(3);
                }
                gridView.setAdapter(new PhotoGalleryAdapter(getActivity(), photoGalleryList));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent detailIntent = new Intent(getActivity(), PhotoGalleryItemActivity.class);
                        // The position travels as a String. The list is sent whole as a
                        // Serializable extra, so the receiver gets every title and image URL.
                        detailIntent.putExtra("position", String.valueOf(position));
                        detailIntent.putExtra("list", photoGalleryList);
                        startActivity(detailIntent);
                    }
                });
            }
        } catch (JSONException e1) {
            // A malformed gallery string only prints the stack trace; the rest of the screen is
            // still built.
            e1.printStackTrace();
        }
        // A null video string becomes empty, so the later length check on it cannot throw.
        String about_video = AppService.videogallery;
        if (about_video != null && about_video.length() > 0) {
        } else {
            about_video = "";
        }
        // aboutTxt is a WebView. Focus is turned off and its background made transparent so the
        // fragment's background color shows through.
        final WebView aboutwebView = (WebView) view.findViewById(R.id.aboutTxt);
        aboutwebView.setFocusable(false);
        aboutwebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = aboutwebView.getSettings();
        // JavaScript and DOM storage are enabled so scripts and storage used by the embedded HTML
        // and iframes can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        String about_sdesc = AppService.about_sdesc;
        String about_desc = AppService.about_desc;
        // Sections are joined with <br/> only when non-empty. With an empty short description the
        // result starts with a break: desc "D" and video "V" give "<br/>D<br/>V".
        String about = "";
        if (about_sdesc != null && about_sdesc.length() > 0) {
            about += about_sdesc;
        }
        if (about_desc != null && about_desc.length() > 0) {
            about += ("<br/>" + about_desc);
        }
        if (about_video.length() > 0) {
            about += ("<br/>" + about_video);
        }
        // The page loads a Google Fonts stylesheet, takes its text color from
        // AppService.itemtitle, disables text selection and caps images and iframes at full width.
        // The <base> tag makes relative URLs resolve against the app domain plus "/", even though
        // the base URL argument is null.
        aboutwebView
                .loadDataWithBaseURL(
                        null,
                        "<html><head><meta name='viewport' content='target-densityDpi=device-dpi'>"
                                + "<link href='http://fonts.googleapis.com/css?family=Open+Sans+Condensed:300&subset=greek-ext,greek' rel='stylesheet' >"
                                + "<style> body { font-family: 'Open Sans Condensed'; color:"
                                + AppService.itemtitle
                                + "; -webkit-user-select: none; } iframe{ display:inline; height:auto; max-width:100%; } img{ display:inline; height:auto; max-width:100%; } </style></head>"
                                + "<base href='"
                                + AppService.getAppDomain()
                                + "/' /><body>"
                                + about + "</body></html>", "text/html",
                        "utf-8", null);
        // Captured once for the chrome client's callbacks; getActivity returns null when the
        // fragment is not attached, which getDefaultVideoPoster checks for.
        final Activity mainActivity = getActivity();
        // Handles HTML5 fullscreen video. onShowCustomView and onHideCustomView work as a pair and
        // share the saved view, callback, orientation and UI flags below.
        aboutwebView.setWebChromeClient(new WebChromeClient() {
            private View mCustomView;
            private WebChromeClient.CustomViewCallback mCustomViewCallback;
            protected FrameLayout mFullscreenContainer;
            private int mOriginalOrientation;
            private int mOriginalSystemUiVisibility;

            // Supplies the placeholder image the WebView shows for a video before it plays;
            // returns null when no activity was captured.
            public Bitmap getDefaultVideoPoster() {
                if (mainActivity == null) {
                    return null;
                }
                return BitmapFactory.decodeResource(mainActivity.getApplicationContext()
                        .getResources(), R.drawable.video_poster);
            }

            // Undoes what onShowCustomView set up: it removes the view, restores the UI flags and
            // orientation, then tells the WebView through the callback that fullscreen ended. It
            // assumes a custom view is showing, since it uses mCustomViewCallback directly.
            public void onHideCustomView() {
                ((FrameLayout) mainActivity.getWindow().getDecorView())
                        .removeView(this.mCustomView);
                this.mCustomView = null;
                mainActivity.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(this.mOriginalSystemUiVisibility);
                mainActivity.setRequestedOrientation(this.mOriginalOrientation);
                this.mCustomViewCallback.onCustomViewHidden();
                this.mCustomViewCallback = null;
            }

            // A second show request while a view is already up hides the current one and ignores
            // the new view.
            public void onShowCustomView(View paramView,
                                         WebChromeClient.CustomViewCallback paramCustomViewCallback) {
                if (this.mCustomView != null) {
                    onHideCustomView();
                    return;
                }
                // The current UI visibility and requested orientation are saved before being
                // changed, so onHideCustomView can put them back.
                paramView.setBackgroundColor(Color.BLACK);
                this.mCustomView = paramView;
                this.mOriginalSystemUiVisibility = mainActivity.getWindow()
                        .getDecorView().getSystemUiVisibility();
                this.mOriginalOrientation = mainActivity.getRequestedOrientation();
                this.mCustomViewCallback = paramCustomViewCallback;
                ((FrameLayout) mainActivity.getWindow().getDecorView())
                        .addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                // Immersive flags hide the status and navigation bars while the video covers the
                // decor view.
                mainActivity
                        .getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });
        // Routes link taps. http and https go to an external viewer, tel: opens the dialer and
        // mailto: opens a compose screen. Returning true stops the WebView from loading these
        // itself, while false lets any other scheme load inside it.
        aboutwebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null
                        && (url.startsWith("http://") || url
                        .startsWith("https://"))) {
                    try {
                        // If no app handles the intent, the exception is printed and the tap is
                        // still consumed.
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri
                                        .parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url != null && url.startsWith("tel:")) {
                    try {
                        view.getContext()
                                .startActivity(
                                        new Intent(Intent.ACTION_DIAL, Uri
                                                .parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Unlike the web branch, the tel: and mailto: branches also reload the WebView
                    // after the hand-off.
                    view.reload();
                    return true;
                } else if (url != null && url.startsWith("mailto:")) {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_SENDTO, Uri
                                        .parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    view.reload();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // A back press first steps through the WebView's own history; with no history left,
        // returning false lets the back event reach the activity.
        aboutwebView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
        // The text-size choice is stored as radio_position 0, 1 or 2 in this private preferences
        // file; the read defaults to 0 when nothing has been saved.
        final SharedPreferences settings = App.getContext().getSharedPreferences("prefs3ds", Context.MODE_PRIVATE);
        int pos = settings.getInt("radio_position", 0);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        final RadioButton rb_a = (RadioButton) view.findViewById(R.id.id_a);
        final RadioButton rb_ap = (RadioButton) view.findViewById(R.id.id_ap);
        final RadioButton rb_app = (RadioButton) view.findViewById(R.id.id_app);
        // The radio buttons and dividers follow mobileitemtheme, not the maintheme that picks the
        // contact icons. Only the exact value "light" switches to light_theme; null or anything
        // else keeps dark_theme.
        int app_theme_color = R.color.dark_theme;
        if (AppService.mobileitemtheme != null) {
            if (AppService.mobileitemtheme.equals("light")) {
                app_theme_color = R.color.light_theme;
            }
        }
        rb_a.setHighlightColor(ContextCompat.getColor(App.getContext(), app_theme_color));
        rb_ap.setHighlightColor(ContextCompat.getColor(App.getContext(), app_theme_color));
        rb_app.setHighlightColor(ContextCompat.getColor(App.getContext(), app_theme_color));
        // setButtonTintList exists only from API 21, so older devices keep the default button tint
        // while still getting the text and highlight colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            rb_a.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), app_theme_color)));
            rb_ap.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), app_theme_color)));
            rb_app.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getContext(), app_theme_color)));
        }
        rb_a.setTextColor(ContextCompat.getColor(App.getContext(), app_theme_color));
        rb_ap.setTextColor(ContextCompat.getColor(App.getContext(), app_theme_color));
        rb_app.setTextColor(ContextCompat.getColor(App.getContext(), app_theme_color));
        View divider = view.findViewById(R.id.divider);
        View divider_2 = view.findViewById(R.id.divider_2);
        divider.setBackgroundColor(ContextCompat.getColor(App.getContext(), app_theme_color));
        divider_2.setBackgroundColor(ContextCompat.getColor(App.getContext(), app_theme_color));
        // The saved position maps to a default WebView font size: 0 to 18, 1 to 20, 2 to 22. Any
        // other stored value falls back to 18 with the first button checked.
        int fontsize = 18;
        if(pos == 0){
            radioGroup.check(R.id.id_a);
        } else if(pos == 1){
            fontsize = 20;
            radioGroup.check(R.id.id_ap);
        }else if(pos == 2){
            fontsize = 22;
            radioGroup.check(R.id.id_app);
        } else {
            radioGroup.check(R.id.id_a);
        }
        aboutwebView.getSettings().setDefaultFontSize(fontsize);
        // The listener is set after the initial check call, so restoring the saved choice does not
        // write it back to preferences.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each change saves the new position and applies the matching size to the WebView
                // at once. apply updates the in-memory preferences immediately and writes to disk
                // in the background.
                SharedPreferences.Editor prefsEditor = settings.edit();
                int newFontSize = 18;
                if (checkedId == R.id.id_a) {
                    prefsEditor.putInt("radio_position", 0);
                } else if (checkedId == R.id.id_ap) {
                    newFontSize = 20;
                    prefsEditor.putInt("radio_position", 1);
                } else if (checkedId == R.id.id_app) {
                    newFontSize = 22;
                    prefsEditor.putInt("radio_position", 2);
                }else{
                    prefsEditor.putInt("radio_position", 0);
                }
                prefsEditor.apply();
                aboutwebView.getSettings().setDefaultFontSize(newFontSize);
            }
        });
        // Target column for every contact row built below. Rows appear in the order phones,
        // emails, links, location.
        LinearLayout mLinearLayout = (LinearLayout) view
                .findViewById(R.id.contactBtns);
        // Horizontal margin for tablet rows: 120dp in pixels, e.g. 180 px at density 1.5. The
        // vertical margins of 5 are raw pixels, not dp.
        float side_pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                App.getContext().getResources().getDisplayMetrics());
        String phone = AppService.phone;
        if (phone != null && phone.length() > 0) {
            try {
                // Phones come as a JSON object keyed "0", "1" and so on, and empty values are
                // skipped. A missing key throws and ends the loop, but the rows added so far stay
                // on screen.
                JSONObject obj = new JSONObject(phone);
                for (int i = 0; i < obj.length(); i++) {
                    final String phn = obj.getString(String
                            .valueOf(i));
                    if (phn != null && phn.length() > 0) {
                        // Inflated with mnlnr as parent only so layout params are generated; the
                        // row is not attached there but added to contactBtns at the end of this
                        // block.
                        View phoneView = inflater
                                .inflate(
                                        R.layout.rd_button,
                                        (ViewGroup) view
                                                .findViewById(R.id.mnlnr),
                                        false);
                        final TextView phwtxt = (TextView) phoneView
                                .findViewById(R.id.rd_title);
                        final ImageView phicon = (ImageView) phoneView
                                .findViewById(R.id.rd_icon);
                        final LinearLayout phListLayout = (LinearLayout) phoneView
                                .findViewById(R.id.mainBtnLnr);
                        if(isTablet){
                            final LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            layParams.setMargins((int) side_pixels, 5, (int) side_pixels, 5);
                            phListLayout.setLayoutParams(layParams);
                        }
                        phwtxt.setText(phn);
                        if (theme != null && theme.equals("light")) {
                            phicon.setImageResource(R.drawable.phone_dark);
                        } else {
                            phicon.setImageResource(R.drawable.phone);
                        }
                        // The row background uses listbackground and the text uses listtitle,
                        // while the icon sits on mainbackground; the email, link and location rows
                        // repeat this scheme.
                        phListLayout.setBackgroundColor(Color
                                .parseColor(AppService.listbackground));
                        phwtxt.setTextColor(Color
                                .parseColor(AppService.listtitle));
                        phicon.setBackgroundColor(Color
                                .parseColor(AppService.mainbackground));
                        phListLayout
                                .setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        // Without CALL_PHONE the tap only requests the permission,
                                        // with request code 0, and places no call; the user must
                                        // tap again after granting it.
                                        if (ActivityCompat.checkSelfPermission(App.getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CALL_PHONE}, 0);
                                        } else {
                                            try {
                                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                                // The stored string is appended to tel: as is,
                                                // without reformatting.
                                                callIntent.setData(Uri.parse("tel:" + phn));
                                                startActivity(callIntent);
                                            } catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                        // Each valid number adds its row immediately, which is why earlier rows
                        // survive a later parse failure.
                        mLinearLayout.addView(phoneView);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        String email = AppService.email;
        if (email != null && email.length() > 0) {
            try {
                // Emails use the same indexed-object format and the same failure behaviour as the
                // phone list.
                JSONObject obj = new JSONObject(email);
                for (int i = 0; i < obj.length(); i++) {
                    String eml = obj.getString(String.valueOf(i));
                    if (eml != null && eml.length() > 0) {
                        View emailView = inflater
                                .inflate(
                                        R.layout.rd_button,
                                        (ViewGroup) view
                                                .findViewById(R.id.mnlnr),
                                        false);
                        final TextView emailtxt = (TextView) emailView
                                .findViewById(R.id.rd_title);
                        final ImageView emailicon = (ImageView) emailView
                                .findViewById(R.id.rd_icon);
                        final LinearLayout emailListLayout = (LinearLayout) emailView
                                .findViewById(R.id.mainBtnLnr);
                        if(isTablet){
                            final LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            layParams.setMargins((int) side_pixels, 5, (int) side_pixels, 5);
                            emailListLayout.setLayoutParams(layParams);
                        }
                        emailtxt.setText(eml);
                        if (theme != null && theme.equals("light")) {
                            emailicon.setImageResource(R.drawable.mail_dark);
                        } else {
                            emailicon.setImageResource(R.drawable.mail);
                        }
                        emailListLayout.setBackgroundColor(Color
                                .parseColor(AppService.listbackground));
                        emailtxt.setTextColor(Color
                                .parseColor(AppService.listtitle));
                        emailicon.setBackgroundColor(Color
                                .parseColor(AppService.mainbackground));
                        // EXTRA_EMAIL expects a String array, so the single address is wrapped.
                        // The message/rfc822 type targets apps that declare mail handling.
                        final String[] emailarr = {eml};
                        emailListLayout
                                .setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        try {
                                            Intent emailIntent = new Intent(
                                                    android.content.Intent.ACTION_SEND);
                                            emailIntent.putExtra(
                                                    android.content.Intent.EXTRA_EMAIL,
                                                    emailarr);
                                            emailIntent.setType("message/rfc822");
                                            startActivity(emailIntent);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        mLinearLayout.addView(emailView);

                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // AppService.urls is a comma-separated list of ids, and each id is looked up in urlsList
        // by its online_id. Rows therefore follow the order of the ids: an id with no match adds
        // nothing and a repeated id adds its row again. Entries must carry non-null online_id and
        // weblink values, since both are dereferenced directly.
        ArrayList<HashMap<String, String>> urlsList = AppService.urlsList;
        String socialconnect = AppService.urls;
        if (socialconnect != null && socialconnect.length() > 0) {
            String[] socialicnsarray = socialconnect.split(",");
            for (String urlId : socialicnsarray) {
                for (int i = 0; i < urlsList.size(); i++) {
                    // Matching is exact. With urls "3, 5" the second token is " 5", which does not
                    // equal an online_id of "5".
                    if ((urlsList.get(i).get("online_id")).equals(urlId)) {
                        String wbst = urlsList.get(i).get("weblink");
                        if (wbst.length() > 0 && !wbst.startsWith("http")) {
                            wbst = "http://" + wbst;
                        }
                        if (wbst.length() > 0) {
                            View urlView = inflater
                                    .inflate(
                                            R.layout.rd_button,
                                            (ViewGroup) view
                                                    .findViewById(R.id.mnlnr),
                                            false);
                            TextView rd_textview = (TextView) urlView
                                    .findViewById(R.id.rd_title);
                            ImageView rd_imageview = (ImageView) urlView
                                    .findViewById(R.id.rd_icon);
                            final LinearLayout urlListLayout = (LinearLayout) urlView
                                    .findViewById(R.id.mainBtnLnr);
                            if(isTablet){
                                final LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                layParams.setMargins((int) side_pixels, 5, (int) side_pixels, 5);
                                urlListLayout.setLayoutParams(layParams);
                            }
                            String name = urlsList.get(i).get("name");
                            String openinapp = urlsList.get(i).get(
                                    "openinapp");
                            rd_textview.setText(name);
                            // The icon URL is the app domain plus the entry's image path, passed
                            // to AppService.splitIcon together with the main theme.
                            imageLoader.displayImage(
                                    AppService.splitIcon(AppService.getAppDomain()
                                            + urlsList.get(i).get("image"), AppService.maintheme),
                                    rd_imageview, displayImageOptions);
                            urlListLayout
                                    .setBackgroundColor(Color
                                            .parseColor(AppService.listbackground));
                            rd_textview.setTextColor(Color
                                    .parseColor(AppService.listtitle));
                            rd_imageview.setBackgroundColor(Color
                                    .parseColor(AppService.mainbackground));
                            // wbst is reassigned above, so it is not effectively final and cannot
                            // be captured by the listener directly; these final copies are what
                            // the click handler reads.
                            final String finalName = name;
                            final String finalOpeninapp = openinapp;
                            final String finalWbst = wbst;
                            urlListLayout.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // An openinapp value of "yes" opens the link in
                                    // WebViewActivity with url and name extras, without checking
                                    // the network. Any other value, including null, opens an
                                    // external viewer only when InternetAvailability reports a
                                    // connection, and otherwise shows the no-internet message.
                                    if (finalOpeninapp != null
                                            &&
                                            finalOpeninapp
                                                    .equals("yes")) {
                                        Intent detailIntent = new Intent(
                                                App.getContext(),
                                                WebViewActivity.class);
                                        detailIntent.putExtra("url",
                                                finalWbst);
                                        detailIntent.putExtra("name",
                                                finalName);
                                        startActivity(detailIntent);
                                    } else {
                                        if (InternetAvailability.isNetworkAvailable()) {
                                            try {
                                                Uri uriUrl = Uri
                                                        .parse(finalWbst);
                                                Intent launchBrowser = new Intent(
                                                        Intent.ACTION_VIEW,
                                                        uriUrl);
                                                startActivity(launchBrowser);
                                            } catch (ActivityNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            MenuActivity.setCrouton(AppService.nointernet, "error");
                                        }
                                    }
                                }
                            });
                            mLinearLayout.addView(urlView);
                        }
                    }
                }
            }
        }
        // Only a non-empty location adds a row. Its label prefers locationname and falls back to
        // the location string itself.
        final String location = AppService.location;
        String locationname = AppService.locationname;
        if (location != null && location.length() > 0) {
            View locView = inflater.inflate(
                    R.layout.rd_button,
                    (ViewGroup) view.findViewById(R.id.mnlnr), false);
            final TextView loctxt = (TextView) locView.findViewById(R.id.rd_title);
            final ImageView locicon = (ImageView) locView
                    .findViewById(R.id.rd_icon);
            final LinearLayout locListLayout = (LinearLayout) locView
                    .findViewById(R.id.mainBtnLnr);
            if(isTablet){
                final LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layParams.setMargins((int) side_pixels, 5, (int) side_pixels, 5);
                locListLayout.setLayoutParams(layParams);
            }
            if (locationname != null && locationname.length() > 0) {
                loctxt.setText(locationname);
            } else {
                loctxt.setText(location);
            }
            if (theme != null && theme.equals("light")) {
                locicon.setImageResource(R.drawable.map_dark);
            } else {
                locicon.setImageResource(R.drawable.map);
            }
            locListLayout.setBackgroundColor(Color
                    .parseColor(AppService.listbackground));
            loctxt.setTextColor(Color.parseColor(AppService.listtitle));
            locicon.setBackgroundColor(Color
                    .parseColor(AppService.mainbackground));
            locListLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (InternetAvailability.isNetworkAvailable()) {
                        // The location string is parsed as a URI and opened with ACTION_VIEW, so
                        // whichever app handles that URI form receives it.
                        Uri uriUrl = Uri.parse(location);
                        Log.d(TAG, "locationAbout us: "
                                + location);
                        Log.d(TAG, "Applciation Name"
                                + AppService.getAppDomain());
                        Intent launchBrowser = new Intent(
                                Intent.ACTION_VIEW, uriUrl);
                        try {
                            startActivity(launchBrowser);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        MenuActivity.setCrouton(AppService.nointernet, "error");
                    }
                }
            });
            mLinearLayout.addView(locView);
        }
        ImageView devLink = (ImageView) view.findViewById(R.id.developerLink);
        TextView developedBy = (TextView) view.findViewById(R.id.developedBy);
        LinearLayout devImage = (LinearLayout) view.findViewById(R.id.devLnr);
        String developdbyLink = AppService.developedbylink;
        String developdbyImage = AppService.developedbyimage;
        String developdbyTxt = AppService.developedbytext;
        // The credit block is made visible only when both the text and the image name are
        // non-empty. Its image URL is the domain, then the app_domain_prsr string resource, then
        // the image name.
        if (developdbyTxt != null && developdbyTxt.length() > 0 && developdbyImage != null && developdbyImage.length() > 0) {
            devImage.setVisibility(View.VISIBLE);
            String domain = AppService.getAppDomain();
            String devpdbyImg = domain + App.getContext().getResources().getString(R.string.app_domain_prsr) + developdbyImage;
            developedBy.setText(developdbyTxt);
            imageLoader.displayImage(devpdbyImg, devLink, displayImageOptions);
            // Without a link the credit image is shown but does not respond to taps.
            if (developdbyLink != null && developdbyLink.length() > 0) {
                final String finalDevLink = developdbyLink;
                devLink.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (InternetAvailability.isNetworkAvailable()) {
                            try {
                                Uri uriUrl = Uri.parse(finalDevLink);
                                Intent launchBrowser = new Intent(
                                        Intent.ACTION_VIEW, uriUrl);
                                startActivity(launchBrowser);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            MenuActivity.setCrouton(AppService.nointernet, "error");
                        }
                    }
                });
            }
        }
        // The returned root is also kept in the view field.
        return view;
    }

    /**
     * Only delegates to the superclass; the static gallery list keeps its entries until the next
     * onCreateView replaces it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Also only delegates; the view field keeps the old root until onCreateView assigns a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
