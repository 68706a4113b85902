package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for the Google Mobile Ads SDK's AdView: a plain View of its ad size that keeps its unit id and loads nothing. */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(adSize.getWidthInPixels(getContext()), widthMeasureSpec),
                resolveSize(adSize.getHeightInPixels(getContext()), heightMeasureSpec));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Empty: nothing is requested or shown, unlike the SDK, which fetches an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
