/*
 * Callback for a tapped list row, given the row view and its position.
 */
package usa.radio.fpcradio.Authors;

import android.view.View;

public interface AuthorsItemClickListener {

    public void onItemClick(View view, int position);

}
