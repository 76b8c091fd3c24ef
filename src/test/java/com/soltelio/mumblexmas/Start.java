package com.soltelio.mumblexmas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start here (README): with the API server's stand-in up, launches the activity that the manifest's
 * launch intent names, then each activity that the running one starts, until the home screen shows its block.
 * Run: mvn test -Dtest=Start (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        apiserver.ApiServer.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity current = null;
        for (int step = 0; step < 300; step++) {
            if (intent != null) {
                System.out.println("Start: opening " + intent.getComponent().getShortClassName());
                current = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            intent = shadowOf(current).getNextStartedActivity();
            ImageView home = current.findViewById(R.id.main_img);
            if (home != null && home.getDrawable() != null
                    && current.findViewById(R.id.main_fab_photo).getVisibility() == View.VISIBLE) {
                System.out.println("Start: the home screen shows its sticker block; camera and gallery are ready");
                return;
            }
        }
        throw new AssertionError("the home screen did not load its block");
    }
}
