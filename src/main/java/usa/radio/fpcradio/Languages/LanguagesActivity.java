/*
 * Lets the user pick the app language from a list passed in the launching intent, then stores the
 * choice and moves on to the main menu. onCreate first reads theme colours, the background image
 * path and the logo path from the local ThemeStyleDM table and writes the list colours into shared
 * AppService fields. LanguagesAdapter reads those fields when it builds rows, so this load must
 * happen before the adapter is created. The background and logo are then fetched with the image
 * loader: on tablets the logo is loaded apart from its view and shown at a fixed height, on phones
 * it is bound directly. A tap saves the language code in preferences and in AppService, forwards
 * the three notification extras to MenuActivity and closes this screen.
 */
package usa.radio.fpcradio.Languages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.db.ThemeStyleDM;

public class LanguagesActivity extends AppCompatActivity{

    // VARS
    static String TAG = "App";
    /**
     * Each map needs a "code" key, used when a row is picked, and a "title" key, which
     * LanguagesAdapter shows as the row text.
     */
    static ArrayList<HashMap<String, String>> languages;
    /**
     * Notification values from the launching intent, passed on to MenuActivity without being read
     * here; getStringExtra gives null for any extra that is absent.
     */
    String fcm_id = "", fcm_application_id = "", fcm_click_action = "";
    /**
     * logobackground starts as white so the logo background has a colour to parse when no theme
     * row is read.
     */
    static String background, logo, logobackground = "#ffffff";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages);

        // LANGUAGES FROM INTENT
        languages = (ArrayList<HashMap<String, String>>)getIntent().getSerializableExtra("languages");

        if (getIntent() != null){
            fcm_id = getIntent().getStringExtra("fcm_id");
            fcm_application_id = getIntent().getStringExtra("fcm_application_id");
            fcm_click_action = getIntent().getStringExtra("fcm_click_action");
        }

        // SQLITE
        ThemeStyleDM cfg_db = new ThemeStyleDM(this);
        // Abrir
        cfg_db.open();
        // Comprobación
        if (cfg_db.getInfo() != null && cfg_db.getInfo().getCount() > 0){

            // Columns are looked up by name, so the theme table must provide listbackground,
            // listtitle, logobackground, backgroundimage and logo.
            Cursor cursor = cfg_db.getInfo();

            // backgroud color
            AppService.listbackground = cursor.getString(cursor.getColumnIndex("listbackground"));
            AppService.listtitle = cursor.getString(cursor.getColumnIndex("listtitle"));
            logobackground = cursor.getString(cursor.getColumnIndex("logobackground"));
            background = cursor.getString(cursor.getColumnIndex("backgroundimage"));
            logo = cursor.getString(cursor.getColumnIndex("logo"));

            // Stored image paths are relative. The app domain is prefixed only when a path is
            // present, so a null or empty path stays as it is and the loader shows its transparent
            // empty-address image.
            if (background != null && background.length() > 0)
                background = AppService.getAppDomain() + background;

            if (logo != null && logo.length() > 0)
                logo = AppService.getAppDomain() + logo;

            // CERRAR CURSOR
            cursor.close();
        }

        // CERRAR SQLITE
        cfg_db.close();

        // Background
        final ImageView backgroundView = findViewById(R.id.bg);
        // Logo
        final ImageView logoView = findViewById(R.id.logo);

        logoView.setBackgroundColor(Color.parseColor(logobackground));

        DisplayImageOptions options;

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        imageLoader.displayImage(background, backgroundView, options);
        // isTablet is a boolean resource, so the branch follows the resource qualifiers that match
        // the current device.
        if (App.getContext().getResources().getBoolean(R.bool.isTablet)){

            // On tablets the bitmap is fetched without binding it to the view, so the view's
            // height can be set before the bitmap is shown.
            imageLoader.loadImage(logo, options, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              final Bitmap loadedImage) {

                    // The bitmap is applied from a global layout listener, which runs only after a
                    // layout pass, once the view has layout params that can be changed.
                    logoView.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new
                                                               ViewTreeObserver.OnGlobalLayoutListener(
                    ) {
                        @Override
                        public void onGlobalLayout() {

                            // SET HEIGT PORTRAIT
                            float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    320,
                                    App.getContext().getResources().getDisplayMetrics());
                            // 320 dp is converted to pixels for the current density; at a density
                            // of 2.0 the logo becomes 640 px high.
                            ViewGroup.LayoutParams lp = logoView.getLayoutParams();
                            lp.height = (int) pixels;
                            logoView.setLayoutParams(lp);

                            logoView.setImageBitmap(loadedImage);
                        }
                    });
                }
                // ON LOADING FAILD
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    // HIDE IMAGEVIEW
                    logoView.setVisibility(View.GONE);
                }
            });
        }
        // PHONE
        else {
            // On phones the loader binds the logo straight to the view, keeping the height from
            // the layout file.
            imageLoader.displayImage(logo, logoView, options);
        }

        // Listview
        ListView listView = findViewById(R.id.listView);
        // Instanciar el adaptador
        LanguagesAdapter languagesAdapter = new LanguagesAdapter(App.getContext(), R.layout.languages_row, languages);
        // Establecer el adaptador
        listView.setAdapter(languagesAdapter);
        // The row position is used as an index into languages, which holds because the adapter
        // shows that same list in the same order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // SELECCIÓN LANGUAGE
                AppService.setLanguageSelection(languages.get(position).get("code"));

                // LANGUAGE PREFS AND ADD TO PREFERENCES
                SharedPreferences.Editor editor = getSharedPreferences("prefs3ds", Context.MODE_PRIVATE).edit();
                // The code is stored under "language" in the prefs3ds file; apply writes it in the
                // background, so the next screen starts without waiting for the disk write.
                editor.putString("language", languages.get(position).get("code"));
                editor.apply();

                // Llamada a menuactivity
                Intent menu = new Intent(LanguagesActivity.this, MenuActivity.class);
                menu.putExtra("fcm_id", fcm_id);
                menu.putExtra("fcm_application_id", fcm_application_id);
                menu.putExtra("fcm_click_action", fcm_click_action);
                startActivity(menu);
                // finish removes this screen from the back stack, so pressing back in the menu
                // does not return to the language choice.
                finish();
            }
        });
    }

    // Anular el botón
    @Override
    public void onBackPressed() {}

}
