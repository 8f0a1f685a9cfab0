// A stand-in for the ad service's SDK (no ad is fetched or shown here): a full-screen ad. There
// is no network: loadAd reports the ad loaded at once, and show reports it displayed and then
// dismissed, as there is no ad screen. Each step is logged under the tag "InterstitialAd".
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {

	private InterstitialAdListener listener;
	private boolean loaded;

	/**
	 * Both arguments are ignored here, while the SDK keeps the placement id to request ads.
	 */
	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		loaded = true;
		Log.d("InterstitialAd", "loaded");
		listener.onAdLoaded(this);
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public boolean show() {
		if (!loaded) {
			return false;
		}
		loaded = false;
		Log.d("InterstitialAd", "shown");
		listener.onInterstitialDisplayed(this);
		listener.onInterstitialDismissed(this);
		return true;
	}
}
