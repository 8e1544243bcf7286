/*
 * Shows a spinner while MainService is started with startAction, then polls Application every
 * CHECK_DELAY milliseconds on the main thread and, once it reports initialized, opens MainActivity
 * and closes itself.
 */
package com.melvolin.smarrt.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.service.MainService;

/**
 * The launcher. It starts MainService with startAction, which makes the application load, and
 * waits until the application is initialized, then shows MainActivity.
 */
public class LoadActivity extends Activity {

    private static final long CHECK_DELAY = 100L;

    private final Handler handler = new Handler();

    private final Runnable checkInitialized = new Runnable() {
        @Override
        public void run() {
            // Until initialization finishes the runnable reposts itself, so the check repeats
            // every 100 ms until it succeeds.
            if (!Application.getInstance().isInitialized()) {
                handler.postDelayed(this, CHECK_DELAY);
                return;
            }
            startActivity(MainActivity.createIntent(LoadActivity.this));
            finish();
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, LoadActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));

        startService(MainService.createActionIntent(this, MainService.startAction));
        handler.post(checkInitialized);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending check stops the loop, so a closed launcher never starts
        // MainActivity later.
        handler.removeCallbacks(checkInitialized);
        super.onDestroy();
    }
}
