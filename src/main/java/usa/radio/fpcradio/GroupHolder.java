/*
 * Holds the title text view and image view of one group row.
 */
package usa.radio.fpcradio;

import android.widget.ImageView;
import android.widget.TextView;

class GroupHolder {
    TextView group_title;
    ImageView group_image;
}
