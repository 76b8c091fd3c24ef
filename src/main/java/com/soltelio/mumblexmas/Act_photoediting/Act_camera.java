/*
 * Runs a full-screen camera screen built on the Fotoapparat library and hands the caller one
 * processed photo. onCreate chooses which lens to prefer from the "back" intent extra and whether
 * the device has a back camera, builds the camera, and sizes the shutter button. onStart and
 * onStop start and stop the camera, and the started flag keeps those calls paired. A click toggles
 * the flash, closes the screen or calls takePhoto. takePhoto saves the picture to a file from C_F,
 * then a background task shrinks it, rotates it by its EXIF orientation and rewrites it, before
 * the file URI is returned under "sUri" with RESULT_OK.
 */
package com.soltelio.mumblexmas.Act_photoediting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.media.ExifInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.soltelio.mumblexmas.CC.C_F;
import com.soltelio.mumblexmas.CC.MaterialProgressDialog;
import com.soltelio.mumblexmas.R;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.error.CameraErrorCallback;
import io.fotoapparat.hardware.CameraException;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.selector.FlashSelectors;
import io.fotoapparat.parameter.selector.FocusModeSelectors;
import io.fotoapparat.parameter.selector.LensPositionSelectors;
import io.fotoapparat.parameter.selector.Selectors;
import io.fotoapparat.parameter.selector.SizeSelectors;
import io.fotoapparat.parameter.update.UpdateRequest;
import io.fotoapparat.result.PendingResult;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Act_camera extends AppCompatActivity implements View.OnClickListener {
    private CameraView cameraView;
    private ImageView img_back, img_flash;
    private View cameraBtn;
    private Fotoapparat fotoapparat;
    /**
     * started is true only between a fotoapparat.start() and its matching stop(). flash mirrors
     * the current flash selector, with true meaning auto; it starts true to match the auto-first
     * flash selector in every builder.
     */
    private boolean started=false, flash = true;
    /**
     * Progress dialog shown while the saved photo is being processed; onPostExecute dismisses it
     * just before the screen finishes.
     */
    private MaterialProgressDialog pD;
    /**
     * Preferred lens, true meaning the back lens; it is read from the "back" intent extra, which
     * defaults to true when absent.
     */
    private boolean back = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().getExtras() == null){
            finish();
        }
        back = getIntent().getBooleanExtra("back", true);
        setContentView(R.layout.act_camera);
        cameraView = findViewById(R.id.camera_view);
        img_back = findViewById(R.id.camera_img_back);
        img_flash = findViewById(R.id.camera_img_flash);
        cameraBtn = findViewById(R.id.camera_btn);
            // The three builders differ only in lens order. The back lens comes first only when
            // the caller asks for it and C_F reports a back camera; otherwise the front lens comes
            // first. firstAvailable falls back to the other lens, so a device with one camera
            // still opens it. Focus falls from continuous to auto to fixed, and flash falls from
            // auto to off.
            if(back){
                if (C_F.hasBackCamera(getApplicationContext()))
                    fotoapparat = Fotoapparat
                            .with(getApplicationContext())
                            .into(cameraView)
                            .previewScaleType(ScaleType.CENTER_CROP)
                            .photoSize(SizeSelectors.biggestSize())
                            .lensPosition(Selectors.firstAvailable(
                                    LensPositionSelectors.back(), LensPositionSelectors.front()
                            ))
                            .focusMode(Selectors.firstAvailable(
                                    FocusModeSelectors.continuousFocus(),
                                    FocusModeSelectors.autoFocus(),
                                    FocusModeSelectors.fixed()
                            ))
                            .flash(Selectors.firstAvailable(
                                    FlashSelectors.autoFlash(), FlashSelectors.off()
                            ))
                            .cameraErrorCallback(new CameraErrorCallback() {
                                // The error dialog gets the activity itself, not the application
                                // context that the builder uses.
                                @Override
                                public void onError(CameraException e) {
                                    C_F.showAlertDialogForErrorAndExit(
                                            Act_camera.this, getString(R.string.error_using_camera_try_again_or_use_stock_camera_app)
                                    );
                                }
                            })
                            .build();
                else
                    fotoapparat = Fotoapparat
                            .with(getApplicationContext())
                            .into(cameraView)
                            .previewScaleType(ScaleType.CENTER_CROP)
                            .photoSize(SizeSelectors.biggestSize())
                            .lensPosition(Selectors.firstAvailable(
                                    LensPositionSelectors.front(), LensPositionSelectors.back()
                            ))
                            .focusMode(Selectors.firstAvailable(
                                    FocusModeSelectors.continuousFocus(),
                                    FocusModeSelectors.autoFocus(),
                                    FocusModeSelectors.fixed()
                            ))
                            .flash(Selectors.firstAvailable(
                                    FlashSelectors.autoFlash(), FlashSelectors.off()
                            ))
                            .cameraErrorCallback(new CameraErrorCallback() {
                                @Override
                                public void onError(CameraException e) {
                                    C_F.showAlertDialogForErrorAndExit(
                                            Act_camera.this, getString(R.string.error_using_camera_try_again_or_use_stock_camera_app)
                                    );
                                }
                            })
                            .build();
            }
            else{
                // Front-first order when the caller asked for the front lens, falling back to the
                // back lens.
                fotoapparat = Fotoapparat
                        .with(getApplicationContext())
                        .into(cameraView)
                        .previewScaleType(ScaleType.CENTER_CROP)
                        .photoSize(SizeSelectors.biggestSize())
                        .lensPosition(Selectors.firstAvailable(
                                LensPositionSelectors.front(), LensPositionSelectors.back()
                        ))
                        .focusMode(Selectors.firstAvailable(
                                FocusModeSelectors.continuousFocus(),
                                FocusModeSelectors.autoFocus(),
                                FocusModeSelectors.fixed()
                        ))
                        .flash(Selectors.firstAvailable(
                                FlashSelectors.autoFlash(), FlashSelectors.off()
                        ))
                        .cameraErrorCallback(new CameraErrorCallback() {
                            @Override
                            public void onError(CameraException e) {
                                C_F.showAlertDialogForErrorAndExit(
                                        Act_camera.this, getString(R.string.error_using_camera_try_again_or_use_stock_camera_app)
                                );
                            }
                        })
                        .build();
            }
        // Makes the shutter button a square one sixth of the screen width. For example, a 1080 px
        // wide screen gives 1080 / 6 = 180, so the button is 180 x 180 px.
        int size = C_F.getScreenWidth(this) / 6;
        cameraBtn.getLayoutParams().width = size;
        cameraBtn.getLayoutParams().height = size;
        img_flash.setOnClickListener(this);
        img_back.setOnClickListener(this);
        cameraBtn.setOnClickListener(this);
        pD = new MaterialProgressDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the camera each time the screen becomes visible, but never twice without a stop in
        // between.
        if (!started) {
            fotoapparat.start();
            started = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the camera when the screen is hidden. Clearing started lets the next onStart
        // open it again.
        if (started) {
            fotoapparat.stop();
            started = false;
        }
    }

    @Override
    public void onClick(View view) {
        // These are separate ifs, and each compares against a different view id, so one click
        // triggers at most one action.
        if(view.getId() == img_back.getId()){
            finish();
        }
        // The flash toggles only while the camera is started. Each tap flips between off and auto,
        // and it updates the camera parameter, the flag and the icon together so the three stay in
        // step.
        if(view.getId() == img_flash.getId() && started){
            if(flash){
                fotoapparat.updateParameters(
                        UpdateRequest.builder()
                                .flash(FlashSelectors.off())
                                .build()
                );
                flash = false;
                img_flash.setImageResource(R.drawable.icon_flash_off);
            }
            else{
                fotoapparat.updateParameters(
                        UpdateRequest.builder()
                                .flash(FlashSelectors.autoFlash())
                                .build()
                );
                flash = true;
                img_flash.setImageResource(R.drawable.icon_flash_on);
            }
        }
        if(view.getId() == cameraBtn.getId()){
            takePhoto();
        }
    }

    /**
     * The picture is written to the C_F file asynchronously. The callback runs only after
     * saveToFile has finished, and then the heavy bitmap work moves to an AsyncTask.
     */
    public void takePhoto(){
        final File file = C_F.getOutputMediaFile();
        PhotoResult photoResult = fotoapparat.takePicture();
        photoResult.saveToFile(file).whenDone(new PendingResult.Callback<Void>() {
            @Override
            public void onResult(Void result) {
                new AsyncTask<Void, Void, Void>(){
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // inSampleSize 2 decodes at half the width and half the height, which is a
                        // quarter of the pixels. A 4000 x 3000 capture becomes 2000 x 1500, so the
                        // rewritten file is smaller than the camera's original. ARGB_8888 uses 4
                        // bytes per pixel.
                        BitmapFactory.Options options=new BitmapFactory.Options();
                        options.inPreferredConfig= Bitmap.Config.ARGB_8888;
                        options.inSampleSize=2;
                        Bitmap bitmap= BitmapFactory.decodeFile(file.getAbsolutePath(),options);
                        ExifInterface exifInterface = null;
                        try {
                            // EXIF is read from the file the camera wrote, before it is
                            // overwritten. The JPEG that Bitmap.compress produces carries no EXIF
                            // orientation, so this is the only point where the tag is available.
                            exifInterface = new ExifInterface(file.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // ORIENTATION_UNDEFINED is returned when the tag is missing.
                        // C_F.rotateBitmap receives the raw tag value and turns it into the
                        // upright bitmap.
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);
                        Bitmap bmRotated = C_F.rotateBitmap(bitmap, orientation);
                        bitmap.recycle();
                        // Overwrite the saved photo with the rotated bitmap
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(file);
                            // Quality 100 re-encodes the rotated, downscaled image into the same
                            // path. The caller therefore receives an upright image and never sees
                            // the camera's raw file.
                            bmRotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            bmRotated.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The stream is closed in finally, whether or not compress threw.
                            try {
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        bitmap.recycle();
                        return null;
                    }
                    // Runs on the main thread once the file has been rewritten. It dismisses the
                    // progress dialog and returns the file URI as a string extra named "sUri",
                    // which the caller has to parse back into a Uri.
                    @Override protected void onPostExecute(Void aVoid) {
                        pD.dismiss();
                        Uri uri = Uri.fromFile(file);
                        Intent in = new Intent();
                        in.putExtra("sUri", uri.toString());
                        setResult(RESULT_OK, in);
                        finish();
                    }
                }.execute();
                // The dialog is shown right after the task is queued and stays up until
                // onPostExecute dismisses it.
                pD.show();
            }
        });
    }
}
