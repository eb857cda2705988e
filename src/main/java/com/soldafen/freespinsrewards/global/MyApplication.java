/*
 * Application class that turns on multidex before anything else loads. On creation it runs the
 * platform's own onCreate and then starts the AppLovin SDK with a mediation provider set and an
 * empty initialization callback.
 */
package com.soldafen.freespinsrewards.global;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MyApplication extends Application {

    /**
     * Does the real creation work. superOnCreate has to run first so the base Application is ready
     * before the ad SDK is configured and initialized.
     */
    public static void safedk_MyApplication_onCreate(MyApplication application) {
        application.superOnCreate();

        AppLovinSdk.getInstance( application ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( application, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) { }
        } );
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/soldafen/freespinsrewards/global/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_MyApplication_onCreate(this);
    }

    private void superOnCreate() {
        super.onCreate();
    }
}
