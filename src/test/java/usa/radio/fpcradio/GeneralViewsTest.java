/*
 * Covers the general views on MenuActivity: category lists, item lists, an events calendar, a map,
 * and the item screen. Helpers read row titles from ListViews, click list items and then return
 * the shown fragment, and pull the GeneralViewsItem out of an intent that opens
 * GeneralViewsItemActivity. For the calendar, cell scrolls to a day and finds its cell by a
 * depth-first search of the views. highlighted then checks the cell's drawable state. Dates are
 * relative to today, counted with inDays, and compared as dd-MM-yyyy strings via DAY.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usa.radio.fpcradio.AboutTest.open;
import static usa.radio.fpcradio.AboutTest.shown;
import static usa.radio.fpcradio.AboutTest.title;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import usa.radio.fpcradio.GeneralViews.GViewsCalendarFragment;
import usa.radio.fpcradio.GeneralViews.GViewsListFragment;
import usa.radio.fpcradio.GeneralViews.GViewsMapFragment;
import usa.radio.fpcradio.GeneralViews.GeneralViewsFragment;
import usa.radio.fpcradio.GeneralViews.GeneralViewsItem;
import usa.radio.fpcradio.GeneralViews.GeneralViewsItemActivity;
import usa.radio.fpcradio.widgets.ExpandableHeightGridView;

@RunWith(RobolectricTestRunner.class)
public class GeneralViewsTest {

    /**
     * One format serves both for matching calendar cells and for checking the "selected_date"
     * extra, so the two must agree.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    static String rowTitle(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so rows that were never drawn can
        // still be read.
        View row = list.getAdapter().getView(position, null, list);
        // Row layouts differ: the row's text comes from whichever of R.id.title or R.id.item_text
        // it contains.
        TextView title = row.findViewById(R.id.title) != null ? row.findViewById(R.id.title) : row.findViewById(R.id.item_text);
        return title.getText().toString();
    }

    static Fragment clickItem(MenuActivity menu, Fragment fragment, int position) throws Exception {
        ListView list = fragment.getView().findViewById(R.id.listView);
        // Position and id are both passed as the position. shown then returns whatever fragment
        // the click put on screen.
        list.performItemClick(null, position, position);
        return shown(menu);
    }

    static GeneralViewsItem item(Intent intent) {
        // The intent's target is checked first, so a wrong screen fails here rather than on a
        // missing "list" extra.
        assertEquals(GeneralViewsItemActivity.class.getName(), intent.getComponent().getClassName());
        return (GeneralViewsItem) intent.getSerializableExtra("list");
    }

    static Date inDays(int days) {
        Calendar cal = Calendar.getInstance();
        // Calendar adds across month ends. For example, on the 25th of a 31-day month, inDays(7)
        // is the 1st of the next month.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /** The calendar's cell of that day (scrolled into view). */
    static CalendarCellView cell(CalendarPickerView calendar, Date day) throws Exception {
        // After the scroll, a wait whose condition is already true runs only its final idle, which
        // lets the scrolled months lay out before the search.
        calendar.scrollToDate(day);
        AppRun.waitFor(() -> true);
        CalendarCellView found = find(calendar, DAY.format(day));
        assertNotNull("no cell for " + DAY.format(day), found);
        return found;
    }

    static CalendarCellView find(View view, String day) throws Exception {
        // Only cells of the month they belong to are matched, so a day drawn in a neighbouring
        // month's grid is skipped. The date comes from a non-public getDate method on the cell's
        // tag, read by reflection.
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isCurrentMonth()) {
            Method date = view.getTag().getClass().getDeclaredMethod("getDate");
            date.setAccessible(true);
            // A cell is a leaf of the search: it returns itself on a match and null otherwise, so
            // its children are never searched.
            return DAY.format((Date) date.invoke(view.getTag())).equals(day) ? (CalendarCellView) view : null;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups, so they return null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CalendarCellView found = find(((ViewGroup) view).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }

    static boolean highlighted(CalendarCellView cell) {
        // The calendar marks event days with a highlighted drawable state, which is searched for
        // here.
        for (int state : cell.getDrawableState()) {
            if (state == R.attr.tsquare_state_highlighted) return true;
        }
        return false;
    }

    @Test
    public void catalogueListsSubcategoriesWithItemsThenTheirItems() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        Fragment categories = open(menu, "Events and Places");
        assertTrue(categories instanceof GViewsListFragment);
        ListView list = categories.getView().findViewById(R.id.listView);
        // Workshops has no items: not listed
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Concerts", rowTitle(list, 0));
        assertEquals("Festivals", rowTitle(list, 1));

        Fragment items = clickItem(menu, categories, 0);
        assertTrue(items instanceof GeneralViewsFragment);
        ListView rows = items.getView().findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Summer Concert", rowTitle(rows, 0));
        assertEquals("Rock Night", rowTitle(rows, 1));

        clickItem(menu, items, 1);
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals("Rock Night", item(opened).getTitle());
        // The item activity also receives the id of the category it was opened from.
        assertEquals("2", opened.getStringExtra("categoryId"));
    }

    @Test
    public void aCategoryOrMenuEntryWithOneItemOpensTheItemItself() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        // Interviews holds a single item, so opening it starts the item's activity instead of
        // showing a list.
        open(menu, "Interviews");
        assertEquals("Meet Mira Vale", item(shadowOf(menu).getNextStartedActivity()).getTitle());

        open(menu, "Our Story");
        assertEquals("Our Story", item(shadowOf(menu).getNextStartedActivity()).getTitle());

        Fragment categories = open(menu, "Events and Places");
        // Festivals has one item, so the list stays on screen while Jazz Festival's activity
        // starts.
        assertTrue(clickItem(menu, categories, 1) instanceof GViewsListFragment);
        assertEquals("Jazz Festival", item(shadowOf(menu).getNextStartedActivity()).getTitle());
    }

    @Test
    public void calendarHighlightsEventDatesAndOpensADatesItems() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        Fragment fragment = open(menu, "Events Calendar");
        assertTrue(fragment instanceof GViewsCalendarFragment);
        CalendarPickerView calendar = fragment.getView().findViewById(R.id.calendar_view);

        // Day 7 and day 30 have events and day 8 has none, so only the first and last cells are
        // highlighted.
        assertTrue(highlighted(cell(calendar, inDays(7))));
        assertFalse(highlighted(cell(calendar, inDays(8))));
        assertTrue(highlighted(cell(calendar, inDays(30))));

        // one event that day: its item, with the date
        cell(calendar, inDays(7)).performClick();
        // next idles the main looper until the click has started the item activity.
        Intent opened = AppRun.next(menu);
        assertEquals("Summer Concert", item(opened).getTitle());
        // The clicked day is passed in DAY's format.
        assertEquals(DAY.format(inDays(7)), opened.getStringExtra("selected_date"));

        // two events that day: the list of that day
        cell(calendar, inDays(14)).performClick();
        // A day with two events shows a list of that day's items in place of the calendar.
        Fragment day = shown(menu);
        assertTrue(day instanceof GeneralViewsFragment);
        ListView rows = day.getView().findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Open Air Cinema", rowTitle(rows, 1));
    }

    @Test
    public void mapHostsAGoogleMapForTheCategory() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        Fragment map = open(menu, "Venues Map");
        assertTrue(map instanceof GViewsMapFragment);
        // The map is a SupportMapFragment hosted in the fragment's own child fragment manager.
        assertTrue(map.getChildFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        assertEquals("Venues Map", ((TextView) menu.findViewById(R.id.toolbar_subtitle)).getText().toString());
    }

    @Test
    public void itemShowsPhotosTextButtonsRelatedAndAuthors() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        // Events and Places, then Concerts (row 0), then Summer Concert (row 0), whose activity is
        // built next from the started intent.
        clickItem(menu, clickItem(menu, open(menu, "Events and Places"), 0), 0);
        GeneralViewsItemActivity page = Robolectric.buildActivity(GeneralViewsItemActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // A single idle pass lets the screen's posted work run before its views are read.
        AppRun.waitFor(() -> true);

        assertEquals("Summer Concert", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(2, ((ExpandableHeightGridView) page.findViewById(R.id.gridView)).getAdapter().getCount());
        // The description and the performers are both inside the HTML loaded into the about
        // WebView.
        String text = shadowOf((WebView) page.findViewById(R.id.aboutTxt)).getLastLoadDataWithBaseURL().data;
        assertTrue(text.contains("An evening of live music") && text.contains("The Lanterns and Mira Vale"));

        // form, phone, e-mail, the two urls, the location
        ViewGroup buttons = page.findViewById(R.id.contactBtns);
        // Buttons are added in a fixed order, so positions 0, 1 and 5 are the form, the phone and
        // the location.
        assertEquals(6, buttons.getChildCount());
        assertEquals("Book tickets", title(buttons.getChildAt(0)));
        assertEquals("+44 20 7946 0100", title(buttons.getChildAt(1)));
        assertEquals("Riverside Stage", title(buttons.getChildAt(5)));

        // The form button reveals the form panel and loads the form's page into its own WebView.
        buttons.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_lnr).getVisibility());
        assertEquals(AppRun.backend.baseUrl() + "pages/tickets.html",
                shadowOf((WebView) page.findViewById(R.id.formTxt)).getLastLoadedUrl());

        RecyclerView related = page.findViewById(R.id.relatedRecyclerView);
        assertEquals(2, related.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.authorsRecyclerView)).getAdapter().getItemCount());
        // Clicking a related item opens that item's own activity.
        related.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Jazz Festival", item(shadowOf(page).getNextStartedActivity()).getTitle());
    }

    @Test
    public void itemSharesAndOpensItsComments() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        open(menu, "Interviews");
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivityController<GeneralViewsItemActivity> controller = Robolectric.buildActivity(GeneralViewsItemActivity.class, intent).setup();
        GeneralViewsItemActivity page = controller.get();

        page.findViewById(R.id.commentsBtn).performClick();
        Intent comments = shadowOf(page).getNextStartedActivity();
        assertEquals("usa.radio.fpcradio.Comments.CommentsActivity", comments.getComponent().getClassName());
        // The comments screen receives the item's page address as its "link" extra.
        assertEquals(AppRun.backend.baseUrl() + "pages/gv/meet-mira.html", comments.getStringExtra("link"));

        page.findViewById(R.id.shareBtn).performClick();
        // Sharing starts a chooser. next waits for it, and the message is read from the send
        // intent the chooser wraps under EXTRA_INTENT.
        Intent chooser = AppRun.next(page);
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Meet Mira Vale") && text.contains("Google Play: http://tinyurl.com/"));

        // closed, the screen stops the rotation of its house banners
        Field field = GeneralViewsItemActivity.class.getDeclaredField("animTimer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(page);
        controller.destroy();
        // A cancelled Timer throws IllegalStateException when a task is scheduled, and
        // assertCancelled relies on that.
        AppRun.assertCancelled("the banner timer still runs", timer);
    }
}
