/*
 * Startup screen that, on a background thread, checks the backend's update marker, downloads every
 * content table when the marker has changed, mirrors the rows into the local database, and then
 * hands off to the next screen on the UI thread. sync() fetches each table with request(), then
 * store() writes each response through that table's DM, using syncRows() to choose insert or
 * update per row and to collect the local ids to delete. The application type and plan are read
 * from the stored update row whether or not a sync ran. route() then opens the out-of-service,
 * language-choice or splash activity, forwarding the notification extras from the launching
 * intent.
 */
package usa.radio.fpcradio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.Languages.LanguagesActivity;
import usa.radio.fpcradio.db.AboutUsDM;
import usa.radio.fpcradio.db.AdministratorAreaDM;
import usa.radio.fpcradio.db.AuthorsCategoriesDM;
import usa.radio.fpcradio.db.AuthorsDM;
import usa.radio.fpcradio.db.BannersDM;
import usa.radio.fpcradio.db.ChartsDM;
import usa.radio.fpcradio.db.DBAdapter;
import usa.radio.fpcradio.db.GVCategoriesDM;
import usa.radio.fpcradio.db.GalleriesCategoriesDM;
import usa.radio.fpcradio.db.GalleriesDM;
import usa.radio.fpcradio.db.GeneralViewsDM;
import usa.radio.fpcradio.db.LanguagesDM;
import usa.radio.fpcradio.db.MenuDM;
import usa.radio.fpcradio.db.PricelistCategoriesDM;
import usa.radio.fpcradio.db.PricelistDM;
import usa.radio.fpcradio.db.ProducersDM;
import usa.radio.fpcradio.db.ProgramDM;
import usa.radio.fpcradio.db.SettingsDM;
import usa.radio.fpcradio.db.StationsCategoriesDM;
import usa.radio.fpcradio.db.StationsDM;
import usa.radio.fpcradio.db.ThemeStyleDM;
import usa.radio.fpcradio.db.URLsDM;
import usa.radio.fpcradio.db.UniversalDM;
import usa.radio.fpcradio.db.UpdateDM;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.JSONRetriever;

public class MainActivity extends AppCompatActivity {

    static String TAG = "App";
    public static boolean isMetaRunning;

    //---the tables the backend fills (UpdateTable first, apart; RecentlyPlayed is local only)
    static final String[] TABLES = {"Settings", "ThemeStyle", "AdministratorArea", "AboutUs", "Urls", "Banners", "Stations",
            "Program", "Producers", "GeneralViews", "GVCategories", "Charts", "StationsCategories", "Languages", "Universal",
            "Galleries", "GalleriesCategories", "Authors", "AuthorsCategories", "Pricelist", "PricelistCategories", "Menu"};

    /**
     * Extras of the launching intent, null when absent; route() passes them unchanged to whichever
     * activity starts next, under fcm_ prefixed keys.
     */
    String fcm_id, fcm_application_id, fcm_click_action;
    /**
     * Set on the UI thread by sync() only when a new update is found and stays null otherwise,
     * which is why it is checked before dismiss.
     */
    ProgressDialog progressDialog;

    //---writes one row through a table's DM (task 0 insert, 1 update)
    interface Row {
        /**
         * task comes from syncRows(): 1 when the row's key is already among the local ids, 0
         * otherwise; r is one row object from the table's response.
         */
        void write(int task, JSONObject r);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras leave the fields null, and route() forwards them as they are.
        if (getIntent() != null) {
            fcm_id = getIntent().getStringExtra("id");
            fcm_application_id = getIntent().getStringExtra("application_id");
            fcm_click_action = getIntent().getStringExtra("click_action");
        }

        //---create the schema
        DBAdapter dbAdapter = new DBAdapter(this);
        // This runs on the main thread before the background thread starts, so the DMs used by the
        // sync find the schema already in place.
        dbAdapter.open();
        dbAdapter.close();

        AppService.setIsTablet(getResources().getBoolean(R.bool.isTablet));
        AppService.setAppLifecycle(true);
        startService(new Intent(this, AppService.class));

