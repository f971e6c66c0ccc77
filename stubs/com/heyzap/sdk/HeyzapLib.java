// Stand-in for the Heyzap check-in SDK (the real SDK is not served): load does nothing, checkin shows the message as a Toast.
package com.heyzap.sdk;

import android.content.Context;
import android.widget.Toast;

public class HeyzapLib {
	public static void load(Context context, boolean showNotification) {
	}

	public static void checkin(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
