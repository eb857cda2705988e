/*
 * Puts AppLovin MAX ads on an activity. load creates one interstitial for the activity, starts
 * loading it and keeps it in a public static field, where other code can reach it. showBanner
 * builds a new banner view, sizes it and adds it to the layout's bannerContainer before it starts
 * loading.
 */
package com.soldafen.freespinsrewards.global.utils;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.soldafen.freespinsrewards.global.R;

/**
 * AppLovin MAX banner and interstitial ads.
 */
public class AdsManager {

    private static final String BANNER_AD_UNIT = "BANNER_AD_UNIT_PLACEHOLDER";
    private static final String INTERSTITIAL_AD_UNIT = "INTERSTITIAL_AD_UNIT_PLACEHOLDER";

    public static MaxInterstitialAd interstitialAdAPL;

    public static void load(Activity activity) {
        // Each call replaces the shared interstitial, so the field holds the ad of the activity
        // that called load most recently.
        interstitialAdAPL = new MaxInterstitialAd(INTERSTITIAL_AD_UNIT, activity);
        interstitialAdAPL.loadAd();
    }

    // Fills the layout's bannerContainer with a MAX banner.
    public static void showBanner(Activity activity) {
        // The activity's layout must contain bannerContainer, because the banner is added to it
        // two steps below.
        RelativeLayout bannerContainer = activity.findViewById(R.id.bannerContainer);
        MaxAdView adView = new MaxAdView(BANNER_AD_UNIT, activity);
        // A MAX banner is 50dp high.
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        // At a density of 2.0 the height is 100 px; the int cast truncates, so a density of 2.625
        // gives 131 px rather than 131.25.
        adView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        bannerContainer.addView(adView);
        adView.loadAd();
    }
}
