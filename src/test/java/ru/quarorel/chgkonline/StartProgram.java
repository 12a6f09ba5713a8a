/*
 * Launches the app once through AppDriver and reports the screen it ends on, for looking at the
 * start-up without a device.
 */
package ru.quarorel.chgkonline;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (mvn test -Dtest=StartProgram): starts the stand-in server, launches the launcher activity,
 * follows it to the screen that settles, prints that screen's activity and texts, and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Activity shown = AppDriver.launch();
        // Two seconds of run time after launch lets late loads and dialogs appear before the texts
        // are read.
        AppDriver.run(2000);
        System.out.println("Activity: " + shown.getClass().getName());
        // Newlines are flattened so that each text prints on one line.
        for (String text : AppDriver.texts(shown)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        File png = new File("target/screen.png");
        AppDriver.screenshot(shown, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
