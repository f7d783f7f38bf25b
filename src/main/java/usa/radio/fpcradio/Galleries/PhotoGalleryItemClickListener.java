/*
 * Callback through which PhotoGalleryListAdapter reports a tapped row's view and adapter position.
 */
package usa.radio.fpcradio.Galleries;

import android.view.View;

public interface PhotoGalleryItemClickListener {
    public void onItemClick(View v, int position);
}
