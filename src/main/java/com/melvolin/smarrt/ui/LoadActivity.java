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
 * waits until the application is initialized. Opened as the launcher it then shows MainActivity;
 * opened through createIntent by a screen that resumed too early, it returns to that screen.
 */
public class LoadActivity extends Activity {

    private static final String EXTRA_RETURN = "load.return";
    private static final long CHECK_DELAY = 100L;

    private final Handler handler = new Handler();

    private final Runnable checkInitialized = new Runnable() {
        @Override
        public void run() {
            if (!Application.getInstance().isInitialized()) {
                handler.postDelayed(this, CHECK_DELAY);
                return;
            }
            if (!getIntent().getBooleanExtra(EXTRA_RETURN, false)) {
                startActivity(MainActivity.createIntent(LoadActivity.this));
            }
            finish();
        }
    };

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LoadActivity.class);
        intent.putExtra(EXTRA_RETURN, true);
        return intent;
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
        handler.removeCallbacks(checkInitialized);
        super.onDestroy();
    }
}
