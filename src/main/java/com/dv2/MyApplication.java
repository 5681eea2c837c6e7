/*
 * Starts the W18DVToolApi tool with the application context when the app process is created.
 */
package com.dv2;

import android.app.Application;

import com.lanterel.api.W18DVToolApi;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        W18DVToolApi.initTool(this);
    }
}
