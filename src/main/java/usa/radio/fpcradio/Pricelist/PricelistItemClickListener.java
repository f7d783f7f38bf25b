/*
 * Row-tap callback; PricelistListFragment uses the position to index its category list.
 */
package usa.radio.fpcradio.Pricelist;

import android.view.View;

public interface PricelistItemClickListener {
        void onItemClick(View v, int position);
}
