/*
 * Walks the photo galleries from the drawer: categories, then the galleries of a category, then a
 * gallery's photo grid and the full-screen pager. The tests also cover a category that holds a
 * single gallery, the way back from a subcategory, and a gallery entry that shows a web page
 * instead of photos. rows and photos count adapter items, not drawn views. photos also asserts
 * that the screen is a PhotoGalleryFragment before it reads the grid.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static usa.radio.fpcradio.AboutTest.clickRow;
import static usa.radio.fpcradio.AboutTest.open;
import static usa.radio.fpcradio.CatalogueTest.addRow;
import static usa.radio.fpcradio.CatalogueTest.back;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import usa.radio.fpcradio.Galleries.PhotoGalleryFragment;
import usa.radio.fpcradio.Galleries.PhotoGalleryItemActivity;
import usa.radio.fpcradio.Galleries.PhotoGalleryListFragment;
import usa.radio.fpcradio.Galleries.PhotoGalleryListItemsFragment;
import usa.radio.fpcradio.WebView.WebViewDataFragment;

@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {

    /**
     * Counts the adapter's items; CatalogueTest.rows is used instead when the row texts matter.
     */
    static int rows(Fragment fragment) {
        return ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    static int photos(Fragment fragment) {
        // The fragment's own string is the failure message, so a wrong screen reports which
        // fragment came up.
        assertTrue(String.valueOf(fragment), fragment instanceof PhotoGalleryFragment);
        return ((GridView) fragment.getView().findViewById(R.id.gridView)).getAdapter().getCount();
    }

    @Test
    public void categoriesThenGalleriesThenPhotosFullScreen() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        Fragment categories = open(menu, "Photo Galleries");
        assertTrue(categories instanceof PhotoGalleryListFragment);
        assertEquals(2, rows(categories));

        // Studio holds two galleries
        Fragment galleries = clickRow(menu, categories, 0);
        // With two galleries, the category opens their list rather than a gallery.
        assertTrue(galleries instanceof PhotoGalleryListItemsFragment);
        assertEquals(2, rows(galleries));

        Fragment gallery = clickRow(menu, galleries, 0);
        assertEquals(3, photos(gallery));
        assertEquals("A look behind the microphone", ((TextView) gallery.getView().findViewById(R.id.desc)).getText().toString());

        GridView grid = gallery.getView().findViewById(R.id.gridView);
        // The click passes position 2 and id 2, which is the third photo. The activity it starts
        // is built by hand from the intent below.
        grid.performItemClick(null, 2, 2);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        PhotoGalleryItemActivity pager = Robolectric.buildActivity(PhotoGalleryItemActivity.class, intent).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.pagerPhotoGallery);
        assertEquals(3, viewPager.getAdapter().getCount());
        // The pager holds all three photos and opens at the one clicked.
        assertEquals(2, viewPager.getCurrentItem());
    }

    @Test
    public void aCategoryWithOneGalleryOpensTheGallery() throws Exception {
        // The first Menu row of the data's "spare" section is appended to the live Menu table
        // before the app starts, so the drawer includes it.
        JSONArray menuRows = AppRun.backend().rows("Menu");
        JSONObject concerts = AppRun.backend.data().getJSONObject("spare").getJSONArray("Menu").getJSONObject(0);
        menuRows.put(concerts);
        MenuActivity menu = AppRun.start(MenuActivity.class);
        // from the categories list and from a drawer entry
        assertEquals(2, photos(clickRow(menu, open(menu, "Photo Galleries"), 1)));
        // The drawer entry leads to the same single-gallery category, and it also goes straight to
        // the photos.
        assertEquals(2, photos(open(menu, "Concerts Gallery")));
        // two galleries: their list
        Fragment list = open(menu, "Concert Photos");
        // A category with two galleries lists them even when it is opened from a drawer entry.
        assertTrue(list instanceof PhotoGalleryListItemsFragment);
        assertEquals(2, rows(list));
    }

    @Test
    public void backFromASubcategoryShowsTheCategoriesAgain() throws Exception {
        // Concerts gets a subcategory with one gallery
        addRow("GalleriesCategories", "onlineid", "5", "name", "Encores", "parent", "3");
        // The added gallery names category 5, so the Encores subcategory has content and is
        // listed.
        addRow("Galleries", "onlineid", "5", "title", "Encore", "categoryid", "5");
        MenuActivity menu = AppRun.start(MenuActivity.class);
        // Category row 1 (Concerts) now lists its subcategory instead of opening galleries.
        assertEquals("Encores|\n", CatalogueTest.rows(clickRow(menu, open(menu, "Photo Galleries"), 1)));
        assertEquals("Studio|\nConcerts|\n", CatalogueTest.rows(back(menu)));
    }

    @Test
    public void aGalleryEntryShowsPhotosOrItsPage() throws Exception {
        MenuActivity menu = AppRun.start(MenuActivity.class);
        // A drawer entry for a single gallery opens its photo grid directly.
        assertEquals(3, photos(open(menu, "Studio Tour")));

        Fragment video = open(menu, "Video Gallery");
        assertTrue(video instanceof WebViewDataFragment);
        assertEquals("Sessions from the studio", ((TextView) video.getView().findViewById(R.id.desc)).getText().toString());
        // The page is loaded as HTML data with a base URL, and the last data loaded into the
        // WebView is read back.
        String data = shadowOf((WebView) video.getView().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The gallery's page address is embedded in a full-width iframe, with the backend's base
        // URL in front of it.
        assertTrue(data, data.contains("<iframe width=\"100%\" src=\"" + AppRun.backend.baseUrl() + "pages/video.html\">"));
    }
}
