/*
 * Reuses the price list's row adapter for author categories, wrapping the authors' click listener
 * in a price-list listener that forwards each click's view and position unchanged.
 */
package usa.radio.fpcradio.Authors;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import usa.radio.fpcradio.Pricelist.PricelistItemClickListener;
import usa.radio.fpcradio.Pricelist.PricelistListAdapter;

//---the authors' categories: the same rows as the price list's categories
public class AuthorsListAdapter extends PricelistListAdapter {

    /**
     * clickListener is final because the anonymous listener below captures it.
     */
    public AuthorsListAdapter(ArrayList<HashMap<String, String>> items, final AuthorsItemClickListener clickListener) {
        super(items, new PricelistItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                clickListener.onItemClick(v, position);
            }
        });
    }
}
