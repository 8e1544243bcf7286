package com.melvolin.smarrt;

import com.melvolin.smarrt.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): runs the app from its launcher against the stand-in server, waits for
 * the home feed, prints the texts on screen and saves target/screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("stand-in API server: " + TestApp.server.url());
        final MainActivity main = AppDriver.launch(MainActivity.class);
        // the home feed has arrived from the server once its cards show their texts
        AppDriver.waitUntil(() -> AppDriver.texts(main.getWindow().getDecorView()).size() > 8, 20000);
        System.out.println("Texts on screen:");
        for (String text : AppDriver.texts(main.getWindow().getDecorView())) System.out.println("  " + text);
        AppDriver.screenshot(main, "target/screen.png");
        System.out.println("Screenshot: target/screen.png");
    }
}
