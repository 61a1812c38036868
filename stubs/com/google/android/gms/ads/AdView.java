// Stand-in for the ad SDK, which is not served here: it reaches no network and shows a plain
// grey box of the banner's size where the ad would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Extends View, where the SDK's AdView is a ViewGroup, so it holds no child views.
 */
public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;
	private AdRequest lastRequest;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		requestLayout();
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	/** Keeps the request; the box stays plain. */
	public void loadAd(AdRequest request) {
		lastRequest = request;
		invalidate();
	}

	public void destroy() {
		lastRequest = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		if (adSize == null)
			setMeasuredDimension(0, 0);
		else
			setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
	}
}
