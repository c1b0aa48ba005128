/*
 * Reads the active network from ConnectivityManager. getActiveNetwork is package-private so
 * ImageUtility can also check the network's type, not just whether it is connected.
 */
package com.dalnovia.comicnews.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtility {

    /** True while the device has an active, connected network. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetwork(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }
}
