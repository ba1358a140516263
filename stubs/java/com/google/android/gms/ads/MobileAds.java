// Stand-in for the ad library's set-up call: there is no ad service to reach, so it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	/**
	 * The body is empty here; the library's initialize starts its ads SDK.
	 */
	public static void initialize(Context context, String applicationId) {
	}
}
