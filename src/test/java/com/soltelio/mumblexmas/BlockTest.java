/*
 * Robolectric tests that start ApiServer before each test, drive Act_main and check what the home
 * screen shows once Task_getBlock has run. waitFor and dialogText are the shared polling helpers,
 * and CameraTest, EditingTest, FramingTest and GalleryTest also reuse message. openLoadedHome is
 * the common precondition: it waits for the first block and checks it. The tests then start a
 * second fetch, go offline and reopen, or build the activity while already offline.
 */
package com.soltelio.mumblexmas;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelio.mumblexmas.Activities.Act_main;
import com.soltelio.mumblexmas.Tasks.Task_getBlock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Act_main loads block 279 through Task_getBlock, from the stand-in server or the cache. */
@RunWith(RobolectricTestRunner.class)
public class BlockTest {

    interface Check {
        boolean ok();
    }

    /**
     * Polls at most 500 rounds and never asserts by itself. On a timeout it returns quietly, so
     * each caller checks the outcome afterwards.
     */
    static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 500 && !check.ok(); i++) {
            // Both steps are needed. Idling the looper runs posted UI callbacks, and the real
            // sleep gives background threads such as the network fetch time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the ConnectivityManager report no connection, which sends
        // the app down its offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The message of the latest dialog while it shows, else null. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields null both when no dialog was ever shown and when the latest one was dismissed, so
        // a stale dialog never matches an expected text.
        return dialog == null || !dialog.isShowing() ? null : message(dialog);
    }

    static String message(Dialog dialog) {
        // android.R.id.message is the platform id of an AlertDialog's message view. A dialog
        // without that view yields null.
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    @Before
    public void startServer() throws Exception {
        ApiServer.start();
    }

    /** Resumes a new Act_main and waits until the block is shown; asserts image, both buttons and the stopped spinner. */
    private Act_main openLoadedHome() throws InterruptedException {
        final Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
        final ImageView img = main.findViewById(R.id.main_img);
        final View camera = main.findViewById(R.id.main_fab_photo);
        final View gallery = main.findViewById(R.id.main_fab_gallery);
        final View spinner = main.findViewById(R.id.main_progress_view);
        // Waits for all four states together, because the image, the buttons and the spinner
        // change at different moments. Asserting on only one of them would race the rest.
        waitFor(new Check() {
            @Override
            public boolean ok() {
                return img.getDrawable() != null && camera.getVisibility() == View.VISIBLE
                        && gallery.getVisibility() == View.VISIBLE && spinner.getVisibility() != View.VISIBLE;
            }
        });
        Drawable shown = img.getDrawable();
        // While a cross-fade runs, the view holds a TransitionDrawable whose layer 1 is the new
        // image. Reading that layer makes the pixel check see the loaded bitmap.
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        assertEquals(0xFFC62828, ((BitmapDrawable) shown).getBitmap().getPixel(0, 0)); // the colour of block 279's home.png
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertTrue(spinner.getVisibility() != View.VISIBLE);
        return main;
    }

    private void waitForDialog(final String text) throws InterruptedException {
        waitFor(new Check() {
            @Override
            public boolean ok() {
                return text.equals(dialogText());
            }
        });
        assertEquals(text, dialogText());
    }

    @Test
    public void homeShowsTheBlock() throws Exception {
        openLoadedHome();
    }

    @Test
    public void noStickersAndServerMessage() throws Exception {
        Act_main main = openLoadedHome();
        // Starts a second fetch, for block 280, after block 279 is on screen. The asserts then
        // expect the no-stickers dialog and both buttons left without click listeners.
        new Task_getBlock(main.getApplicationContext(), 280, true).execute();
        waitForDialog(main.getString(R.string.no_stickers));
        assertFalse(main.findViewById(R.id.main_fab_photo).hasOnClickListeners());
        assertFalse(main.findViewById(R.id.main_fab_gallery).hasOnClickListeners());

        new Task_getBlock(main.getApplicationContext(), 999, true).execute();
        // The error text returned by the server for an unknown block must reach the dialog word
        // for word.
        waitForDialog("Block 999 does not exist.");
    }

    @Test
    public void offlineUsesTheCache() throws Exception {
        openLoadedHome();
        // The second call builds a fresh activity while offline, so it passes only if block 279
        // from the first load is read from the cache.
        goOffline();
        openLoadedHome();
    }

    @Test
    public void offlineWithNothingCached() throws Exception {
        goOffline();
        Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
        // With no network and nothing cached, the no-connection dialog must show and the spinner
        // must not be left running.
        waitForDialog(main.getString(R.string.error_no_connection));
        assertTrue(main.findViewById(R.id.main_progress_view).getVisibility() != View.VISIBLE);
    }
}
