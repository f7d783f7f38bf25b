/*
 * Holds the title text view and image view of one child row.
 */
package usa.radio.fpcradio;

import android.widget.ImageView;
import android.widget.TextView;

class ChildHolder {
    TextView child_title;
    ImageView child_image;
}
