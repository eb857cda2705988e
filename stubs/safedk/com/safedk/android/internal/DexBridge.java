// Stand-in for SafeDK's DexBridge, which no registry serves: the app's start hook does nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {

    public static void appClassOnCreateBefore(Application application) {
    }
}
