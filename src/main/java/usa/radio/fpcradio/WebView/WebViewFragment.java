/*
 * Shows one web page in a WebView inside a pull-to-refresh layout, with a progress wheel that
 * spins until a page finishes loading. newInstance stores the URL and title as fragment arguments,
 * onCreate reads them back, and onCreateView sets the toolbar, wheel, WebView settings and refresh
 * listener before calling showWebView. showWebView picks the URL from connectivity, loads it, and
 * installs the clients: one for full-screen video, one that routes links by URI scheme, and a key
 * listener for back navigation. The pull gesture runs showWebView again. The lifecycle callbacks
 * hide the wheel and pause or resume the WebView.
 */
package usa.radio.fpcradio.WebView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.net.URISyntaxException;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.InternetAvailability;

public class WebViewFragment extends Fragment {

    static String TAG = "App";


    /**
     * Argument bundle keys written by newInstance and read back in onCreate, so both sides must
     * use the same constant.
     */
    private static final String RESPONSEURL = "link";
    private static final String RESPONSENAME = "name";

    private String urlParam;
    private String nameParam;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Static, so it is shared by every instance and reassigned at each onCreateView; the
     * runOnUiThread posts below go through it.
     */
    static Activity activity;

    View view;

    ProgressWheel wheel;

    WebView webView;

    /**
     * Set to true by onPageStarted and never set back to false, so after the first page start
     * every later onPageFinished hides the wheel.
     */
    private boolean isRedirected = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment WebViewFragment.
     */
    public static WebViewFragment newInstance(String url, String name) {
        // Putting the values in the argument bundle rather than in fields lets them survive when
        // the framework recreates the fragment with the empty constructor.
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(RESPONSEURL, url);
        args.putString(RESPONSENAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    public WebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance; both params then
        // stay null and showWebView falls back to a blank page.
        if (getArguments() != null) {
            urlParam = getArguments().getString(RESPONSEURL);
            nameParam = getArguments().getString(RESPONSENAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_webview, container, false);
        activity = getActivity();

        // Only a non-empty name changes the toolbar title and hides the favorite icon; a null or
        // empty name leaves the toolbar as it was.
        if (nameParam != null && nameParam.length() > 0) {
            MenuActivity.setTitleToolBar(AppService.applicationname, nameParam);
            MenuActivity.showFavoriteIcon(false);
        }

        wheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        // The wheel spins from the start and is hidden only by onPageFinished or by the lifecycle
        // callbacks further down.
        wheel.spin();
        wheel.setBackgroundColor(Color.BLUE);

        webView = (WebView) view.findViewById(R.id.webView);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Built-in zoom with the on-screen controls turned off leaves pinch-to-zoom as the only
        // zoom gesture.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_2, R.color.refresh_progress_1, R.color.refresh_progress_3);
        // A pull re-runs the whole of showWebView, which loads the URL again and installs fresh
        // clients and listener.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showWebView();
            }
        });

        showWebView();

