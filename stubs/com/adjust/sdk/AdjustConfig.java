// Stand-in for the Adjust SDK's AdjustConfig (Adjust analytics is not served): the app token and
// environment the game starts Adjust with.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public final Context context;
    public final String appToken;
    public final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }
}
