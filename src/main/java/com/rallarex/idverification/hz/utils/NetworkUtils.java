package com.rallarex.idverification.hz.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the active network is available, as FeedBackActivity checks it.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context con) {
        if (con != null) {
            ConnectivityManager manager = (ConnectivityManager) con
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo != null) {
                return networkinfo.isAvailable();
            }
        }
        return false;
    }

    public static boolean isNetworkConnected(Context con) {
        return isNetworkAvailable(con);
    }
}
