/*
 * Splash screen that shows its layout for one second, then opens MainActivity and finishes so back
 * does not return here.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class StartActivity extends Activity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending runnable, so leaving the splash within the second does not launch
        // MainActivity afterwards.
        handler.removeCallbacksAndMessages(null);
    }
}
