/*
 * The app's start under Robolectric, as a phone would start it: the stand-in tracking server runs,
 * the launcher intent of the package opens MainActivity, and the screen it reaches is written to
 * target/start.png. Not a test; the README's start command runs it.
 */
package stubserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.boot();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Host.launch(launcher);
        Host.waitFor(() -> true);
        try {
            // MainActivity hands over to the login screen while no one is logged in
            screen = Host.launchNext();
            Host.waitFor(() -> true);
        } catch (AssertionError stayed) {
            // MainActivity is the screen reached
        }
        File png = new File("target/start.png");
        Host.screenshot(screen, png);
        System.out.println("start: " + screen.getClass().getSimpleName() + " shown, screen written to " + png.getAbsolutePath());
    }
}
