package usa.radio.fpcradio;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of `mvn -B test`): runs the app in its host, Robolectric, against the backend
 * stand-in the way a phone starts it (launcher, splash, languages) until MenuActivity shows, and prints the drawer's
 * entries and the title of the screen that opened.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // start() calls backend() again, which keeps this same backend because the application has
        // not changed.
        System.out.println("Backend stand-in at " + AppRun.backend().baseUrl());
        MenuActivity menu = AppRun.start(MenuActivity.class);
        ExpandableListView drawer = menu.findViewById(R.id.nav_view).findViewById(R.id.listView);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        System.out.println("Drawer:");
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // The casts assume the drawer's adapter holds GroupItem groups, each with its
            // ChildItem entries.
            System.out.println("  " + ((GroupItem) adapter.getGroup(g)).groupTitle);
            for (ChildItem child : ((GroupItem) adapter.getGroup(g)).items) {
                System.out.println("    " + child.childTitle);
            }
        }
        // The toolbar's title and subtitle name the screen that opened.
        System.out.println("Screen: " + ((TextView) menu.findViewById(R.id.toolbar_title)).getText()
                + " / " + ((TextView) menu.findViewById(R.id.toolbar_subtitle)).getText());
    }
}
