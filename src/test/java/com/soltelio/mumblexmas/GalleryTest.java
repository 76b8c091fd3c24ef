/*
 * Tests Act_main's gallery button. Before each test, a fresh Act_main is polled, up to 1000
 * rounds, until the gallery button shows, which means block 279 has loaded. With storage
 * permissions granted, a click starts ACTION_PICK, and the returned URI opens Act_editing with
 * that URI and the block's stickers. Without them, a click requests both permissions. Any denial
 * shows a dialog and starts no picker, while a full grant opens the picker.
 */
package com.soltelio.mumblexmas;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.soltelio.mumblexmas.Act_photoediting.Act_editing;
import com.soltelio.mumblexmas.Activities.Act_main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The gallery button, its permissions and the hand-over to the editor. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The stickers of the stand-in's block 279 in order, without the section not yet available. */
    private static final List<String> STICKERS_OF_BLOCK_279 = Arrays.asList("https://localhost:18443/files/star.png",
            "https://localhost:18443/files/tree.png", "https://localhost:18443/files/bell.png");

    private Act_main main;
    private ShadowActivity shadow;

    @Before
    public void openHomeWithItsBlock() throws Exception {
        ApiServer.start();
        main = Robolectric.buildActivity(Act_main.class).setup().get();
        shadow = shadowOf(main);
        View gallery = main.findViewById(R.id.main_fab_gallery);
        for (int i = 0; i < 1000 && gallery.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, gallery.getVisibility());
    }

    @Test
    public void pickedPhotoOpensEditorWithStickers() {
        shadowOf(main.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.main_fab_gallery).performClick();

        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // receiveResult delivers the pick result to Act_main's onActivityResult with the same
        // intent that started the picker.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        Intent edit = shadow.getNextStartedActivity();
        assertEquals(Act_editing.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.toString(), edit.getStringExtra("sUri"));
        // The order of the sticker URLs is checked as well as their contents.
        assertEquals(STICKERS_OF_BLOCK_279, edit.getStringArrayListExtra("s_stickers"));
    }

    @Test
    public void denialShowsDialogAndGrantGoesToPicker() {
        main.findViewById(R.id.main_fab_gallery).performClick();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        // Robolectric also records the permission request as a started activity. Taking it off the
        // queue here keeps it from being read as the picker later.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivityForResult().intent.getAction());

        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.need_permissions_to_use_app),
                BlockTest.message(dialog));
        // After the denial, no picker was started.
        assertNull(shadow.getNextStartedActivityForResult());

        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivityForResult().intent.getAction());
    }
}
