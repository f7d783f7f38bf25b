/*
 * Drives the team and advertising-rate catalogues through MenuActivity on the backend's sample
 * data. The tests check which categories are listed, the rows of a chosen category, the two kinds
 * of social link on an author row, and the return to the categories after going back. Each test
 * starts the app with AppRun.start. Tests that need more data call addRow first, so the new rows
 * are already in the backend when the app loads them. rows flattens a fragment's list into one
 * text line per row, so whole screens are compared as single strings.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usa.radio.fpcradio.AboutTest.clickRow;
import static usa.radio.fpcradio.AboutTest.open;
import static usa.radio.fpcradio.AboutTest.shown;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import usa.radio.fpcradio.Authors.AuthorsFragment;
import usa.radio.fpcradio.Authors.AuthorsListFragment;
import usa.radio.fpcradio.Pricelist.PricelistFragment;
import usa.radio.fpcradio.Pricelist.PricelistListFragment;
import usa.radio.fpcradio.WebView.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /** The rows of the fragment's list: the texts of each row's title (and sub-title, price) views. */
    static String rows(Fragment fragment) {
        // findViewHolderForAdapterPosition gives a holder only for a position that has been laid
        // out, so these lists must be short enough that every row has been bound; an unbound
        // position gives null.
        RecyclerView rv = fragment.getView().findViewById(R.id.recyclerView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // A view missing from a row's layout is skipped, so a category row gives "Presenters|"
            // and a price row "30 second spot|Daytime|£120|". Each text is followed by a bar, and
            // each row ends with a newline.
            for (int id : new int[]{R.id.titleView, R.id.subtitleView, R.id.priceView}) {
                TextView text = row.findViewById(id);
                if (text != null) sb.append(text.getText()).append('|');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Goes back (the drawer closed) and returns what then fills the content frame. */
    static Fragment back(MenuActivity menu) throws Exception {
        // The immediate pop finishes before returning, so shown already sees the fragment that the
        // back stack restores.
        menu.getSupportFragmentManager().popBackStackImmediate();
        return shown(menu);
    }

    /** Adds to the stand-in's table a copy of its first row, with these keys and values. */
    static void addRow(String table, String... keysValues) throws Exception {
        // The first backend() call in a test starts a backend for that test's application, and
        // AppRun.start reuses it, so a row added here is in the data the app then loads.
        JSONArray rows = AppRun.backend().rows(table);
        // Re-parsing the first row's text gives a separate JSONObject, so the keys set below
        // change only the copy and the first row keeps its values.
        JSONObject row = new JSONObject(rows.getJSONObject(0).toString());
        // keysValues alternate key and value. For example, ("onlineid", "6", "name", "Morning")
        // overwrites those two keys and keeps every other key of the copied row.
        for (int i = 0; i < keysValues.length; i += 2) row.put(keysValues[i], keysValues[i + 1]);
        rows.put(row);
    }

    @Test
    public void authorsByCategoryWithTheirLinks() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        Fragment categories = open(menu, "Our Team");
        assertTrue(categories instanceof AuthorsListFragment);
        // Interns has no authors: not listed
        assertEquals("Presenters|\nProducers|\n", rows(categories));

        // Row 0 of the categories is Presenters; because it has no subcategory, clicking it goes
        // straight to its authors.
        Fragment authors = clickRow(menu, categories, 0);
        assertTrue(authors instanceof AuthorsFragment);
        // An author row has title and sub-title views but no price view, so it has two fields.
        assertEquals("Anna Smith|Presenter of the Breakfast Show|\n", rows(authors));

        RecyclerView rv = authors.getView().findViewById(R.id.recyclerView);
        // socialView holds one child view per link of the author; this author has two links.
        ViewGroup links = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.socialView);
        assertEquals(2, links.getChildCount());
        // The first link opens inside the app: WebViewActivity receives the page address as its
        // "url" extra.
        links.getChildAt(0).performClick();
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppRun.backend.baseUrl() + "pages/social.html", page.getStringExtra("url"));
        links.getChildAt(1).performClick();
        // The second link leaves the app with an ACTION_VIEW intent. next idles the main looper
        // until that intent appears, instead of reading the intent at once as above.
        Intent browser = AppRun.next(menu);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AppRun.backend.baseUrl() + "pages/website.html", browser.getDataString());

        // the row bound again (as when recycled): still its own two links
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(rv.findViewHolderForAdapterPosition(0), 0);
        // links is the same ViewGroup that was read before the rebind. Its count of 2 shows that
        // binding again replaces the links; appending would give 4.
        assertEquals(2, links.getChildCount());
    }

    @Test
    public void backFromASubcategoryShowsTheCategoriesAgain() throws Exception {
        // Presenters and Radio Spots each get a subcategory
        addRow("AuthorsCategories", "onlineid", "6", "name", "Morning", "parent", "2");
        // Each added item names its new category 6 as its category, so that subcategory has an
        // entry and can be listed.
        addRow("Authors", "onlineid", "4", "title", "Tom Reed", "categoryid", "6");
        addRow("PricelistCategories", "onlineid", "6", "name", "Evening", "parent", "2");
        addRow("Pricelist", "onlineid", "6", "title", "Evening spot", "categoryid", "6");
        MenuActivity menu = AppRun.start(MenuActivity.class);

        // With a subcategory, clicking the first category now lists the subcategory instead of
        // opening authors.
        assertEquals("Morning|\n", rows(clickRow(menu, open(menu, "Our Team"), 0)));
        // Going back shows the original two categories again, not the subcategory list.
        assertEquals("Presenters|\nProducers|\n", rows(back(menu)));
        assertEquals("Evening|\n", rows(clickRow(menu, open(menu, "Advertising Rates"), 0)));
        assertEquals("Radio Spots|\nOnline|\n", rows(back(menu)));
    }

    @Test
    public void authorsOfACategoryWithoutSubcategories() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        // A drawer entry for a category with no subcategories opens the authors directly, skipping
        // the category list.
        Fragment authors = open(menu, "Guest Hosts");
        assertTrue(authors instanceof AuthorsFragment);
        assertEquals("Maria Lopez|Guest host on Fridays|\n", rows(authors));
    }

    @Test
    public void priceListByCategory() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        Fragment categories = open(menu, "Advertising Rates");
        assertTrue(categories instanceof PricelistListFragment);
        // Print has no prices: not listed
        assertEquals("Radio Spots|\nOnline|\n", rows(categories));

        Fragment prices = clickRow(menu, categories, 0);
        assertTrue(prices instanceof PricelistFragment);
        // Price rows fill all three views, so each line has title, sub-title and price.
        assertEquals("30 second spot|Daytime|£120|\n60 second spot|Daytime|£200|\n", rows(prices));
    }

    @Test
    public void priceListOfACategoryWithoutSubcategories() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        Fragment prices = open(menu, "Merchandise");
        assertTrue(prices instanceof PricelistFragment);
        assertEquals("FPC T-shirt|Cotton, all sizes|£15|\nFPC Mug|Ceramic|£8|\n", rows(prices));
    }
}
