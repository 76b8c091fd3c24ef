/*
 * Home screen that loads a sticker block from the API, then lets the user take a photo or pick one
 * from the gallery and opens Act_editing with that image and the stickers. onResume starts
 * Task_getBlock and shows a spinner while sticker_data is null. The result comes back as a
 * broadcast to onApiResult, which parses the stickers and starts the entrance animations. The two
 * buttons check runtime permissions first, onRequestPermissionsResult continues the chosen action,
 * and onActivityResult forwards the picked or captured image. sticker_data is the shared state
 * that both editing launches read.
 */
package com.soltelio.mumblexmas.Activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.marcoscg.dialogsheet.DialogSheet;
import com.soltelio.mumblexmas.Act_photoediting.Act_camera;
import com.soltelio.mumblexmas.Act_photoediting.Act_editing;
import com.soltelio.mumblexmas.CC.APIManager.AMActivityUtils;
import com.soltelio.mumblexmas.CC.APIManager.AMErrors;
import com.soltelio.mumblexmas.CC.C_F;
import com.soltelio.mumblexmas.CC.Parser;
import com.soltelio.mumblexmas.Data.StickersData;
import com.soltelio.mumblexmas.R;
import com.soltelio.mumblexmas.Tasks.Task_getBlock;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

public class Act_main extends AppCompatActivity implements View.OnClickListener, AMActivityUtils.ApiResultListener {
    private final static int REQ_PERM_CAMERA = 22;
    private static final int REQ_PERMISSION_READ_STORAGE    = 68;
    private ImageView img;
    private FloatingActionButton fab_camera, fab_gallery;
    private RotateLoading progressView;
    /**
     * Records which button last asked for permissions, so onRequestPermissionsResult knows whether
     * to open the camera sheet or the gallery picker.
     */
    private boolean photo;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the camera and
     * gallery results apart by them.
     */
    private int REQ_PHOTO = 12, REQ_GALLERY = 13;
    private int imgHeight, imgY;
    /**
     * Kept from onResume so that onPause can unregister the same receiver instance.
     */
    private BroadcastReceiver bRec;
    /**
     * Stays null until a block has been parsed; once it is set, later resumes skip the network
     * fetch.
     */
    private StickersData sticker_data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        img = findViewById(R.id.main_img);
        fab_camera = findViewById(R.id.main_fab_photo);
        fab_gallery = findViewById(R.id.main_fab_gallery);
        progressView = findViewById(R.id.main_progress_view);

