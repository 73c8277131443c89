/*
 * Checks that starting the main screen with no saved session starts the login screen.
 */
package com.quaririo.thaistartaxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void emptySessionBringsUpLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // getNextStartedActivity takes the latest started intent; if none was started it is null,
        // and the test fails with a NullPointerException rather than an assertion.
        Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
