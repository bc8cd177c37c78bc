// Stand-in for the ad SDK's banner view: the ad service is not rebuilt. It takes no room and loads nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	/**
	 * The size and the ad unit id are ignored here; the SDK's view uses them to size and fetch its
	 * banner.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setVisibility(GONE);
	}

	public void loadAd(AdRequest request) {
	}
}
