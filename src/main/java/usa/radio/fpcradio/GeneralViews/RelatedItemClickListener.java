/*
 * Callback receiving the tapped row view and its adapter position.
 */
package usa.radio.fpcradio.GeneralViews;

import android.view.View;

public interface RelatedItemClickListener {

    public abstract void onItemClick (View v, int position);
}
