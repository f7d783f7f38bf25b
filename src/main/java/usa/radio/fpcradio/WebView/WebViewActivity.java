/*
 * Shows the page named by the url extra in a WebView, under a header titled with the name extra
 * and a close button. The chrome client moves full-screen video views onto the window's decor
 * view, then restores the previous UI flags and orientation. The web client hides the spinner when
 * a page finishes and routes links by scheme: web links load in place, while tel, mailto, market
 * and whatsapp links go to other apps. Back steps through the WebView history before closing, and
 * pause and resume are forwarded to the WebView.
 */
package usa.radio.fpcradio.WebView;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pnikosis.materialishprogress.ProgressWheel;

import es.dmoral.toasty.Toasty;

import java.net.URISyntaxException;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.InternetAvailability;

public class WebViewActivity extends AppCompatActivity {

    static String TAG = "App";

    ProgressWheel wheel;

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor(AppService.headerbackground));
            getWindow().setStatusBarColor(Color.parseColor(AppService.headerbackground));
        }

        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");

        ((LinearLayout) findViewById(R.id.header)).setBackgroundColor(Color.parseColor(AppService.headerbackground));

        ImageView closeBtn = (ImageView) findViewById(R.id.closeBtn);
        String mobileheadertheme = AppService.mobileheadertheme;
        // Only the exact value "light" picks the dark icon, which stays visible on a light header.
        // Any other value, null included, uses the default icon.
        if (mobileheadertheme != null && mobileheadertheme.equals("light")) {
            closeBtn.setImageResource(R.drawable.ic_menu_dark);
        } else {
            closeBtn.setImageResource(R.drawable.ic_menu);
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTxt = (TextView) findViewById(R.id.title);
        titleTxt.setTextSize(18);
        titleTxt.setTypeface(App.font_bold);
        titleTxt.setTextColor(Color.parseColor(AppService.headertitle));
        titleTxt.setText(name);

        wheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        webView = (WebView) findViewById(R.id.webView);

        final WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for script-driven pages. Pinch zoom is on, while
        // the on-screen zoom buttons stay hidden.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webView.setWebChromeClient(new WebChromeClient() {
            // State of the current full-screen view. A non-null mCustomView means one is showing;
            // the saved flags and orientation are what onHideCustomView restores.
            private View mCustomView;
            private WebChromeClient.CustomViewCallback mCustomViewCallback;
            private int mOriginalOrientation;
            private int mOriginalSystemUiVisibility;

            @Override
            public void onHideCustomView() {
                ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
                // With the view detached, clearing the field marks that nothing is full screen any
                // more.
                this.mCustomView = null;
                getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
                setRequestedOrientation(this.mOriginalOrientation);
                // Tells the WebView that the full-screen view is gone.
                this.mCustomViewCallback.onCustomViewHidden();
                this.mCustomViewCallback = null;
            }

            @Override
            public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
                // A second show request while one view is active closes the current view instead
                // of adding another.
                if (this.mCustomView != null) {
                    onHideCustomView();
                    return;
                }
                paramView.setBackgroundColor(Color.BLACK);
                this.mCustomView = paramView;
                // Flags and orientation are saved before being changed, so onHideCustomView can
                // put them back.
                this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                this.mOriginalOrientation = getRequestedOrientation();
                this.mCustomViewCallback = paramCustomViewCallback;
                ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // Hides the status and navigation bars and lets the view draw behind them.
                // IMMERSIVE keeps the bars hidden until the user swipes from an edge.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (wheel != null) {
                    // Runs for every finished page, about:blank included.
                    wheel.setProgress(1);
                    wheel.setVisibility(View.INVISIBLE);
                }
            }

            // Two overloads exist, one taking a String and one a WebResourceRequest, and different
            // system versions call different ones. Both go through handleUri, so links behave the
            // same either way.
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

            // Returning true tells the WebView not to load the URI itself. False lets it load
            // normally, which happens for a missing scheme and for any scheme not listed.
            private boolean handleUri(WebView view, Uri uri) {
                String scheme = uri.getScheme();
                if (scheme == null) {
                    return false;
                }
                switch (scheme) {
                    case "http":
                    case "https": {
                        // Web links are loaded explicitly in this same WebView rather than handed
                        // to a browser.
                        view.loadUrl(uri.toString());
                        return true;
                    }
                    case "tel":
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;

                    case "mailto":
                        // ACTION_SENDTO with a mailto URI is answered only by apps that handle
                        // that scheme.
                        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        try {
                            startActivity(mailIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;

                    case "market":
                        try {
                            // If no app takes the market URI, the catch block builds a store web
                            // page from the URI's host and query. For example, host details with
                            // query id=x loads the path details?id=x.
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(uri);
                            startActivity(marketIntent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            //not installed, open url
                            view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                            return true;
                        }

                    case "whatsapp":
                        try {
                            // URI_INTENT_SCHEME parses the link as an intent URI. Clearing the
                            // component and selector and adding CATEGORY_BROWSABLE means the
                            // intent is matched only by apps that declare such links, and it
                            // starts only if resolveActivity finds one. True is returned even when
                            // nothing starts, so the WebView never loads the link itself.
                            Intent whatsappIntent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                            whatsappIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            whatsappIntent.setComponent(null);
                            whatsappIntent.setSelector(null);
                            if (whatsappIntent.resolveActivity(App.getContext().getPackageManager()) != null) {
                                startActivity(whatsappIntent);
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        return true;

                    default:
                        break;
                }
                return false;
            }
        });

        if (url != null && url.length() > 0 && !url.startsWith("http")) {
            url = "http://" + url;
        }

        // With no network or no URL, the spinner is hidden and about:blank is loaded. The toast
        // appears only when the network is missing, so an empty URL just shows a blank page.
        if (InternetAvailability.isNetworkAvailable() && url != null && url.length() > 0) {
            wheel.spin();
            webView.loadUrl(url);
        } else {
            wheel.setVisibility(View.INVISIBLE);
            if (!InternetAvailability.isNetworkAvailable()) {
                setCrouton(AppService.nointernet, "error");
            }
            webView.loadUrl("about:blank");
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the page history first and closes the activity only when there is
        // nothing left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the WebView suspend and restart its own processing
        // along with the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        if (wheel != null) {
            wheel.setProgress(1);
            wheel.setVisibility(View.INVISIBLE);
        }
        super.onDestroy();
    }

    private void setCrouton(String message, String respType) {
        if (respType.equals("error")) {
            Toasty.error(this, message, Toast.LENGTH_LONG, true).show();
        }
    }

}
