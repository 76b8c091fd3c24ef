/*
 * Robolectric test of the launcher screen's timing: it looks up the launcher activity through the
 * package manager, starts it, and advances the main looper's clock in two steps. After 1200 ms
 * nothing has started and the screen is still open; by 1800 ms Act_main has been started and the
 * launcher is finishing.
 */
package com.soltelio.mumblexmas.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashOpensMainHalfASecondAfterTheGifCompletes() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.soltelio.mumblexmas");
        // Looking the class up by name makes the test follow whatever activity the manifest marks
        // as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // The GIF has four frames of 250 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // 1200 ms is past the GIF's 1000 ms but short of the 1500 ms mark, so nothing may have
        // started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Brings the clock to 1800 ms, past the 1500 ms at which Act_main must have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Act_main.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