        fab_camera.setOnClickListener(this);
        fab_gallery.setOnClickListener(this);
        // Runs after the buttons are looked up, because it edits their layout params.
        setPositions();
    }

    @Override
    public void onResume(){
        // Only the block action is registered, which matches the single action that onApiResult
        // handles.
        String[] receivers = new String[]{ "com.soltelio.mumblexmas.ACTION_GET_BLOCK"};
        // The receiver is registered on every resume and removed on every pause, so a result that
        // arrives while paused is not delivered here; the next resume then fetches again because
        // sticker_data is still null.
        bRec = AMActivityUtils.initializeReceiverForApiManager(this, this, receivers);
        // The first resume fetches the block and keeps the spinner running until onApiResult stops
        // it.
        if (sticker_data == null) {
            (new Task_getBlock(getApplicationContext(), 279, true)).execute();
            progressView.start();
        }
        else{
            progressView.stop();
        }
        super.onResume();
    }

    @Override
    public void onPause(){
        AMActivityUtils.unregisterForApiManager(this, bRec);
        super.onPause();
    }

    /**
     * Centres a half-screen image band. For example, a screenHeight of 1920 gives imgHeight 960
     * and imgY 1920/2 - 960/2 = 480. With soft keys and a 144 px navigation bar, imgY drops to
     * 336.
     */
    public void setPositions(){
        final int screenHeight = C_F.getScreenHeight(this);
        imgHeight = screenHeight/2;
        imgY = screenHeight/2 - imgHeight/2;
        if(C_F.hasSoftKeys(this)){
            imgY -= C_F.getNavigationBarSize(this);


        }
        // The side margin is 1.3 times the dimension, truncated by the int cast: 40 px gives 52,
        // and 41 px gives 53.3, which becomes 53.
        int margin = (int) (getResources().getDimensionPixelSize(R.dimen.padding_enormous) * 1.3);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.padding_enormous);

        RelativeLayout.LayoutParams paramsCamera = (RelativeLayout.LayoutParams) fab_camera.getLayoutParams();
        RelativeLayout.LayoutParams paramsGallery = (RelativeLayout.LayoutParams) fab_gallery.getLayoutParams();

        // The camera button is inset from the left and the gallery button from the right. Both
        // share the same bottom gap, and the params objects are edited in place.
        paramsCamera.setMargins(margin, 0, 0, marginBottom);
        paramsGallery.setMargins(0, 0, margin, marginBottom);
    }

    /**
     * Must run only after sticker_data is set, since it loads that block's image into img. The
     * image cross-fades in over 800 ms while both buttons slide in from opposite sides.
     */
    public void startAnimations(){
        Glide.with(getApplicationContext())
                .load(sticker_data.getImage())
                .transition(DrawableTransitionOptions.withCrossFade(800))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        //not needed
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.alpha_anim);
                        img.startAnimation(myFadeInAnimation);
                        // Returning false lets Glide still set the drawable into img. The alpha
                        // animation then plays on top of the cross-fade.
                        return false;
                    }
                })
                .into(img);

        Animation animInLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
        Animation animInRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);

        // Both slides use the same 750 ms duration so the two buttons arrive together.
        animInLeft.setDuration(750);
        animInRight.setDuration(750);

        animInLeft.setInterpolator(new AccelerateDecelerateInterpolator());
        animInRight.setInterpolator(new AccelerateDecelerateInterpolator());

        animInLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is switched on as the slide begins, so the button appears together
                // with its entrance.
                fab_camera.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }});

        animInRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                fab_gallery.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }});

        fab_camera.startAnimation(animInLeft);
        fab_gallery.startAnimation(animInRight);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera screen returns its image as a string extra named sUri. A cancelled capture or
        // a missing extra opens nothing.
        if (requestCode == REQ_PHOTO){
            if (resultCode == RESULT_OK){
                String sUri = data.getStringExtra("sUri");
                if (sUri != null) {
                    Intent in = new Intent(this, Act_editing.class);
                    in.putExtra("sUri", sUri);
                    // The editor receives the stickers from the loaded block along with the image.
                    in.putExtra("s_stickers", sticker_data.getStickers());
                    startActivity(in);
                }
            }
        }
        if (requestCode == REQ_GALLERY){
            if (resultCode == RESULT_OK) {
                // The gallery picker returns a content URI in the intent data. It is passed on as
                // a string under the same sUri key that the camera path uses.
                if (data != null && data.getData() != null) {
                    Uri uriImg = data.getData();
                    Intent in = new Intent(Act_main.this, Act_editing.class);
                    in.putExtra("sUri", uriImg.toString());
                    in.putExtra("s_stickers", sticker_data.getStickers());
                    startActivity(in);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Continues only if every requested permission was granted. A single denial, or an
        // interrupted request with no results, shows the error dialog instead.
        boolean ok = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                ok = false;
        }
        if (ok) {
            // The flag set in onClick, rather than requestCode, decides which action continues
            // after the grant.
            if (photo)
                showCameraSheet();
            else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQ_GALLERY);
            }
        }
        else
            C_F.showAlertDialogForError(this, getString(R.string.need_permissions_to_use_app));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == fab_camera.getId()){
            photo=true;
            // The camera path needs all three permissions. If any one is missing, all three are
            // requested together.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                C_F.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQ_PERM_CAMERA);
            else{
                showCameraSheet();
            }
        }
        if (view.getId() == fab_gallery.getId()){
            photo = false;
            // Only the write permission is checked here, but both storage permissions are
            // requested.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                C_F.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_PERMISSION_READ_STORAGE);
            }
            else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQ_GALLERY);
            }
        }
    }
    @Override
    public void onApiResult(Intent data) {
        Bundle extras = data.getExtras();

        if (extras != null) {
            // result and error feed AMErrors, which decides whether the call failed.
            int result = extras.getInt("result");
            String error = extras.getString("error");

            AlertDialog errorDialog = AMErrors.getErrorDialog(this, result, error);

            // A null dialog means the call succeeded and the payload can be parsed.
            if (errorDialog == null) {
                if (data.getAction().equals("com.soltelio.mumblexmas.ACTION_GET_BLOCK")) {
                    //ota talteen lohkon häsä
                    sticker_data = Parser.parseStickers((ArrayList) data.getSerializableExtra("sections"));

                    // An empty sticker list counts as a failure: the animations never start and
                    // the buttons stay hidden.
                    if (!sticker_data.getStickers().isEmpty()) {
                        startAnimations();
                        progressView.stop();
                    }
                    else{
                        C_F.showAlertDialogForError(this, getString(R.string.no_stickers));
                        // Removing the click listeners leaves both buttons inert, so the editor
                        // cannot be opened without stickers.
                        fab_camera.setOnClickListener(null);
                        fab_gallery.setOnClickListener(null);
                        progressView.stop();
                    }
                }
            }
            else {
                errorDialog.show();
                progressView.stop();
            }
        }
        else {
            // A broadcast with no extras at all gets the generic error dialog.
            AlertDialog errorDialog = AMErrors.getGenericErrorDialog(this);

            errorDialog.show();
            progressView.stop();
        }
    }

    /**
     * Asks which camera to use. The positive button opens the back camera and the negative button
     * opens the front camera, and both report back under REQ_PHOTO.
     */
    public void showCameraSheet(){
        DialogSheet ds = new DialogSheet(Act_main.this)
            .setTitle(R.string.camera)
            .setMessage(R.string.which_camera)
            .setPositiveButton(R.string.back, new DialogSheet.OnPositiveClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(Act_main.this, Act_camera.class);
                    // The boolean extra named back tells Act_camera which lens to open.
                    in.putExtra("back", true);
                    startActivityForResult(in, REQ_PHOTO);
                }
            }).setNegativeButton(R.string.front, new DialogSheet.OnNegativeClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(Act_main.this, Act_camera.class);
                    in.putExtra("back", false);
                    startActivityForResult(in, REQ_PHOTO);
                }
            }).setButtonsColorRes(R.color.colorPrimary);
        ds.show();
    }
}
