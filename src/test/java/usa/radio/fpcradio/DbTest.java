/*
 * Tests the database helpers directly, without any screen. Each DM class is opened on the
 * Robolectric application, written with createEntry or manageEntry, read back, and closed. schema
 * runs before every test and opens and closes a DBAdapter before any DM is used. The tests cover
 * the update table that keeps one row, the universal info read per language, the rule that a
 * category is listed only when an item names it exactly, and the time window in which a banner
 * shows.
 */
package usa.radio.fpcradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import usa.radio.fpcradio.db.AuthorsCategoriesDM;
import usa.radio.fpcradio.db.AuthorsDM;
import usa.radio.fpcradio.db.BannersDM;
import usa.radio.fpcradio.db.DBAdapter;
import usa.radio.fpcradio.db.PricelistCategoriesDM;
import usa.radio.fpcradio.db.PricelistDM;
import usa.radio.fpcradio.db.UniversalDM;
import usa.radio.fpcradio.db.UpdateDM;

@RunWith(RobolectricTestRunner.class)
public class DbTest {

    Context context;

    @Before
    public void schema() {
        context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test its own application, so this runs against a new database
        // every time.
        new DBAdapter(context).open().close();
    }

    @Test
    public void updateTableHoldsOneRowThatTheLauncherReplaces() {
        UpdateDM db = new UpdateDM(context).open();
        // With no entry written yet, the table still reads as id "0" with an empty type.
        assertEquals("0", db.getUpdateId());
        assertEquals("", db.getApplicationType().get("type"));

        // The first call passes 0 and the second passes 1. After both, one row remains and it
        // holds the second call's values.
        db.manageEntry(0, "5", "Radio", "Starter", "en-GB");
        db.manageEntry(1, "6", "News", "Network", "en-GB,el-GR");
        HashMap<String, String> app = db.getApplicationType();
        db.close();
        assertEquals("News", app.get("type"));
        assertEquals("Network", app.get("plan"));
        assertEquals("en-GB,el-GR", app.get("languages"));
        assertEquals(1, StartUpTest.count("UpdateTable", null));
    }

    @Test
    public void universalInfoIsTheRowOfTheLanguageUnderItsReadersNames() {
        UniversalDM db = new UniversalDM(context).open();
        db.manageEntry(0, "7", "1700000000", "yes", "Athens", "+30 210", "a@b.gr", "icons/u.png", "Site", "http://x",
                "yes", "no", "1,2", "494,496", "175", "en-GB");
        HashMap<String, String> info = db.getInfo("en-GB");
        assertEquals("yes", info.get("enablesocial"));
        assertEquals("http://x", info.get("link"));
        assertEquals("yes", info.get("openinapp"));
        assertEquals("Site", info.get("title"));
        assertEquals("icons/u.png", info.get("image"));
        assertEquals("494,496", info.get("horizontal_urls"));
        // Asking for a language without a row still returns a map, with empty values rather than
        // missing keys.
        assertEquals("", db.getInfo("el-GR").get("related"));

        // Writing the same id "7" again with 1 first replaces the row's values, so the title now
        // reads "Site 2".
        db.manageEntry(1, "7", "1700000001", "no", "Athens", "", "", "", "Site 2", "", "no", "no", "", "", "", "en-GB");
        assertEquals("Site 2", db.getInfo("en-GB").get("title"));
        // Deleting by id reports success and leaves no universal ids behind.
        assertTrue(db.deleteEntry("7"));
        assertTrue(db.getUniversalIds().isEmpty());
        db.close();
    }

    @Test
    public void aCategoryIsListedOnlyWhenAnItemNamesItsOwnIdInItsCommaList() {
        AuthorsCategoriesDM authorsCategories = new AuthorsCategoriesDM(context).open();
        authorsCategories.createEntry("1", "One", "0", "1", "en-GB", "");
        authorsCategories.createEntry("12", "Twelve", "0", "2", "en-GB", "");
        authorsCategories.close();
        AuthorsDM authors = new AuthorsDM(context).open();
        // The author's comma list is "12,21". Only the whole entry 12 matches a category; category
        // 1 is not listed even though "1" appears inside "12".
        authors.manageEntry(0, "5", "1", "en-GB", "Author", "", "", "", "12,21", "1");
        authors.close();
        authorsCategories.open();
        // Of the two top-level categories (parent "0"), only the one named in full by an item is
        // returned.
        assertEquals(1, authorsCategories.getInfo("en-GB", "0").size());
        assertEquals("12", authorsCategories.getInfo("en-GB", "0").get(0).get("catid"));
        authorsCategories.close();

        PricelistCategoriesDM priceCategories = new PricelistCategoriesDM(context).open();
        priceCategories.createEntry("1", "One", "0", "1", "en-GB", "");
        priceCategories.createEntry("12", "Twelve", "0", "2", "en-GB", "");
        priceCategories.close();
        PricelistDM prices = new PricelistDM(context).open();
        // "21,12" puts 12 at the end of the list, so an exact match has to work in either
        // position; again only category 12 is listed.
        prices.manageEntry(0, "5", "1", "en-GB", "Item", "", "10", "", "21,12", "1");
        prices.close();
        priceCategories.open();
        assertEquals(1, priceCategories.getInfo("en-GB", "0").size());
        priceCategories.close();
    }

    @Test
    public void aBannerShowsFromItsStartTimeUntilItsEndTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Start and end times are written in UTC with the format above.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        BannersDM banners = new BannersDM(context).open();
        // This banner started a minute ago and ends in an hour, so it is inside its window.
        banners.manageEntry(0, "1", "1", "18", "", "started.png", format.format(new Date(now - 60000)), format.format(new Date(now + 3600000)));
        // This banner ran from a day ago until a minute ago, so it is past its window.
        banners.manageEntry(0, "2", "1", "18", "", "ended.png", format.format(new Date(now - 86400000)), format.format(new Date(now - 60000)));
        // Both banners carry 18 in the same argument, so getInfo(18) considers both, and the time
        // window leaves only the started one.
        assertEquals(1, banners.getInfo(18).size());
        assertTrue(banners.getInfo(18).get(0).get("imagelink").endsWith("started.png"));
        banners.close();
    }
}
