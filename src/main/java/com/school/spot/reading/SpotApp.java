/*
 * Stores the application object in the static sContext on creation, so code without a Context of
 * its own can reach one.
 */
package com.school.spot.reading;

import android.app.Application;
import android.content.Context;

import com.school.spot.reading.utils.LogUtils;

public class SpotApp extends Application {
    public static Context sContext;
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("SpotApp","----onCreate");
        sContext = this;
    }
}
