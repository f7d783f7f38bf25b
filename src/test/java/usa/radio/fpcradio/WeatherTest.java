/*
 * Robolectric tests of the weather screen opened from MenuActivity, with location permissions
 * granted and a shadow LocationManager that feeds fixes and switches providers. Each test resets
 * the stored weather units and selected place, then opens the screen through
 * RecentlyPlayedTest.open. It then calls forecasts to wait until the spinner holds the expected
 * number of places and the day list has an adapter. Row text is read from views the adapter
 * builds, so the checks cover the formatted temperature, sky and wind. The places and day values
 * come from the backend data that AppRun.backend exposes, which one test edits directly.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.Callable;

import usa.radio.fpcradio.Alarm.AlarmFragment;
import usa.radio.fpcradio.Weather.WeatherFragment;
import usa.radio.fpcradio.widgets.GPSTracker;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    MenuActivity menu;
    ShadowLocationManager gps;

    /**
     * Runs before each test. The weather units and selected place are static AppService values, so
     * they are reset here; otherwise a unit or selection set by one test would carry into the
     * next.
     */
    @Before
    public void startWithLocationPermission() throws Exception {
        AppService.setWeatherUnits(null);
        AppService.setWeatherPosition(0);
        menu = AppRun.start(MenuActivity.class);
        // Granted after the activity starts but before any test opens the weather screen; the
        // permission test denies them again before opening it.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Through this shadow, tests inject fixes, turn providers off and inspect the registered
        // location listeners.
        gps = shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Pushes a GPS fix through the shadow. Tests call it before opening the screen, and the Athens
     * coordinates they use give the second spinner entry.
     */
    void deviceAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        gps.simulateLocation(fix);
    }

    /** The weather screen once its forecasts for the given number of places have arrived. */
    Fragment forecasts(final Fragment weather, final int places) throws Exception {
        final Spinner cities = weather.getView().findViewById(R.id.spinner);
        final ListView days = weather.getView().findViewById(R.id.listView);
        // Both conditions are needed because a list adapter alone does not show that every place
        // has arrived. So for places = 2 the wait also requires the second spinner entry.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return days.getAdapter() != null && cities.getCount() == places;
            }
        });
        return weather;
    }

    static String day(Fragment weather, int position, int id) {
        ListView days = weather.getView().findViewById(R.id.listView);
        // Builds the row for position with no view to recycle and returns the text of its child
        // view id, for example R.id.degree.
        return RecentlyPlayedTest.text(days.getAdapter().getView(position, null, days), id);
    }

    @Test
    public void sevenDaysForTheStationAndForTheDevice() throws Exception {
        deviceAt(37.98, 23.72);
        Fragment weather = forecasts(RecentlyPlayedTest.open(menu, "weather", WeatherFragment.class), 2);
        Spinner cities = weather.getView().findViewById(R.id.spinner);
        ListView days = weather.getView().findViewById(R.id.listView);

        // Index 0 is the place that also loads with no fix, as the GPS-off test shows; index 1
        // comes from the device fix.
        assertEquals("London (GB)", cities.getItemAtPosition(0));
        assertEquals("Athens (GR)", cities.getItemAtPosition(1));
        assertEquals(7, days.getAdapter().getCount());
        assertEquals("19.5°C\nclear sky", day(weather, 0, R.id.degree));
        // In metric units the wind is 4.1 in metres per second, the backend's stored value with no
        // conversion.
        assertTrue(day(weather, 0, R.id.speed).endsWith("4.1 mps"));

        cities.setSelection(1);
        // The row is read only after AppService records position 1; before that it could still
        // show London's 19.5°C.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppService.getWeatherPosition() == 1;
            }
        });
        assertTrue(day(weather, 0, R.id.degree).startsWith("29.5°C"));
    }

    @Test
    public void fahrenheitShowsTheForecastInImperialUnits() throws Exception {
        Fragment weather = forecasts(RecentlyPlayedTest.open(menu, "weather", WeatherFragment.class), 1);
        // While Celsius is the current unit its button is disabled. The Fahrenheit click swaps the
        // enabled states, which the end of the test checks.
        assertFalse(weather.getView().findViewById(R.id.celcius).isEnabled());
        weather.getView().findViewById(R.id.fahrenheit).performClick();
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The fragment is fetched again from content_frame on each poll, since the one
                // shown after the click may not be the instance held in weather.
                Fragment shown = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return shown.getView() != null && ((ListView) shown.getView().findViewById(R.id.listView)).getAdapter() != null;
            }
        });
        Fragment imperial = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // 67.1°F is the same day converted by the backend: 19.5 × 9 / 5 + 32 = 67.1. The wind
        // becomes 4.1 × 2.23694 ≈ 9.17, hence only the mph suffix is checked.
        assertEquals("67.1°F\nclear sky", day(imperial, 0, R.id.degree));
        assertTrue(day(imperial, 0, R.id.speed).endsWith(" mph"));
        assertTrue(imperial.getView().findViewById(R.id.celcius).isEnabled());
        assertFalse(imperial.getView().findViewById(R.id.fahrenheit).isEnabled());
    }

    @Test
    public void withGpsOffItSaysSoAndShowsTheStationsForecast() throws Exception {
        // Position 1 is stored, but with both providers off only one place loads, so the selection
        // ends on London.
        AppService.setWeatherPosition(1);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Fragment weather = RecentlyPlayedTest.open(menu, "weather", WeatherFragment.class);

        AlertDialog off = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppService.nogps, shadowOf(off).getTitle());
        assertEquals(AppService.gpsdisabled, shadowOf(off).getMessage());
        // The positive button opens the system location settings, seen as the intent AppRun.next
        // returns.
        off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppRun.next(menu).getAction());

        forecasts(weather, 1);
        assertEquals(View.VISIBLE, weather.getView().findViewById(R.id.listView).getVisibility());
        assertEquals("London (GB)", ((Spinner) weather.getView().findViewById(R.id.spinner)).getSelectedItem());
    }

    @Test
    public void withoutAFixTheLastPositionIsUsed() throws Exception {
        // No fix is simulated here; the saved position in lat&lng form under weatherposition is
        // what brings Athens in as the second place.
        menu.getSharedPreferences(WeatherFragment.PREFS_NAME, 0).edit().putString("weatherposition", "37.98&23.72").commit();
        Fragment weather = forecasts(RecentlyPlayedTest.open(menu, "weather", WeatherFragment.class), 2);
        assertEquals("Athens (GR)", ((Spinner) weather.getView().findViewById(R.id.spinner)).getItemAtPosition(1));

        // A location listener is registered while the weather screen is shown, and none remain
        // once the alarm screen replaces it.
        assertFalse(gps.getLocationUpdateListeners().isEmpty());
        RecentlyPlayedTest.open(menu, "alarm", AlarmFragment.class);
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theForecastLoadsOnceTheLocationPermissionIsGranted() throws Exception {
        // Denied before opening, so the fragment has to ask; the request the shadow records is
        // answered by hand below.
        shadowOf(menu.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Fragment weather = RecentlyPlayedTest.open(menu, "weather", WeatherFragment.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertFalse(new GPSTracker(menu).canGetLocation());

        // Grants in the shadow as well as delivering the result, so any later permission check
        // agrees with the result passed to the activity.
        shadowOf(menu.getApplication()).grantPermissions(asked.requestedPermissions);
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        forecasts(weather, 1);
        assertEquals("London (GB)", ((Spinner) weather.getView().findViewById(R.id.spinner)).getSelectedItem());
    }

    @Test
    public void aPlaceWithoutAForecastIsLeftOut() throws Exception {
        // Empties the forecast days of the first weather place in the backend data. The backend
        // then answers 404 for coordinates nearest that place, and the test expects only Athens to
        // remain.
        AppRun.backend.data().getJSONArray("weather").getJSONObject(0).put("days", new JSONArray());
        deviceAt(37.98, 23.72);
        Fragment weather = forecasts(RecentlyPlayedTest.open(menu, "weather", WeatherFragment.class), 1);
        assertEquals("Athens (GR)", ((Spinner) weather.getView().findViewById(R.id.spinner)).getSelectedItem());
        assertTrue(day(weather, 0, R.id.degree).startsWith("29.5°C"));
    }
}
