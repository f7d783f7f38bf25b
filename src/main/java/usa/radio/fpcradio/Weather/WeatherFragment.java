/*
 * Shows a seven-day weather forecast for a configured location and for the device's current
 * position. onCreateView styles the unit buttons, then either asks for coarse location permission
 * or calls getLocations at once; the permission callback resumes the same path. getLocations
 * builds one OpenWeatherMap daily-forecast URL per usable coordinate pair. getWeathersData fetches
 * and parses those URLs on a background thread and refreshes a city spinner and forecast list on
 * the UI thread after each one. The unit buttons store the chosen unit and replace this fragment
 * with a fresh instance, so the whole path runs again; the static fields weatherList, wheel and
 * units are shared by all instances.
 */
package usa.radio.fpcradio.Weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import usa.radio.fpcradio.App;
import usa.radio.fpcradio.AppService;
import usa.radio.fpcradio.MenuActivity;
import usa.radio.fpcradio.R;
import usa.radio.fpcradio.widgets.GPSTracker;
import usa.radio.fpcradio.widgets.InternetAvailability;
import usa.radio.fpcradio.widgets.JSONRetriever;

//Weather fragment
public class WeatherFragment extends Fragment {

    /**
     * Copied from AppService.weatherapikey in onCreateView before getLocations can run, so every
     * URL built there carries it.
     */
    String appid;
    View view;
    Button celcius,fahrenheit;
    Spinner spinner;
    GPSTracker gps;
    /**
     * Reassigned for each location on the background thread; each finished list is also stored in
     * weatherData, so replacing it does not lose earlier cities.
     */
    static ArrayList<HashMap<String, String>> weatherList;
    /**
     * Set in onCreateView and read later from the UI-thread refresh, which hides it after each
     * location is processed.
     */
    static ProgressWheel wheel;
    /**
     * Private preferences file that keeps the last usable GPS position under the key
     * "weatherposition".
     */
    public static final String PREFS_NAME = "prefs3ds";

    static String TAG = "App";
    /**
     * Filled in by getLocations before the thread starts, with "metric" as the fallback when
     * empty; parsing reads it for the unit labels and the UI reads it to pick the disabled button.
     */
    static String units;

    private static final String RESPONSENAME = "name";
    private String nameParam;

    /**
     * Puts the name in the arguments bundle so it survives fragment recreation; onCreate reads it
     * back into nameParam.
     */
    public static WeatherFragment newInstance(String name) {
        WeatherFragment fragment = new WeatherFragment();
        Bundle args = new Bundle();
        args.putString(RESPONSENAME, name);
        fragment.setArguments(args);
        return fragment;
    }
    public WeatherFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            nameParam = getArguments().getString(RESPONSENAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_weather, container, false);
        // nameParam stays null when the fragment was created without arguments.
        MenuActivity.setTitleToolBar(AppService.applicationname,nameParam);
        MenuActivity.showFavoriteIcon(false);

