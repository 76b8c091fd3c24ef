/*
 * Tests Act_editing's sticker strip and its save-and-share flow. openEditor writes a 300 x 200
 * JPEG to the cache directory and builds the editor with the same extras Act_main sends: the file
 * URI under "sUri" and the sticker URLs under "s_stickers". StickersTest and FramingTest reuse it.
 * Each test starts ApiServer first and places the public Pictures folder in the external storage
 * root. The tests check that downloaded stickers are stored byte for byte, that a failed download
 * ends in the offline dialog and closes the editor, and that a confirmed save is shared through
 * the FileProvider.
 */
package com.soltelio.mumblexmas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltelio.mumblexmas.Act_photoediting.Act_editing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import apiserver.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sticker strip, and saving and sharing the result. */
@RunWith(RobolectricTestRunner.class)
public class EditingTest {

    /**
     * Base URL of the files ApiServer serves on localhost port 18443.
     */
    private static final String FILES = "https://localhost:18443/files/";
    private static final String[] NAMES = {"star", "tree"};

    @Before
    public void startServer() throws Exception {
        ApiServer.start();
        // As on a device, the shared Pictures folder lies in the external storage root (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    private static void idle(int millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(20);
    }

    /** Opens the editor the way Act_main does: the URI of a 300 x 200 photo and the sticker URLs. */
    public static Act_editing openEditor(String... stickers) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A blank 300 x 200 bitmap saved as JPEG at quality 90. FramingTest relies on its 3 : 2
        // aspect.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Act_editing.class)
                .putExtra("sUri", Uri.fromFile(photo).toString())
                .putStringArrayListExtra("s_stickers", new ArrayList<>(Arrays.asList(stickers)));
        // setup runs create, start and resume, so the sticker downloads begin before the method
        // returns.
        return Robolectric.buildActivity(Act_editing.class, in).setup().get();
    }

    /** Waits until the strip holds count images, each with its picture loaded. */
    private static LinearLayout waitForStrip(Act_editing editing, int count) throws Exception {
        LinearLayout strip = editing.findViewById(R.id.editing_layout_sticker);
        // A strip for count stickers has 1 + 2 × count children, for example 5 for two stickers.
        // It is done only when every image at an odd index has a drawable. Polls up to 1000
        // rounds.
        for (int i = 0; i < 1000 && !(strip.getChildCount() == 1 + 2 * count && loaded(strip)); i++) {
            idle(20);
        }
        assertEquals(1 + 2 * count, strip.getChildCount());
        assertTrue(loaded(strip));
        return strip;
    }

    private static boolean loaded(LinearLayout strip) {
        // Starts at 1 and steps by 2, because the sticker ImageViews sit at the odd indexes. Any
        // other layout makes the cast fail.
        for (int i = 1; i < strip.getChildCount(); i += 2) {
            if (((ImageView) strip.getChildAt(i)).getDrawable() == null) return false;
        }
        return true;
    }

    @Test
    public void stickersAreDownloadedAndShownInTheStrip() throws Exception {
        Act_editing editing = openEditor(FILES + NAMES[0] + ".png", FILES + NAMES[1] + ".png");
        waitForStrip(editing, 2);
        for (String name : NAMES) {
            File local = new File(editing.getFilesDir(), ("https:localhost:18443files" + name + ".png"));
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/" + name + ".png").toPath()),
                    Files.readAllBytes(local.toPath()));
        }
    }

    @Test
    public void unreachableStickerShowsOfflineDialogAndCloses() throws Exception {
        // Nothing listens on port 1, so one of the two downloads fails even though the other
        // succeeds.
        Act_editing editing = openEditor(FILES + NAMES[0] + ".png", "https://localhost:1/files/none.png");
        String offline = editing.getString(R.string.offine_not_available);
        // Polls until the latest dialog's message equals the offline text, up to 1000 rounds.
        for (int i = 0; i < 1000 && !offline.equals(BlockTest.message(ShadowDialog.getLatestDialog())); i++) {
            idle(20);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(offline, BlockTest.message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(20);
        assertTrue(editing.isFinishing());
    }

    @Test
    public void savedPictureIsSharedThroughTheFileProvider() throws Exception {
        Act_editing editing = openEditor(FILES + NAMES[0] + ".png");
        LinearLayout strip = waitForStrip(editing, 1);
        // OK ends framing, the 1000 ms of idling shows the motion view, and the strip click and
        // confirm place a sticker, as in StickersTest. Confirm then asks whether to save.
        editing.findViewById(R.id.editing_btn_ok).performClick();
        idle(1000);
        strip.getChildAt(1).performClick();
        idle(20);
        editing.findViewById(R.id.editing_stickers_txt_confirm).performClick();

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editing.getString(R.string.do_you_really_wish_to_save_the_resulting_image), BlockTest.message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(20);

        ArrayList<View> yes = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(yes, editing.getString(R.string.yes), View.FIND_VIEWS_WITH_TEXT);
        // The second dialog's yes button is found by its text.
        yes.get(0).performClick();

        // Sharing starts for a result as an ACTION_CHOOSER wrapping an ACTION_SEND. That intent's
        // EXTRA_STREAM is a content URI under the app's provider authority, readable through the
        // ContentResolver.
        ShadowActivity.IntentForResult chooser = shadowOf(editing).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.soltelio.mumblexmas.provider", uri.getAuthority());
        Bitmap saved = BitmapFactory.decodeStream(editing.getContentResolver().openInputStream(uri));
        assertNotNull(saved);
        // The saved result is square.
        assertEquals(saved.getWidth(), saved.getHeight());

        // A result from the chooser finishes the editor.
        shadowOf(editing).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(editing.isFinishing());
    }
}
