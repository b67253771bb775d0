// Stand-in: no analytics library is to be had, so sendAnalytics only logs.
package com.obvevo.interracialdatingsite;

import android.app.*;
import android.util.*;

public class AnalyticsApplication extends Application {

    public void sendAnalytics(String path) {
        Log.i("Analytics", SimpleConstants.ANALYTICS_PROPERTY_ID + " " + path);
    }
}
