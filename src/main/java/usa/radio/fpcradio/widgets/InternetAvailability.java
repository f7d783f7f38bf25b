/*
 * Reports whether the app context's active network is connected, counting a missing
 * ConnectivityManager or no active network as offline.
 */
package usa.radio.fpcradio.widgets;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import usa.radio.fpcradio.App;

public class InternetAvailability {

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
