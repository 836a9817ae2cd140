/*
 * Reports whether the device has an active network that is connected or connecting, using the
 * application instance so no caller context is needed; with no active network the result is false.
 */
package com.garretor.segurapp.guard.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garretor.segurapp.guard.app.GuardApplication;

public class NetworkUtils {
	
	public static boolean isConnected(){
		ConnectivityManager connManager =  (ConnectivityManager) GuardApplication.getInstance().
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

}
