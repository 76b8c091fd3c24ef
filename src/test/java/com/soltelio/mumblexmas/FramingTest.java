/*
 * Tests Act_editing's PhotoView framing and how the screen is left. Once the photo loads, its
 * scale and minimum scale must equal the square's side divided by the photo's short side as fitted
 * at scale 1, rounded to two decimals, so the photo covers the square. Back and discard both show
 * the unsaved-changes dialog: the negative button stays and the positive one finishes. Opened
 * without extras, the editor finishes during create, before any content view exists.
 */
package com.soltelio.mumblexmas;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;
import com.soltelio.mumblexmas.Act_photoediting.Act_editing;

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

/** Framing the photo in Act_editing, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {

    /**
     * One round of 20 ms of looper time plus a 20 ms real sleep.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    private static AlertDialog askedToLeave(Act_editing editing) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(editing.getString(R.string.really_exit_unsaved_lost),
                BlockTest.message(dialog));
        return dialog;
    }

    @Test
    public void photoFillsTheSquareByItsShortSideAndLeavingAsks() throws Exception {
        ApiServer.start();
        Act_editing editing = EditingTest.openEditor("https://localhost:18443/files/star.png");

        PhotoView img = editing.findViewById(R.id.editing_img);
        // A scale other than 1 means setImage has applied its scale. The ten extra rounds let the
        // full image replace the thumbnail.
        for (int i = 0; i < 500 && img.getScale() == 1f; i++) idle();
        for (int i = 0; i < 10; i++) idle(); // lets the full image follow the thumbnail

        // The scale setImage computes: the square's side over the short side of the photo fitted at scale 1.
        Drawable d = img.getDrawable();
        assertEquals(300f / 200f, (float) d.getIntrinsicWidth() / d.getIntrinsicHeight(), 0.02);
        // fit is the fit-centre scale at zoom 1: the smaller of the padded width over the image
        // width and the padded height over the image height.
        float fit = Math.min((float) (img.getWidth() - img.getPaddingLeft() - img.getPaddingRight()) / d.getIntrinsicWidth(),
                (float) (img.getHeight() - img.getPaddingTop() - img.getPaddingBottom()) / d.getIntrinsicHeight());
        View square = editing.findViewById(R.id.editing_view_layout);
        float side = square.getHeight();
        assertEquals(img.getWidth(), side, 0);
        // For a 400 px square, fit = min(400/300, 400/200) = 1.333, the fitted height is 266.7,
        // and expected = round(400 / 266.7 × 100) / 100 = 1.5.
        float expected = Math.round(side / (fit * d.getIntrinsicHeight()) * 100) / 100f;
        assertTrue(expected > 1);
        assertEquals(expected, img.getScale(), 0.001);
        assertEquals(expected, img.getMinimumScale(), 0.001);
        RectF shown = img.getDisplayRect();
        // The displayed rect must be the square's side high and 1.5 times as wide, within 1 % and
        // 2 %.
        assertEquals(side, shown.height(), side * 0.01);
        assertEquals(side * 300 / 200, shown.width(), side * 0.02);
        // The photo must cover the square from top to bottom, with 1 px allowed for rounding.
        assertTrue(shown.top <= square.getTop() + 1 && shown.bottom >= square.getBottom() - 1);

        // Back asks; no stays.
        editing.onBackPressed();
        // The negative button keeps the editor open.
        askedToLeave(editing).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(editing.isFinishing());

        // Discard asks; yes finishes.
        editing.findViewById(R.id.editing_btn_discard).performClick();
        AlertDialog dialog = askedToLeave(editing);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(editing.isFinishing());

        // Opened with no extras, it closes at once, before showing anything.
        Act_editing empty = Robolectric.buildActivity(Act_editing.class,
                new Intent(RuntimeEnvironment.getApplication(), Act_editing.class)).create().get();
        // Only create runs. The screen finishes before a layout is set, so the image view lookup
        // returns null.
        assertTrue(empty.isFinishing());
        assertEquals(null, empty.findViewById(R.id.editing_img));
    }
}