        //Set the main layouts colors
        wheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);

        celcius = (Button) view.findViewById(R.id.celcius);
        fahrenheit = (Button) view.findViewById(R.id.fahrenheit);

        // Celsius starts with inverted colours to look selected; the refresh after loading applies
        // colours again from the real units value.
        celcius.setTypeface(App.font_light);
        celcius.setTextSize(20);
        celcius.setTextColor(Color.parseColor(AppService.mainbackground));
        celcius.setBackgroundColor(Color.parseColor(AppService.maintitle));

        fahrenheit.setTypeface(App.font_light);
        fahrenheit.setTextSize(20);
        fahrenheit.setBackgroundColor(Color.parseColor(AppService.mainbackground));
        fahrenheit.setTextColor(Color.parseColor(AppService.maintitle));

        spinner = (Spinner) view.findViewById(R.id.spinner);

        appid = AppService.weatherapikey;

        //Get the location of the device to bring the weather data
        if (ActivityCompat.checkSelfPermission(App.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0; the answer arrives in onRequestPermissionsResult, and if it is
            // denied no forecast is loaded at all.
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }else{
            getLocations();
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because only one permission is requested; an empty
        // array, as for an interrupted request, loads nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLocations();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //Get the locations using GPS
    private void getLocations() {
        // Holds at most two URLs, the configured location first and the GPS one second, so when
        // both parse the configured city gets spinner index 0.
        ArrayList<String> locations = new ArrayList<>();
        //add the first location from a list, if defined
        String locationRaw = AppService.locationraw;
        if (locationRaw != null && locationRaw.length() > 0) {
            // Expects "lat,lng"; for example "40.7,-74.0" gives lat 40.7 and lng -74.0, while a
            // value with no comma is skipped. A non-numeric part throws NumberFormatException,
            // which is not caught here.
            String[] coordinates = locationRaw.split(",");
            if(coordinates.length>1){
                Double lat = Double.parseDouble(coordinates[0]);
                Double lng = Double.parseDouble(coordinates[1]);
                units = AppService.getWeatherUnits();
                if(units == null || units.length() < 1){
                    units = "metric";
                }
                // cnt=7 asks for seven daily entries, and the units value goes into the query, so
                // the server returns values already in the chosen system.
                locations.add("http://api.openweathermap.org/data/2.5/forecast/daily?" + "lat=" + lat + "&lon=" + lng + "&cnt=7&units=" + units + "&mode=json&APPID=" + appid);
            }
        }
        //add the current GPS location
        gps = new GPSTracker(getActivity());
        // check if GPS enabled
        if (gps.canGetLocation()) {
            Double lat = gps.getLatitude();
            Double lng = gps.getLongitude();
            SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // A latitude of exactly 0 counts as no fix, and the last stored "lat&lng" is used
            // instead; the default "0.0&0.0" gives zeros, which the next check skips.
            if(lat == 0){
                String last = settings.getString("weatherposition", "0.0&0.0");
                String[] lastCoordinates = last.split("&");
                lat = Double.parseDouble(lastCoordinates[0]);
                lng = Double.parseDouble(lastCoordinates[1]);
            }
            // A zero in either coordinate skips the GPS URL; otherwise the position is saved so a
            // later run without a fix can reuse it.
            if(lat != 0 && lng != 0) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("weatherposition", lat + "&" + lng);
                editor.apply();
                units = AppService.getWeatherUnits();
                if(units == null || units.length() < 1){
                    units = "metric";
                }
                locations.add("http://api.openweathermap.org/data/2.5/forecast/daily?" + "lat=" + lat + "&lon=" + lng + "&cnt=7&units=" + units + "&mode=json&APPID=" + appid);
            }
        } else {
            // can't get location GPS settings are not enabled. Ask user to enable GPS/network setting
            gps.showSettingsAlert();
        }
        // With neither source usable nothing is fetched and the wheel never spins.
        if(locations.size() > 0) {
            getWeathersData(locations);
        }
    }

    //Get the Weather data
    private void getWeathersData(final ArrayList<String>locationsArr) {
        // Both collections are captured by the worker and by every posted UI runnable; the worker
        // adds entries while earlier posted runnables may still be reading them.
        final List<String> citiesList = new ArrayList<>();
        final HashMap<String, ArrayList<HashMap<String, String>>> weatherData = new HashMap<>();
        if(InternetAvailability.isNetworkAvailable()) {
            // Stopped and hidden inside the UI refresh that follows each location.
            wheel.spin();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int l = 0; l < locationsArr.size(); l++) {
                        //Get the feed's content
                        final String response = JSONRetriever.mainGet(locationsArr.get(l));
                        try {
                            // A null response skips parsing, but the finally block still runs, so
                            // the UI refresh and the wheel hiding happen for failed fetches too.
                            if (response == null) {
                                continue;
                            }
                            JSONObject jsonObj = new JSONObject(response);
                            JSONObject cityJson = jsonObj.getJSONObject("city");
                            // Builds the spinner label; for example name "Paris" and country "FR"
                            // give "Paris (FR)".
                            String city = cityJson.getString("name") + " (" + cityJson.getString("country") + ")";
                            JSONArray days = jsonObj.getJSONArray("list");
                            weatherList = new ArrayList<HashMap<String, String>>();
                            for (int i = 0, count = days.length(); i < count; i++) {
                                JSONObject dayJson = days.getJSONObject(i);
                                // A missing temp, weather or other key throws JSONException, and
                                // that whole location is dropped, not just the one day.
                                String day = dayJson.getJSONObject("temp").getString("day");
                                String max = dayJson.getJSONObject("temp").getString("max");
                                String min = dayJson.getJSONObject("temp").getString("min");
                                String time = dayJson.getString("dt");

                                JSONArray weather = dayJson.getJSONArray("weather");
                                // Only the first weather entry of each day supplies the icon and
                                // the description.
                                String icon = weather.getJSONObject(0).getString("icon");
                                String description = weather.getJSONObject(0).getString("description");
                                String humidity = dayJson.getString("humidity");
                                String wind = dayJson.getString("speed");

                                // Defaults to the R.string.f label and mph; only the exact value
                                // "metric" switches to R.string.c and mps, so "imperial" or any
                                // other value keeps the defaults.
                                String degree = App.getContext().getResources().getString(R.string.f);
                                String windunit = " mph";
                                if (units != null && units.equals("metric")) {
                                    degree = App.getContext().getResources().getString(R.string.c);
                                    windunit = " mps";
                                }
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("icon", icon);
                                map.put("dt", time);
                                map.put("max", max);
                                map.put("min", min);
                                // Joins the day temperature, the unit label, a newline and the
                                // description; day "21.5" with "light rain" gives "21.5", the unit
                                // label, then "light rain" on a second line.
                                map.put("degree", day + degree + "\n" + description);
                                map.put("humidity", humidity + "%");
                                map.put("speed", wind + windunit);

                                weatherList.add(map);
                            }
                            //Keyed by the city's index: a location that failed has neither
                            weatherData.put(String.valueOf(citiesList.size()), weatherList);
                            citiesList.add(city);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Refresh the UI after every location, whether parsing succeeded or not
                            if (getActivity() != null) {
                                // Views may only be touched on the main thread; if the fragment is
                                // already detached, getActivity is null and the refresh is
                                // skipped.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        ListView listview = (ListView) view.findViewById(R.id.listView);
                                        // Below Lollipop the row selector is set to transparent.
                                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                                            listview.setSelector(App.getContext().getResources().getDrawable(android.R.color.transparent));
                                        }
                                        // Key "0" exists once any location has parsed, so the
                                        // spinner is built only then; it is rebuilt on each later
                                        // refresh, which is how a second city appears after its
                                        // fetch finishes.
                                        if (weatherData.get("0") != null) {
                                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, citiesList);
                                            spinner.setAdapter(adapter);
                                            // Restores the saved spinner position, capped at the
                                            // last index; a saved 1 with only one city gives 0.
                                            spinner.setSelection(Math.min(AppService.getWeatherPosition(), citiesList.size() - 1));
                                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                                    // The chosen index is saved, and the list is rebuilt
                                                    // from weatherData using the same index as the key.
                                                    AppService.setWeatherPosition(pos);
                                                    WeatherAdapter adapter = new WeatherAdapter(getActivity(), R.layout.weather_row, weatherData.get(String.valueOf(pos)));
                                                    listview.setAdapter(adapter);
                                                }
                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {
                                                }
                                            });

                                            // The disabled button marks the active unit, and its
                                            // colours are inverted to show it as selected.
                                            if (units != null && units.equals("metric")) {
                                                celcius.setEnabled(false);
                                                fahrenheit.setEnabled(true);
                                                fahrenheit.setBackgroundColor(Color.parseColor(AppService.mainbackground));
                                                fahrenheit.setTextColor(Color.parseColor(AppService.maintitle));
                                                celcius.setTextColor(Color.parseColor(AppService.mainbackground));
                                                celcius.setBackgroundColor(Color.parseColor(AppService.maintitle));
                                            } else {
                                                celcius.setEnabled(true);
                                                fahrenheit.setEnabled(false);
                                                celcius.setBackgroundColor(Color.parseColor(AppService.mainbackground));
                                                celcius.setTextColor(Color.parseColor(AppService.maintitle));
                                                fahrenheit.setTextColor(Color.parseColor(AppService.mainbackground));
                                                fahrenheit.setBackgroundColor(Color.parseColor(AppService.maintitle));
                                            }

                                            celcius.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    // Stores the unit and swaps in a new instance on the
                                                    // back stack, so the permission check and the fetch
                                                    // run again with the new units query.
                                                    AppService.setWeatherUnits("metric");
                                                    Fragment newFragment = WeatherFragment.newInstance(nameParam);
                                                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, newFragment).addToBackStack(null).commit();
                                                }
                                            });

                                            fahrenheit.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    AppService.setWeatherUnits("imperial");
                                                    Fragment newFragment = WeatherFragment.newInstance(nameParam);
                                                    MenuActivity.fm.beginTransaction().replace(R.id.content_frame, newFragment).addToBackStack(null).commit();
                                                }
                                            });
                                        }
                                        // Hidden after every location, including failed ones, so
                                        // it disappears after the first location even if a second
                                        // is still loading.
                                        if (wheel != null) {
                                            wheel.setProgress(1);
                                            wheel.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
            // Without a network, a crouton is shown instead and nothing is fetched.
            thread.start();
        } else MenuActivity.setCrouton(AppService.nointernet, "error");
    }

    @Override
    public void onDestroyView() {
        // gps stays null when getLocations never ran, for example while permission is pending or
        // after it was denied.
        if (gps != null) {
            gps.stopUsingGPS();
        }
        super.onDestroyView();
    }
}
