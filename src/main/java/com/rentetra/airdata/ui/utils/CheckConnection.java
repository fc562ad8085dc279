/*
 * Checks whether the device reports an active network; when it does not, it stops the
 * swipe-refresh indicator, shows a no-connection message and returns false.
 */
package com.rentetra.airdata.ui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.rentetra.airdata.R;
import com.rentetra.airdata.ui.Message;
import com.rentetra.airdata.ui.UI;

public class CheckConnection {
	public static boolean isNetworkAvailable(AppCompatActivity activity, UI ui) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = manager.getActiveNetworkInfo();
		// Null means no active network at all; a non-null result does not prove the network can
		// actually reach the internet.
		if (nInfo == null) {
			ui.setSwipeRefreshing(false);
			Message.showMessage(activity, R.string.no_internet_connection);
			return false;
		}
		return true;
	}
}
