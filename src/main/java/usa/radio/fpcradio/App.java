/*
 * Keeps the application context in a static field when the process starts and builds two shared
 * sans-serif typefaces, so other classes can read them without a Context; newsItemArrayList starts
 * as an empty shared list.
 */
package usa.radio.fpcradio;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;

import usa.radio.fpcradio.News.NewsItem;

public class App extends Application {

    private static Context mContext;

    public static Typeface font_bold;
    public static Typeface font_light;

    public static ArrayList<NewsItem> newsItemArrayList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        font_bold = Typeface.create("sans-serif", Typeface.BOLD);
        font_light = Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Context getContext() {
        return mContext;
    }
}
