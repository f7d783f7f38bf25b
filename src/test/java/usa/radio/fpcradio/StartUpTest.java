package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.db.StationsDM;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void firstStartFillsTheDatabaseAndReachesTheMenu() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);

        StationsDM db = new StationsDM(menu);
        db.open();
        ArrayList<HashMap<String, String>> stations = db.getStationsInfo(AppService.getLanguageSelection());
        db.close();
        assertEquals(AppRun.backend.rows("Stations").length(), stations.size());

        ExpandableListView list = menu.findViewById(R.id.nav_view).findViewById(R.id.listView);
        assertTrue(list.getExpandableListAdapter().getGroupCount() > 3);
        assertEquals("Radio", AppService.getApplicationType());
    }
}