        return view;
    }

    /**
     * Chooses what to load: online with a URL means urlParam and pull-to-refresh off, while
     * offline or a null URL means about:blank and pull-to-refresh on, so the user can pull again
     * once a connection is back.
     */
    private void showWebView(){

        String url;

        if(InternetAvailability.isNetworkAvailable()){
            swipeRefreshLayout.setEnabled(false);
            url = urlParam;
        }
        else {
            swipeRefreshLayout.setEnabled(true);
            url = "about:blank";
        }

        // Covers the online case with no URL argument, which is also shown blank and left
        // refreshable.
        if(url==null){
            swipeRefreshLayout.setEnabled(true);
            url = "about:blank";
        }

        // Connectivity is checked a second time here; the wheel is restarted only when online, so
        // offline it keeps whatever state it had.
        if(InternetAvailability.isNetworkAvailable()){
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wheel.spin();

                    }
                });
            }
        }


        webView.loadUrl(url);

        // Captured once per showWebView call; every chrome-client callback below dereferences this
        // activity.
        final Activity mainActivity = getActivity();

        // Handles full-screen video: onShowCustomView lays the player view over the window's decor
        // view after saving the UI flags and orientation, and onHideCustomView puts them back.
        webView.setWebChromeClient(new WebChromeClient() {
            private View mCustomView;
            private WebChromeClient.CustomViewCallback mCustomViewCallback;
            protected FrameLayout mFullscreenContainer;
            private int mOriginalOrientation;
            private int mOriginalSystemUiVisibility;

            @Override
            public Bitmap getDefaultVideoPoster() {
                // With no activity there are no resources to decode from, so null is returned;
                // otherwise the bundled drawable is decoded as the poster.
                if (mainActivity == null) {
                    return null;
                }
                return BitmapFactory.decodeResource(mainActivity.getApplicationContext().getResources(), R.drawable.video_poster);
            }

            // Undoes onShowCustomView in reverse order, removing the view and restoring flags and
            // orientation before telling the WebView through its callback that the view is gone.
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
                // A second show request while a view is already up hides the current one and drops
                // the new one.
                if (this.mCustomView != null) {
                    onHideCustomView();
                    return;
                }
                paramView.setBackgroundColor(Color.BLACK);
                this.mCustomView = paramView;
                // Saved before the flags and orientation change so onHideCustomView has the old
                // values to restore.
                this.mOriginalSystemUiVisibility = mainActivity.getWindow().getDecorView().getSystemUiVisibility();
                this.mOriginalOrientation = mainActivity.getRequestedOrientation();
                this.mCustomViewCallback = paramCustomViewCallback;
                ((FrameLayout) mainActivity.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // Immersive full-screen flags hide the status and navigation bars while the
                // content still lays out as full screen.
                mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted (WebView view, String url, Bitmap favicon){
                // Any page start arms the wheel-hiding branch in onPageFinished.
                isRedirected = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                if (isRedirected) {

                    if (activity!= null) {
                        // Posts the wheel hide through the static activity; nothing is hidden when
                        // that activity is null.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (wheel != null) {
                                    // The wheel is set to a fixed progress and made invisible
                                    // rather than removed, so a later spin() call can show it
                                    // again.
                                    wheel.setProgress(1);
                                    wheel.setVisibility(View.INVISIBLE);
                                }

                            }
                        });
                    }
                }

            }

            // Both the string overload and the request overload go to handleUri, so links are
            // routed the same way whichever one the WebView calls.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                return handleUri(view, uri);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return handleUri(view, uri);

            }

            // Returns true when it has dealt with the link itself and false to let the WebView
            // load it normally; for example, a tel: link opens the dialer and a custom scheme
            // falls through to the default branch.
            private boolean handleUri(WebView view, Uri uri) {
                String scheme = uri.getScheme();
                switch (scheme) {
                    case "http":
                    case "https": {
                        // Web links are loaded explicitly into this same view, so navigation stays
                        // inside the fragment.
                        view.loadUrl(uri.toString());
                        return true;
                    }
                    case "tel":

                        // Opens the dialer with the number from the URI; with no dialer the
                        // exception is printed and the link is still consumed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        try {
                            view.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The current page is reloaded after the dialer hand-off whether or not it
                        // succeeded.
                        view.reload();
                        return true;

                    case "mailto":
                        // Same pattern as tel, using a send-to intent so only mail apps match.
                        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        try {
                            view.getContext().startActivity(mailIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        view.reload();
                        return true;

                    // Tries the store app first; without one, a web address is built from the
                    // URI's host and query, so host details with query id=x loads
                    // .../store/apps/details?id=x inside the WebView.
                    case "market":
                        try {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(uri);
                            view.getContext().startActivity(marketIntent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            //not installed, open url
                            view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                            return true;
                        }

                    case "whatsapp":
                        try {
                            // Parsed as an intent URI; the component and selector are cleared and
                            // the browsable category is added, so the system resolves it like a
                            // link a browser would open rather than through a named component.
                            Intent whatsappIntent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                            whatsappIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            whatsappIntent.setComponent(null);
                            whatsappIntent.setSelector(null);
                            // The intent is started only if some activity can handle it; otherwise
                            // it is dropped without notice, and the link counts as handled either
                            // way.
                            if(whatsappIntent.resolveActivity(App.getContext().getPackageManager()) != null)
                            {
                                // This startActivity is the fragment's own method, unlike the
                                // other branches, which go through the WebView's context.
                                startActivity(whatsappIntent);
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        return true;

                    // Any other scheme returns false and is left to the WebView.
                    default:
                        break;

                }

                return false;
            }

        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is acted on; back goes one step back in the WebView history when
                // possible, otherwise false lets the activity handle back.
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

        //hide loading image
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        // The wheel is hidden at every teardown stage, so it can never be left spinning over a
        // view that is gone.
        super.onDestroyView();
        if (wheel != null) {
            wheel.setProgress(1);
            wheel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (wheel != null) {
            wheel.setProgress(1);
            wheel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's processing with the fragment; the wheel is hidden even if a load is
        // still running.
        webView.onPause();
        if (wheel != null) {
            wheel.setProgress(1);
            wheel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // The wheel is hidden again only when the page reports full progress (100); a load paused
        // mid-way keeps the wheel as onPause left it.
        if (wheel != null && webView.getProgress() == 100) {
            wheel.setProgress(1);
            wheel.setVisibility(View.INVISIBLE);
        }
    }
}
