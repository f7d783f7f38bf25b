/*
 * Shows a piece of HTML content inside a WebView, with an optional short description above it and
 * a title in the shared toolbar. The three strings travel through the argument bundle: newInstance
 * writes them and onCreate reads them back, so a fragment the framework recreates gets the same
 * data. onCreateView wraps the content in a small HTML page styled with AppService colours and
 * loads it against the app domain. A WebChromeClient lays fullscreen video over the activity's
 * decor view and restores the system UI and orientation when the video closes. A WebViewClient
 * hands web, phone and mail links to other apps.
 */
package usa.radio.fpcradio.WebView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;

public class WebViewDataFragment extends Fragment {

    static String TAG = "App";

    /**
     * Bundle keys written by newInstance and read by onCreate; both sides must use the same key.
     */
    private static final String RESPONSECONTENT = "content";
    private static final String TITLEPARAM = "title";
    private static final String SHORTDESCRIPTIONPARAM = "shortdescription";

    private String content;
    private String title;
    private String shortdescription;

    View view;

    WebView webView;

    /**
     * Data goes through setArguments, not fields, because the framework rebuilds fragments with
     * the empty constructor and only the bundle survives.
     */
    public static WebViewDataFragment newInstance(String content, String title, String description) {
        WebViewDataFragment fragment = new WebViewDataFragment();
        Bundle args = new Bundle();
        args.putString(RESPONSECONTENT, content);
        args.putString(TITLEPARAM, title);
        args.putString(SHORTDESCRIPTIONPARAM, description);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this empty public constructor when it recreates the fragment.
     */
    public WebViewDataFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the plain constructor has no arguments. All three fields then stay
        // null, so the description is hidden and the page body is empty.
        if (getArguments() != null) {
            content = getArguments().getString(RESPONSECONTENT);
            title = getArguments().getString(TITLEPARAM);
            shortdescription = getArguments().getString(SHORTDESCRIPTIONPARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_webview_data, container, false);
        // Color.parseColor throws IllegalArgumentException if AppService.itembackground is not a
        // colour string such as "#RRGGBB".
        view.setBackgroundColor(Color.parseColor(AppService.itembackground));
        // The toolbar belongs to MenuActivity and is set through its static methods. The favourite
        // icon is hidden because this page has nothing to mark.
        MenuActivity.setTitleToolBar(AppService.applicationname, title);
        MenuActivity.showFavoriteIcon(false);

        TextView descView = (TextView) view.findViewById(R.id.desc);
        // A null or empty description uses GONE rather than INVISIBLE, so the web content moves up
        // and no blank gap is left.
        if (shortdescription != null && shortdescription.length() > 0) {
            descView.setTextColor(Color.parseColor(AppService.itemtitle));
            descView.setTextSize(18);
            descView.setTypeface(App.font_light);
            descView.setText(shortdescription);
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }

        webView = (WebView) view.findViewById(R.id.webView);
        // A transparent WebView lets the fragment's background colour show through behind the
        // HTML.
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        // Scripts and DOM storage are switched on so that embedded players and iframes in the
        // content can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Null content becomes an empty body, so a valid page still loads.
        String data = (content != null) ? content : "";
        // The app domain is the base URL, so relative image and link paths in the content resolve
        // against it. The inline style gives body text the item title colour, blocks text
        // selection, and caps images and iframes at 100% width so they shrink to fit the screen.
        webView.loadDataWithBaseURL(AppService.getAppDomain(),
                "<html><head><meta name='viewport' content='target-densityDpi=device-dpi'>"
                        + "<style> body { color:" + AppService.itemtitle + "; -webkit-user-select: none; } "
                        + "iframe{ display:inline; height:auto; max-width:100%; } img{ display:inline; height:auto; max-width:100%; } </style></head>"
                        + "<body>" + data + "</body></html>",
                "text/html", "utf-8", null);

        // The activity is captured once so the fullscreen callbacks below can reach its window.
        final Activity mainActivity = getActivity();

        // fullscreen video support: the custom view is shown on top of the activity's decor view
        webView.setWebChromeClient(new WebChromeClient() {
            // These fields hold what onShowCustomView changed, so onHideCustomView can undo it.
            private View mCustomView;
            private WebChromeClient.CustomViewCallback mCustomViewCallback;
            private int mOriginalOrientation;
            private int mOriginalSystemUiVisibility;

            // Undoes onShowCustomView step by step: it removes the video view, restores the saved
            // UI flags and orientation, then tells the WebView the view is gone. It expects a show
            // to have run first, because mCustomViewCallback is used without a null check.
            @Override
            public void onHideCustomView() {
                ((FrameLayout) mainActivity.getWindow().getDecorView()).removeView(this.mCustomView);
                this.mCustomView = null;
                mainActivity.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
                mainActivity.setRequestedOrientation(this.mOriginalOrientation);
                this.mCustomViewCallback.onCustomViewHidden();
                this.mCustomViewCallback = null;
            }

            @Override
            public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
                // If a show request arrives while a video is already fullscreen, the current one
                // is closed and the new request is dropped.
                if (this.mCustomView != null) {
                    onHideCustomView();
                    return;
                }
                paramView.setBackgroundColor(Color.BLACK);
                this.mCustomView = paramView;
                // The current flags and orientation are saved before they are changed, so hide can
                // put them back.
                this.mOriginalSystemUiVisibility = mainActivity.getWindow().getDecorView().getSystemUiVisibility();
                this.mOriginalOrientation = mainActivity.getRequestedOrientation();
                this.mCustomViewCallback = paramCustomViewCallback;
                ((FrameLayout) mainActivity.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // Immersive fullscreen: the status and navigation bars are hidden and the video
                // takes the whole window.
                mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });

        // links of the content open outside the app
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. An http or https
                // link goes to an external viewer. If no app can handle it, the exception is only
                // printed and the click does nothing.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url != null && url.startsWith("tel:")) {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url != null && url.startsWith("mailto:")) {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Any other scheme, and a null URL, loads inside this WebView as usual.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause so the WebView can suspend its extra work while the fragment is not
        // in front. onResume below reverses it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