        //---restore the language chosen in LanguagesActivity
        final String language = getSharedPreferences("prefs3ds", Context.MODE_PRIVATE).getString("language", "");
        // An empty stored value leaves AppService's current selection unchanged, and route() then
        // treats the language as not yet chosen.
        if (language.length() > 0) {
            AppService.setLanguageSelection(language);
        }

        // Network and database work run off the main thread; the UI is touched only through
        // runOnUiThread.
        Thread background = new Thread(new Runnable() {
            public void run() {
                // Without a network the stored data is used as it is, and the app still routes
                // onward.
                if (InternetAvailability.isNetworkAvailable()) {
                    sync();
                }

                // This is read after any sync, so the type and plan come from the update row
                // sync() may have just written, or else from the one stored earlier.
                UpdateDM updateDM = new UpdateDM(MainActivity.this);
                updateDM.open();
                HashMap<String, String> appConfig = updateDM.getApplicationType();
                updateDM.close();
                AppService.setApplicationType(appConfig.get("type"));
                AppService.setApplicationPlan(appConfig.get("plan"));

                // Posted after the runnable in sync() that shows the dialog, so the UI thread's
                // queue runs the show first and the dismiss then finds progressDialog set.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // route() starts an activity and finishes this one, so it runs here on the
                        // UI thread.
                        route(language);
                    }
                });
            }
        });
        background.start();
    }

    //---UpdateTable first; when its updateid is new, every other table, then the UpdateTable row
    void sync() {
        ArrayList<JSONObject> update = request("UpdateTable");
        // A failed fetch (null) or an empty UpdateTable ends the sync without touching any table;
        // only the first UpdateTable row is used.
        if (update == null || update.size() == 0) {
            return;
        }
        JSONObject u = update.get(0);

        UpdateDM updateDM = new UpdateDM(this);
        updateDM.open();
        String storedId = updateDM.getUpdateId();
        updateDM.close();
        // Equal ids mean nothing has changed since the last stored update, so no table is fetched.
        // For example, stored "12" and remote "12" returns here, while remote "13" goes on.
        if (col(u, "updateid").equals(storedId)) {
            return;
        }

        // The dialog text comes from the Languages table as stored before this sync; when the
        // chosen code is not among the stored codes, AppService.updating keeps its current value.
        LanguagesDM lm = new LanguagesDM(this);
        lm.open();
        if (lm.getLanguageCodes().contains(AppService.getLanguageSelection())) {
            AppService.updating = lm.getUpdateTitle(AppService.getLanguageSelection());
        }
        lm.close();
        // The dialog appears only once an update is known, and it cannot be cancelled because the
        // last argument is false.
        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog = ProgressDialog.show(MainActivity.this, null, AppService.updating, true, false);
            }
        });

        //---all or nothing: a failed or refused request leaves the stored data as it is
        HashMap<String, ArrayList<JSONObject>> responses = new HashMap<String, ArrayList<JSONObject>>();
        for (String table : TABLES) {
            ArrayList<JSONObject> rows = request(table);
            // One null table stops the sync before anything is written, so the stored updateid
            // also stays unchanged and the next launch fetches again; onCreate's final runnable
            // still dismisses the dialog.
            if (rows == null) {
                return;
            }
            responses.put(table, rows);
        }
        // Tables are stored in TABLES order. An empty list is still stored, so for tables that
        // delete, every local row is removed.
        for (String table : TABLES) {
            store(table, responses.get(table));
        }

        // The same UpdateDM is reopened after being closed. The new updateid is written last, only
        // after every table is stored; the task is 0 when the stored id is "0" and 1 otherwise.
        updateDM.open();
        updateDM.manageEntry(storedId.equals("0") ? 0 : 1, col(u, "updateid"), col(u, "applicationtype"),
                col(u, "applicationplan"), col(u, "languages"));
        updateDM.close();
    }

    //---the rows of one table ({"0":{...},"1":{...}}), null when the request fails or is refused
    ArrayList<JSONObject> request(String table) {
        try {
            // The permission string from resources is sent URL-encoded as the only parameter.
            String paramsForURL = "give_permission=" + URLEncoder.encode(getString(R.string.give_permission), "UTF-8");
            // The address is the app domain, app_domain_prsr, the table name, a slash and
            // app_domain_ext, joined with no other separator.
            String url = AppService.getAppDomain() + getString(R.string.app_domain_prsr) + table + "/" + getString(R.string.app_domain_ext);
            String response = JSONRetriever.main(url, paramsForURL);
            if (response != null) {
                JSONObject jsonobject = new JSONObject(response);
                ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
                // Keys are read as "0", "1", … up to length()-1, so rows come back in key order. A
                // missing key or a non-object value throws JSONException, and the whole table
                // yields null. For example, {"0":{…},"2":{…}} has length 2 but no key "1", so the
                // result is null; {} gives an empty list.
                for (int i = 0; i < jsonobject.length(); i++) {
                    rows.add(jsonobject.getJSONObject(String.valueOf(i)));
                }
                return rows;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //---a column of a row, "" when absent or null
    static String col(JSONObject r, String name) {
        // isNull covers both a missing key and JSON null. Other values come back as their string
        // form, so {"priority":3} gives "3" and {"priority":null} gives "".
        return r.isNull(name) ? "" : r.optString(name);
    }

    //---rows whose key is in ids are updated, others inserted; returns the local ids the rows no longer hold
    static ArrayList<String> syncRows(ArrayList<JSONObject> rows, ArrayList<String> ids, String key, Row row) {
        // gone starts as a copy of the local ids and drops each id seen in rows, so the caller's
        // ids list is never modified.
        ArrayList<String> gone = new ArrayList<String>(ids);
        for (JSONObject r : rows) {
            // A row without the key gives "", which counts as an update only if "" is among ids.
            String id = col(r, key);
            // ids does not change inside the loop, so two rows with the same new key are both
            // written with task 0. For example, with ids [3,5,7] and rows keyed 5 and 9, the calls
            // are write(1,row5) and write(0,row9), and [3,7] is returned.
            row.write(ids.contains(id) ? 1 : 0, r);
            // remove(Object) drops a single occurrence, so an id listed twice in ids stays once in
            // gone.
            gone.remove(id);
        }
        return gone;
    }

    //---one table's rows through its DM (columns by their DBAdapter names)
    void store(String table, ArrayList<JSONObject> rows) {
        // Each case opens its DM, writes the rows, deletes the ids returned by syncRows where the
        // DM has deleteEntry, and closes the DM; a table name without a case stores nothing.
        switch (table) {
            case "Settings": {
                // Declared final because the anonymous Row captures it; the same holds for every
                // case that uses a Row.
                final SettingsDM dm = new SettingsDM(this);
                dm.open();
                // The returned ids are ignored, so settings rows that are missing from the
                // response stay stored.
                syncRows(rows, dm.getSettingsIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "recordemail"), col(r, "disqusshortname"),
                                col(r, "applicationname"), col(r, "mainrsslink"), col(r, "homeicon"), col(r, "languagesicon"), col(r, "browseicon"),
                                col(r, "enablecomments"), col(r, "enabledatetime"), col(r, "enablevideosearch"), col(r, "enableradio"),
                                col(r, "enablemetadata"), col(r, "enablecoverart"), col(r, "enableshare"), col(r, "enablecharts"),
                                col(r, "enableprogram"), col(r, "enablerss"));
                    }
                }); // SettingsDM has no deleteEntry
                dm.close();
                break;
            }
            case "ThemeStyle": {
                final ThemeStyleDM dm = new ThemeStyleDM(this);
                dm.open();
                // The for-each runs syncRows to its end before the first deleteEntry, so all
                // inserts and updates happen before any deletion.
                for (String id : syncRows(rows, dm.getGlobalColorsId(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "menutitle"), col(r, "menubackground"),
                                col(r, "headertitle"), col(r, "headerbackground"), col(r, "listtitle"), col(r, "listbackground"),
                                col(r, "interstitialbackground"), col(r, "bannerbackground"), col(r, "mainbackground"), col(r, "maintitle"),
                                col(r, "maintheme"), col(r, "menubackgroundimage"), col(r, "logobackground"), col(r, "backgroundimage"),
                                col(r, "blurredbackground"), col(r, "logo"), col(r, "mobileplayertheme"), col(r, "itemtitle"),
                                col(r, "mobileplayerbackground"), col(r, "itembackground"), col(r, "menutheme"), col(r, "mobileheadertheme"),
                                col(r, "mobileitemtheme"), col(r, "mobilelisttheme"), col(r, "itembackgroundstrict"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "AdministratorArea": {
                final AdministratorAreaDM dm = new AdministratorAreaDM(this);
                dm.open();
                // These rows hold activeapp, activeappdescription and activeappadmob, which
                // route() reads afterwards through getInterstitial().
                for (String id : syncRows(rows, dm.getMobileExtraInfoId(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "banner"), col(r, "interstitial"),
                                col(r, "pushapplicationid"), col(r, "pushrestapikey"), col(r, "metaalbumlink"), col(r, "programtimezone"),
                                col(r, "developedbylink"), col(r, "developedbyimage"), col(r, "developedbytext"), col(r, "weatherapikey"),
                                col(r, "enablebanner"), col(r, "enableinterstitial"), col(r, "enablepushplatform"), col(r, "activeapp"),
                                col(r, "activeappdescription"), col(r, "activeappadmob"), col(r, "apikeylastfm"), col(r, "privacypolicytext"),
                                col(r, "privacypolicylink"), col(r, "privacypolicyicon"), col(r, "rssdescription"), col(r, "enablerecentlyplayed"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "AboutUs": {
                final AboutUsDM dm = new AboutUsDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getAboutUsId(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        // This response names its language column languagecode, unlike the
                        // language_code used by most other tables.
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "languagecode"), col(r, "phone"),
                                col(r, "email"), col(r, "urls"), col(r, "location"), col(r, "location_name"), col(r, "image"),
                                col(r, "photogallery"), col(r, "videogallery"), col(r, "locationraw"), col(r, "title"),
                                col(r, "shortdescription"), col(r, "description"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "Urls": {
                final URLsDM dm = new URLsDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getURLsIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "language_code"), col(r, "title"),
                                col(r, "link"), col(r, "openinapp"), col(r, "icon"), col(r, "priority"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "Banners": {
                final BannersDM dm = new BannersDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getBannersIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "catid"), col(r, "clickurl"),
                                col(r, "imagelink"), col(r, "publishup"), col(r, "publishdown"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "Stations": {
                final StationsDM dm = new StationsDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getStationIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "name"), col(r, "moto"),
                                col(r, "streamingtitle"), col(r, "streaminglink"), col(r, "codec"), col(r, "streamingtitle2nd"),
                                col(r, "streaminglink2nd"), col(r, "codec2nd"), col(r, "logo"), col(r, "priority"), col(r, "mainrsslink"),
                                col(r, "photogallery"), col(r, "categoryfiltering"), col(r, "socialnetworks"), col(r, "enablerating"),
                                col(r, "enablerss"), col(r, "language_code"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "Program": {
                final ProgramDM dm = new ProgramDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getProgramIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "title"), col(r, "shortdescription"),
                                col(r, "description"), col(r, "timestart"), col(r, "timeend"), col(r, "day"), col(r, "image"),
                                col(r, "station"), col(r, "language_code"), col(r, "priority"), col(r, "urls"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "Producers": {
                final ProducersDM dm = new ProducersDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getProducerIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "title"), col(r, "shortdescription"),
                                col(r, "description"), col(r, "image"), col(r, "station"), col(r, "priority"), col(r, "language_code"),
                                col(r, "urls"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "GeneralViews": {
                final GeneralViewsDM dm = new GeneralViewsDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getGeneralViewsIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "title"), col(r, "shortdescription"),
                                col(r, "description"), col(r, "image"), col(r, "form"), col(r, "events"), col(r, "eventstart"),
                                col(r, "eventend"), col(r, "phone"), col(r, "email"), col(r, "location"), col(r, "location_name"),
                                col(r, "rawlocation"), col(r, "photogallery"), col(r, "videogallery"), col(r, "priority"),
                                col(r, "language_code"), col(r, "category_id"), col(r, "formtitle"), col(r, "path"), col(r, "related"),
                                col(r, "urls"), col(r, "sliderurl"), col(r, "authors"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "GVCategories": {
                final GVCategoriesDM dm = new GVCategoriesDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getGVCategoriesIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "parent"), col(r, "ordering"),
                                col(r, "language_code"), col(r, "name"), col(r, "image"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "Charts": {
                final ChartsDM dm = new ChartsDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getChartsIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "priority"), col(r, "artist"),
                                col(r, "song"), col(r, "videolink"), col(r, "stations"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "StationsCategories": {
                final StationsCategoriesDM dm = new StationsCategoriesDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getStationsCategoriesIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "parent"), col(r, "ordering"),
                                col(r, "language_code"), col(r, "name"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "Languages": {
                final LanguagesDM dm = new LanguagesDM(this);
                dm.open();
                // The returned ids are not used, so language rows that are missing from the
                // response stay stored.
                syncRows(rows, dm.getLanguagesIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "language_code"), col(r, "languagetitle"),
                                col(r, "home"), col(r, "browse"), col(r, "news"), col(r, "messages"), col(r, "player"), col(r, "charts"),
                                col(r, "toprated"), col(r, "program"), col(r, "producers"), col(r, "photogallery"), col(r, "nowonair"),
                                col(r, "updating"), col(r, "nointernet"), col(r, "noitems"), col(r, "gpsdisabled"), col(r, "nogps"),
                                col(r, "novote"), col(r, "byrate"), col(r, "byvotes"), col(r, "sharinginfo"), col(r, "setbtn"),
                                col(r, "futuredate"), col(r, "wakeupnotification"), col(r, "sleeptimer"), col(r, "reply"),
                                col(r, "leaveacomment"), col(r, "commentsinfo"), col(r, "name"), col(r, "email"), col(r, "submit"),
                                col(r, "recordinfo"), col(r, "rec"), col(r, "play"), col(r, "maxtemp"), col(r, "mintemp"),
                                col(r, "humidity"), col(r, "windspeed"), col(r, "languages"), col(r, "authors"), col(r, "related"));
                    }
                }); // LanguagesDM has no deleteEntry
                dm.close();
                break;
            }
            case "Universal": {
                final UniversalDM dm = new UniversalDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getUniversalIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "urlopeninapp"), col(r, "location"),
                                col(r, "phone"), col(r, "email"), col(r, "urlicon"), col(r, "urltitle"), col(r, "urllink"),
                                col(r, "enableurls"), col(r, "enableimagetitles"), col(r, "related"), col(r, "horizontal_urls"),
                                col(r, "vertical_urls"), col(r, "language_code"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "Galleries": {
                final GalleriesDM dm = new GalleriesDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getGalleriesIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "title"), col(r, "content"),
                                col(r, "type"), col(r, "language_code"), col(r, "categoryid"), col(r, "priority"), col(r, "image"),
                                col(r, "shortdescription"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "GalleriesCategories": {
                final GalleriesCategoriesDM dm = new GalleriesCategoriesDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getGalleryCategoriesIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "parent"), col(r, "ordering"),
                                col(r, "language_code"), col(r, "name"), col(r, "image"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "Authors": {
                final AuthorsDM dm = new AuthorsDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getAuthorsIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "languagecode"), col(r, "title"),
                                col(r, "shortdescription"), col(r, "image"), col(r, "urls"), col(r, "categoryid"), col(r, "priority"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "AuthorsCategories": {
                // The table is replaced wholesale: every stored category is removed and each row
                // is then created, so no id lookup and no modifiedat is involved. rows is never
                // null here, because sync() stores only after every fetch has succeeded.
                AuthorsCategoriesDM dm = new AuthorsCategoriesDM(this);
                dm.open();
                dm.deleteFrom();
                for (JSONObject r : rows) {
                    dm.createEntry(col(r, "onlineid"), col(r, "name"), col(r, "parent"), col(r, "ordering"), col(r, "language_code"),
                            col(r, "image"));
                }
                dm.close();
                break;
            }
            case "Pricelist": {
                final PricelistDM dm = new PricelistDM(this);
                dm.open();
                for (String id : syncRows(rows, dm.getPricelistIds(), "onlineid", new Row() {
                    public void write(int task, JSONObject r) {
                        // Like Authors and AboutUs, this response uses languagecode for the
                        // language column.
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "languagecode"), col(r, "title"),
                                col(r, "subtitle"), col(r, "price"), col(r, "image"), col(r, "categoryid"), col(r, "priority"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
            case "PricelistCategories": {
                PricelistCategoriesDM dm = new PricelistCategoriesDM(this);
                dm.open();
                // Same full replacement as AuthorsCategories: clear the table first, then create
                // one entry per row.
                dm.deleteFrom();
                for (JSONObject r : rows) {
                    dm.createEntry(col(r, "onlineid"), col(r, "name"), col(r, "parent"), col(r, "ordering"), col(r, "language_code"),
                            col(r, "image"));
                }
                dm.close();
                break;
            }
            case "Menu": {
                final MenuDM dm = new MenuDM(this);
                dm.open();
                // MenuDM keys its rows by item_id
                for (String id : syncRows(rows, dm.getMenuIds(), "item_id", new Row() {
                    public void write(int task, JSONObject r) {
                        dm.manageEntry(task, col(r, "onlineid"), col(r, "modifiedat"), col(r, "language_code"), col(r, "item_id"),
                                col(r, "title"), col(r, "parent_id"), col(r, "level"), col(r, "icon"), col(r, "zoo_application_id"),
                                col(r, "zoo_category_id"), col(r, "zoo_item_id"), col(r, "layoutview"), col(r, "enabledatetime"),
                                col(r, "ordering"), col(r, "link"), col(r, "rsslink"));
                    }
                })) dm.deleteEntry(id);
                dm.close();
                break;
            }
        }
    }

    //---out of service, first language choice, or the splash screen
    void route(String language) {
        Intent intent;

        // Reads the out-of-service fields from the administrator row; when there is no cursor or
        // it has no rows, they stay empty and the app is treated as active.
        AdministratorAreaDM adminDM = new AdministratorAreaDM(this);
        adminDM.open();
        Cursor C = adminDM.getInterstitial();
        String activeapp = "", title = "", admob = "";
        if (C != null) {
            if (C.getCount() > 0) {
                activeapp = C.getString(C.getColumnIndex("activeapp"));
                title = C.getString(C.getColumnIndex("activeappdescription"));
                admob = C.getString(C.getColumnIndex("activeappadmob"));
            }
            C.close();
        }
        adminDM.close();

        LanguagesDM lm = new LanguagesDM(this);
        lm.open();
        ArrayList<HashMap<String, String>> languages = lm.getLanguages();
        lm.close();
        // With no saved choice and exactly one language, that language is selected without asking.
        // For example, language "" with one entry sets its code and opens the splash screen, while
        // language "" with three entries opens LanguagesActivity.
        if (language.length() == 0 && languages.size() == 1) {
            AppService.setLanguageSelection(languages.get(0).get("code"));
        }

        // Checked first, so an inactive app shows the out-of-service screen even when a language
        // still has to be chosen; comparing against the literal also handles a null activeapp.
        if ("no".equals(activeapp)) {
            intent = new Intent(MainActivity.this, OutOfServiceActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("admob", admob);
        } else if (languages.size() > 1 && language.length() == 0) {
            intent = new Intent(MainActivity.this, LanguagesActivity.class);
            intent.putExtra("languages", languages);
        } else {
            BannersDM bannersDM = new BannersDM(this);
            bannersDM.open();
            // The start-up banner's image link, click URL and id are passed to the splash screen.
            HashMap<String, String> startUp = bannersDM.getStartUp();
            bannersDM.close();

            intent = new Intent(MainActivity.this, SplashScreenActivity.class);
            intent.putExtra("imagelink", startUp.get("imagelink"));
            intent.putExtra("clickurl", startUp.get("clickurl"));
            intent.putExtra("id", startUp.get("id"));
        }
        // Every destination receives the same three notification extras.
        intent.putExtra("fcm_id", fcm_id);
        intent.putExtra("fcm_application_id", fcm_application_id);
        intent.putExtra("fcm_click_action", fcm_click_action);
        startActivity(intent);
        // finish() removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
