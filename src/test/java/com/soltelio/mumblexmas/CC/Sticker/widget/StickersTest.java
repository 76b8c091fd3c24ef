/*
 * Tests sticker placement in two ways. One runs the whole Act_editing through
 * EditingTest.openEditor with ApiServer, then clicks strip images and the remove and confirm texts
 * while checking MotionView's entities list and its selected field. The others build a bare 400 x
 * 400 MotionView with blank bitmaps and dispatch synthetic MotionEvents to it, to check
 * hit-testing, the choice between overlapping stickers and dragging. idle moves the main looper
 * forward and sleeps, so downloads and posted work can progress.
 */
package com.soltelio.mumblexmas.CC.Sticker.widget;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.soltelio.mumblexmas.Act_photoediting.Act_editing;
import com.soltelio.mumblexmas.CC.Sticker.viewmodel.Layer;
import com.soltelio.mumblexmas.CC.Sticker.widget.entity.ImageEntity;
import com.soltelio.mumblexmas.EditingTest;
import com.soltelio.mumblexmas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Placing stickers in Act_editing, and the touch rules of MotionView. */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {

    private static void idle(int millis) throws InterruptedException
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(20);
    }

    @Test
    public void stripImageAddsSelectedSticker_removeDeletes_confirmUnselects() throws Exception
    {
        ApiServer.start();
        Act_editing editing = EditingTest.openEditor("https://localhost:18443/files/gift.png");

        LinearLayout strip = editing.findViewById(R.id.editing_layout_sticker);
        // One sticker URL gives a strip of 3 children (1 + 2 × 1, as in EditingTest.waitForStrip),
        // and child 1 is the sticker image clicked below.
        for (int i = 0; i < 500 && strip.getChildCount() < 3; i++) idle(20);
        assertEquals(3, strip.getChildCount());

        MotionView motionView = editing.findViewById(R.id.editing_stickers_motion_view);
        // Pressing OK ends framing. The 1000 ms of idling lets the motion view become visible
        // before a sticker is placed.
        editing.findViewById(R.id.editing_btn_ok).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, motionView.getVisibility());

        strip.getChildAt(1).performClick();
        idle(20);
        assertEquals(1, motionView.entities.size());
        assertSame(motionView.entities.get(0), motionView.selected);
        Layer layer = motionView.selected.getLayer();
        assertTrue(motionView.getWidth() > 0);
        // A new sticker is centred: on a 400 x 400 view its layer sits at (200, 200).
        assertEquals(motionView.getWidth() / 2f, layer.getX(), 0.01f);
        assertEquals(motionView.getHeight() / 2f, layer.getY(), 0.01f);

        // Remove deletes the selected sticker and clears the selection. Confirm, further down,
        // keeps the sticker and only clears the selection.
        editing.findViewById(R.id.editing_stickers_txt_remove).performClick();
        assertEquals(0, motionView.entities.size());
        assertNull(motionView.selected);

        strip.getChildAt(1).performClick();
        idle(20);
        editing.findViewById(R.id.editing_stickers_txt_confirm).performClick();
        assertEquals(1, motionView.entities.size());
        assertNull(motionView.selected);
    }

    /** A 400 x 400 view; each 100 x 100 sticker becomes 160 x 160 (0.4 of the canvas). */
    private static MotionView motionView(int stickers)
    {
        MotionView view = new MotionView(RuntimeEnvironment.getApplication(), null);
        // Measure and layout are needed because the view has no window. Without them getWidth is 0
        // and addEntityAndPosition has no canvas to centre the sticker in.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        for (int i = 0; i < stickers; i++) {
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            view.addEntityAndPosition(new ImageEntity(new Layer(), bitmap, 400, 400));
        }
        return view;
    }

    private static void touch(View view, int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // Meta state is 0. The event is recycled after dispatch because obtain takes it from a
        // pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, float x, float y)
    {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void tapOutsideEveryStickerSelectsNone()
    {
        MotionView view = motionView(1);
        // The sticker is centred at (200, 200) and spans 120 to 280 on each axis, so (210, 210)
        // hits it and (100, 300) misses.
        tap(view, 210, 210);
        assertSame(view.entities.get(0), view.selected);
        tap(view, 100, 300);
        assertNull(view.selected);
    }

    @Test
    public void dragMovesSelectedStickerByFingerDistance()
    {
        MotionView view = motionView(1);
        // The press at (190, 210) lands on the sticker. The finger then moves by (30, 40) and (30,
        // 40), 60 by 80 in all, so the centre goes from (200, 200) to (260, 280).
        touch(view, MotionEvent.ACTION_DOWN, 190, 210);
        touch(view, MotionEvent.ACTION_MOVE, 220, 250);
        touch(view, MotionEvent.ACTION_MOVE, 250, 290);
        touch(view, MotionEvent.ACTION_UP, 250, 290);
        Layer layer = view.entities.get(0).getLayer();
        assertEquals(260f, layer.getX(), 0.01f);
        assertEquals(280f, layer.getY(), 0.01f);
    }

    @Test
    public void tapWhereTwoStickersOverlapSelectsTheTopOne()
    {
        MotionView view = motionView(2);
        ImageEntity bottom = view.entities.get(0), top = view.entities.get(1);
        // After the shift the top sticker spans 180 to 340. (150, 150) lies only inside the bottom
        // sticker, while (250, 250) lies inside both and must pick the one added later.
        top.getLayer().postTranslate(60, 60);
        tap(view, 150, 150);
        assertSame(bottom, view.selected);
        tap(view, 250, 250);
        assertSame(top, view.selected);
    }
}
