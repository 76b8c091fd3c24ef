/*
 * Tests the photo path: Act_main's photo button, the lens dialog, Act_camera and the return to
 * Act_editing. Pictures come from io.fotoapparat.Fotoapparat, whose BACK_LENS_COLOR and
 * FRONT_LENS_COLOR constants the saved JPEG is compared against. Act_camera returns the saved
 * file's URI under "sUri". Act_main turns that result into an Act_editing start that also carries
 * block 279's sticker URLs under "s_stickers". Here waitFor asserts its condition after polling,
 * so a timeout fails at the wait itself.
 */
package com.soltelio.mumblexmas;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.soltelio.mumblexmas.Act_photoediting.Act_camera;
import com.soltelio.mumblexmas.Act_photoediting.Act_editing;
import com.soltelio.mumblexmas.Activities.Act_main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import apiserver.ApiServer;
import io.fotoapparat.Fotoapparat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera button, the lens sheet, Act_camera on the stand-in device, and the hand-over to the editor. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Unlike BlockTest.waitFor, a condition still false after 500 rounds fails the test here.
        assertTrue(condition.holds());
    }

    /** JPEG leaves a plain colour within a few steps of the lens's. */
    private static void assertLensColor(int lens, int pixel) {
        // Each channel may differ from the lens colour by at most 15, which leaves room for JPEG
        // rounding.
        assertTrue(Math.abs(Color.red(pixel) - Color.red(lens)) < 16 && Math.abs(Color.green(pixel) - Color.green(lens)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(lens)) < 16);
    }

    private static int flashIcon(ImageView flash) {
        // getCreatedFromResId gives the resource the icon drawable was loaded from, so the flash
        // state is read through its icon.
        return shadowOf(flash.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void backCameraPhotoOpensEditorWithStickers() throws Exception {
        ApiServer.start();
        // Granting these permissions up front means no permission request comes before the dialog.
        // The camera feature flag makes the device report a camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Act_main main = Robolectric.buildActivity(Act_main.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        final View photo = main.findViewById(R.id.main_fab_photo);
        waitFor(new Condition() {
            public boolean holds() {
                return photo.getVisibility() == View.VISIBLE;
            }
        });

        photo.performClick();
        ArrayList<View> found = new ArrayList<>();
        // Clicks every Button in the latest dialog whose text equals R.string.back, finding it by
        // text rather than by id.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, main.getString(R.string.back), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            if (view instanceof Button) view.performClick();
        // The lens choice must start Act_camera for a result, with "back" set to true.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Act_camera.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("back", false));

        final Act_camera shot = Robolectric.buildActivity(Act_camera.class, camera).setup().get();
        ImageView flash = shot.findViewById(R.id.camera_img_flash);
        // The flash starts on, and each click swaps the icon: on, off, on.
        assertEquals(R.drawable.icon_flash_on, flashIcon(flash));
        flash.performClick();
        assertEquals(R.drawable.icon_flash_off, flashIcon(flash));
        flash.performClick();
        assertEquals(R.drawable.icon_flash_on, flashIcon(flash));

        shot.findViewById(R.id.camera_btn).performClick();
        // The shutter saves the picture asynchronously, so the test waits until the activity is
        // finishing with its result.
        waitFor(new Condition() {
            public boolean holds() {
                return shot.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(shot).getResultCode());
        Intent result = shadowOf(shot).getResultIntent();
        String sUri = result.getStringExtra("sUri");
        Bitmap picture = BitmapFactory.decodeFile(Uri.parse(sUri).getPath());
        // The back lens's biggest size, 1280x960, halved by Act_camera's downsampling.
        assertEquals(640, picture.getWidth());
        assertEquals(480, picture.getHeight());
        assertLensColor(Fotoapparat.BACK_LENS_COLOR, picture.getPixel(320, 240));

        // A second Act_camera leaves through its back image without shooting and finishes straight
        // away.
        Act_camera left = Robolectric.buildActivity(Act_camera.class, camera).setup().get();
        left.findViewById(R.id.camera_img_back).performClick();
        assertTrue(left.isFinishing());

        // Passing the camera result back to Act_main starts the editor. The sticker list is the
        // same ordered list GalleryTest expects for block 279.
        shadow.receiveResult(camera, Activity.RESULT_OK, result);
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(Act_editing.class.getName(), edit.getComponent().getClassName());
        assertEquals(sUri, edit.getStringExtra("sUri"));
        assertEquals(Arrays.asList("https://localhost:18443/files/star.png", "https://localhost:18443/files/tree.png",
                "https://localhost:18443/files/bell.png"), edit.getStringArrayListExtra("s_stickers"));
    }

    @Test
    public void withoutBackCameraTheFrontLensShoots_andACameraErrorClosesTheScreen() throws Exception {
        // This test never sets FEATURE_CAMERA. The picture still asks for the back lens but comes
        // out with the front lens's size and colour.
        Intent camera = new Intent(RuntimeEnvironment.getApplication(), Act_camera.class).putExtra("back", true);
        final Act_camera shot = Robolectric.buildActivity(Act_camera.class, camera).setup().get();
        shot.findViewById(R.id.camera_btn).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return shot.isFinishing();
            }
        });
        // The front lens gives 640 x 480, halved to 320 x 240, so (160, 120) is the centre pixel.
        Bitmap picture = BitmapFactory.decodeFile(Uri.parse(shadowOf(shot).getResultIntent().getStringExtra("sUri")).getPath());
        assertEquals(320, picture.getWidth()); // the front lens's biggest size, 640x480, halved
        assertLensColor(Fotoapparat.FRONT_LENS_COLOR, picture.getPixel(160, 120));

        // Stopped, the camera refuses the picture: its error dialog shows, and leaving it closes the screen.
        Act_camera broken = Robolectric.buildActivity(Act_camera.class, camera).setup().pause().stop().get();
        // This activity was paused and stopped before the click, so taking the picture fails.
        broken.findViewById(R.id.camera_btn).performClick();
        // Idling runs the posted error handling that opens the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(broken.getString(R.string.error_using_camera_try_again_or_use_stock_camera_app),
                BlockTest.message(dialog));
        // The positive button dismisses the error dialog and finishes the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broken.isFinishing());
    }
}
