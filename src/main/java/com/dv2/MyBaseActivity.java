/*
 * Keeps the device screen from sleeping while any activity built on this class is showing.
 */
package com.dv2;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class MyBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
