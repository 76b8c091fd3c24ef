/*
 * Lets the user frame a photo in a square, zoomable view, place downloaded stickers over it, and
 * save the result as a square JPEG that can then be shared. The intent must carry "sUri" (the
 * photo) and "s_stickers" (identifiers passed to the sticker download task). onResume starts the
 * download and registers a receiver, and the receiver's result reaches onApiResult, which builds
 * the sticker strip. The crop button animates into the sticker phase and back press animates out
 * of it, with the onStickers and onAnim flags coordinating the two. Confirming captures the
 * layout, saves it through a FileProvider and offers a share chooser whose return finishes the
 * activity.
 */
package com.soltelio.mumblexmas.Act_photoediting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.geniusforapp.fancydialog.FancyAlertDialog;
import com.github.chrisbanes.photoview.PhotoView;
import com.soltelio.mumblexmas.CC.APIManager.AMActivityUtils;
import com.soltelio.mumblexmas.CC.C_F;
import com.soltelio.mumblexmas.CC.C_F_App;
import com.soltelio.mumblexmas.CC.MaterialProgressDialog;
import com.soltelio.mumblexmas.CC.Sticker.viewmodel.Layer;
import com.soltelio.mumblexmas.CC.Sticker.widget.MotionView;
import com.soltelio.mumblexmas.CC.Sticker.widget.entity.ImageEntity;
import com.soltelio.mumblexmas.Data.Sticker;
import com.soltelio.mumblexmas.R;
import com.soltelio.mumblexmas.Tasks.Task_downloadStickers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Handles its own button clicks and receives the download result as the API result listener.
 */
public class Act_editing
        extends AppCompatActivity
        implements View.OnClickListener,
                   AMActivityUtils.ApiResultListener {

    /**
     * Request code for the share chooser; onActivityResult finishes the activity on any result
     * carrying this code.
     */
    public final static int REQ_SHARE = 221;

    private PhotoView img;

    private View cropView;

    private TextView txt_remove, txt_confirm;

    private FloatingActionButton fab_crop;
    private FloatingActionButton fab_discard;

    private RelativeLayout layout, layout_editing;
    private RelativeLayout layout_txt_stickers, layout_stickers_stickers;
    private LinearLayout layout_stickers;

    protected MotionView motionView;

    /**
     * True only after the sticker-phase entry animation ends; it makes back press leave the
     * sticker phase instead of asking to exit.
     */
    private boolean onStickers = false;
    /**
     * True while a phase transition runs; onBackPressed does nothing while it is set.
     */
    private boolean onAnim = false;

    private int scWidth;

    /**
     * Null until onApiResult delivers a list, and onResume starts a new download for as long as it
     * stays null.
     */
    private ArrayList<Sticker> stickers;
    /**
     * If this is null, onResume shows an error dialog and exits instead of downloading.
     */
    private ArrayList<String> s_stickers;

    private MaterialProgressDialog pD;

    private BroadcastReceiver bRec;

    /**
     * Assigned in onCreate, applied as top and bottom padding of img, and reused in setImage for
     * the zoom pivot's vertical position.
     */
    private int paddingTop;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without extras the activity finishes before setContentView, so no view or field below is
        // initialised.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        String sUri = getIntent().getStringExtra("sUri");
        s_stickers = getIntent().getStringArrayListExtra("s_stickers");

        setContentView(R.layout.act_editing);

        img = findViewById(R.id.editing_img);
        cropView = findViewById(R.id.editing_view);
        fab_crop = findViewById(R.id.editing_btn_ok);
        fab_discard = findViewById(R.id.editing_btn_discard);
        layout = findViewById(R.id.editing_layout);
        layout_editing = findViewById(R.id.editing_view_layout);

        layout_txt_stickers = findViewById(R.id.editing_stickers_layout_txt);
        layout_stickers_stickers = findViewById(R.id.editing_stickers_layout_stickers);

        motionView = findViewById(R.id.editing_stickers_motion_view);

        layout_stickers = findViewById(R.id.editing_layout_sticker);

        txt_remove = findViewById(R.id.editing_stickers_txt_remove);
        txt_confirm = findViewById(R.id.editing_stickers_txt_confirm);

        scWidth = C_F.getScreenWidth(this);

        // Makes the editing frame square: its height equals the screen width.
        layout_editing.getLayoutParams().height = scWidth;

        // The Glide callback started here reads paddingTop, which is assigned just below.
        setImage(sUri);

        // Example: a 1920 px high, 1080 px wide screen with a 72 px status bar gives (1920 - 1080)
        // / 2 + 36 = 456. Without soft keys this becomes 456 - 72 = 384; with soft keys the
        // navigation bar size is subtracted instead.
        paddingTop = ((C_F.getScreenHeight(Act_editing.this) - C_F.getScreenWidth(
                Act_editing.this)) / 2) + C_F.getStatusBarHeight(getApplicationContext()) / 2;

        if (C_F.hasSoftKeys(Act_editing.this))
            paddingTop = paddingTop - C_F.getNavigationBarSize(Act_editing.this);
        else paddingTop = paddingTop - C_F.getStatusBarHeight(getApplicationContext());

        // Equal top and bottom padding keeps the image vertically centred on the square frame.
        img.setPadding(0, paddingTop, 0, paddingTop);

        pD = new MaterialProgressDialog(this);

        fab_crop.setOnClickListener(this);
        fab_discard.setOnClickListener(this);
        txt_remove.setOnClickListener(this);
        txt_confirm.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        // The only broadcast this screen waits for is the sticker download completion.
        String[] receivers = new String[]{Task_downloadStickers.ACTION_DOWNLOADED};

        // A new receiver is registered on every resume and the matching one is unregistered in
        // onPause, so each registration is released.
        bRec = AMActivityUtils.initializeReceiverForApiManager(Act_editing.this, Act_editing.this, receivers);

        if (s_stickers != null) {
            // Once a sticker list has arrived, resuming (for example after the share chooser) does
            // not download again.
            if (stickers == null) {
                new Task_downloadStickers(getApplicationContext(), s_stickers).execute();
                pD.show();
            }
        } else C_F.showAlertDialogForErrorAndExit(Act_editing.this, getString(R.string.stickers_download_error_retry));

        super.onResume();
    }

    @Override
    public void onPause()
    {
        AMActivityUtils.unregisterForApiManager(Act_editing.this, bRec);
        System.gc();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the share chooser ends editing whatever the result code is.
        if (requestCode == REQ_SHARE) {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Presses during a transition are dropped so two animations cannot overlap and leave the
        // flags inconsistent.
        if (!onAnim) {
            if (onStickers) passToBackPhase();
            else {
                C_F.getAlertDialogBuilder(Act_editing.this, getString(
                        R.string.really_exit_unsaved_lost)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                        finish();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                }).create().show();
            }
        }
    }

    /**
     * The decode and entity creation are posted to motionView's queue and use its current width
     * and height to size the entity. On an IOException the trace is logged and no sticker is
     * added.
     */
    private void addSticker(final String uriString)
    {
        motionView.post(new Runnable() {
            public void run()
            {
                try {
                    Layer layer = new Layer();
                    InputStream image_stream = getContentResolver().openInputStream(Uri.parse(uriString));
                    Bitmap bitmap = BitmapFactory.decodeStream(image_stream);
                    image_stream.close();
                    ImageEntity entity = new ImageEntity(layer, bitmap, motionView.getWidth(), motionView.getHeight());
                    motionView.addEntityAndPosition(entity);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the photo with Glide, then fixes the zoom limits so that the photo's shorter side
     * fills the square frame.
     */
    public void setImage(String sUri)
    {
        final Uri uri = Uri.parse(sUri);

        // The failure callback returns false, which leaves failure handling to Glide. The success
        // callback returns true, so Glide does not set the drawable itself and the code below does
        // it.
        Glide.with(Act_editing.this).load(uri).thumbnail(0.95f).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
            {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
            {
                img.setImageDrawable(resource);

                float viewWidth = img.getWidth();
                float viewHeight = img.getWidth();

                float viewScale = img.getScale();

                RectF rect = img.getDisplayRect();
                // Dividing the displayed rectangle by the current scale gives the drawable's size
                // at scale 1.
                float baseRectWidth = (rect.right - rect.left) / viewScale;
                float baseRectHeight = (rect.bottom - rect.top) / viewScale;

                double currentScale;
                // Picks the scale that stretches the base rectangle's shorter side to the view
                // width. Example: a 1080 px wide view and a 1080x720 base give 1080 / 720 = 1.5,
                // and a 720x1080 base gives the same 1.5.
                if (baseRectHeight > baseRectWidth) currentScale = viewWidth / baseRectWidth;
                else currentScale = viewHeight / baseRectHeight;

                // Rounds to two decimals, for example 1.4567 -> 145.67 -> 146 -> 1.46.
                currentScale = Math.round(currentScale * 100);
                currentScale = currentScale / 100;

                // The current scale is rounded the same way, so the comparison below ignores tiny
                // float differences.
                double mScale = Math.round(img.getScale() * 100.0);
                mScale = mScale / 100;

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // inJustDecodeBounds reads only the width and height from the file at the URI's
                // path, without decoding pixels.
                BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(), options);

                // The pivot's y is half of the image height plus both paddings. Example: outHeight
                // 1200 and padding 384 give (1200 + 768) / 2 = 984, and the pivot's x is half the
                // width.
                int imageHeight = ((options.outHeight + (paddingTop * 2)) / 2);
                int imageWidth = (options.outWidth);

                // If the photo is currently zoomed out past the fill scale, the fill scale becomes
                // the minimum, with medium at +3 and maximum at +6, and the zoom jumps to it.
                // Otherwise the zoom resets to the existing minimum.
                if (mScale < currentScale) {

                    img.setMaximumScale((float) currentScale + 6);
                    img.setMediumScale((float) currentScale + 3);
                    img.setMinimumScale((float) currentScale);
                    img.setScale((float) currentScale, (imageWidth / 2), imageHeight, false);

                } else {

                    img.setScale(img.getMinimumScale(), (imageWidth / 2), imageHeight, false);

                }

                // Tells Glide the resource has been handled here.
                return true;
            }
        }).into(img);
    }

    /**
     * Snapshots the whole layout through its drawing cache and copies it before the cache is
     * disabled. The copy is cropped to a square and written as a quality-100 JPEG. The method
     * returns a content URI whose authority must match the app's declared provider, and a write
     * error is only logged, so the URI is returned even then.
     */
    public Uri saveBitmapFromView()
    {
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        Bitmap viewBmp = Bitmap.createBitmap(layout.getDrawingCache());
        layout.setDrawingCacheEnabled(false);
        Bitmap bmp = C_F.cropToSquare(viewBmp);
        viewBmp.recycle();

        File file = C_F_App.getOutputStickerMediaFile();

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        bmp.recycle();

        return FileProvider.getUriForFile(Act_editing.this, "com.soltelio.mumblexmas.provider", file);
    }

    @Override
    public void onClick(View view)
    {
        // The view id is compared against every button independently, and each view matches at
        // most one branch.
        if (view.getId() == fab_discard.getId()) {
            C_F.getAlertDialogBuilder(Act_editing.this, getString(
                    R.string.really_exit_unsaved_lost)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                    finish();
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            }).create().show();
        }

        if (view.getId() == fab_crop.getId()) {
            passToPhaseStickers();
        }

        if (view.getId() == txt_remove.getId()) {
            motionView.deleteSelectedEntity();
        }

        if (view.getId() == txt_confirm.getId()) {
            // The selection is cleared before the confirmation dialog that leads to the capture.
            motionView.unselectEntity();

            showReallyConfirm();
        }
    }

    /**
     * Slides the text panel and the sticker strip in over 750 ms. onAnim is set when the top
     * animation starts and cleared when the bottom one ends, and only then do motionView become
     * visible and onStickers become true. img is disabled at once.
     */
    public void passToPhaseStickers()
    {
        Animation animTop = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_up);
        Animation animBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down);

        animTop.setDuration(750);
        animBottom.setDuration(750);

        animTop.setInterpolator(new AccelerateDecelerateInterpolator());
        animBottom.setInterpolator(new AccelerateDecelerateInterpolator());

        animTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {
                onAnim = true;
                layout_txt_stickers.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        animBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {
                layout_stickers_stickers.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                motionView.setVisibility(View.VISIBLE);

                onStickers = true;
                onAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        layout_txt_stickers.startAnimation(animTop);
        layout_stickers_stickers.startAnimation(animBottom);

        img.setEnabled(false);
    }

    /**
     * Reverses passToPhaseStickers. motionView is hidden when the bottom animation starts, so
     * placed stickers are kept but not shown. When it ends, onStickers is cleared and img is
     * enabled again.
     */
    public void passToBackPhase()
    {
        Animation animTop = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up);
        Animation animBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_down);

        animTop.setDuration(750);
        animBottom.setDuration(750);

        animTop.setInterpolator(new AccelerateDecelerateInterpolator());
        animBottom.setInterpolator(new AccelerateDecelerateInterpolator());

        animTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                layout_txt_stickers.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        animBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {
                onAnim = true;

                motionView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                onAnim = false;

                layout_stickers_stickers.setVisibility(View.INVISIBLE);

                onStickers = false;
                img.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        layout_txt_stickers.startAnimation(animTop);
        layout_stickers_stickers.startAnimation(animBottom  );

        // img stays disabled for the length of the exit animation; the bottom animation's end
        // listener enables it.
        img.setEnabled(false);
    }

    /**
     * Rebuilds the thumbnail strip, and removeAllViews stops repeated calls from duplicating
     * entries. Each thumbnail is square with a side of screen width / 8 (1080 -> 135 px), with a 1
     * px high spacer of padding_x_small width before the first and after each one. Thumbnails load
     * from getUrl, but a tap adds the sticker from getUri_string.
     */
    public void setStickers()
    {
        layout_stickers.removeAllViews();

        int height = C_F.getScreenWidth(Act_editing.this) / 8;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                height,
                height);

        LinearLayout.LayoutParams paramsV = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelOffset(
                        R.dimen.padding_x_small),
                1);

        View padding = new View(Act_editing.this);
        padding.setLayoutParams(paramsV);
        layout_stickers.addView(padding);

        for (int i = 0; i < stickers.size(); i++) {

            // Copied into a final local so the click listener adds the sticker at this index.
            final int pos = i;

            ImageView img = new ImageView(Act_editing.this);
            View padding1 = new View(Act_editing.this);

            padding1.setLayoutParams(paramsV);

            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            img.setBackgroundColor(ContextCompat.getColor(
                    getApplicationContext(),
                    android.R.color.transparent));

            img.setLayoutParams(params);

            Glide.with(Act_editing.this).load(
                    stickers.get(i).getUrl()).thumbnail(
                    0.2f).into(
                    img);

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    addSticker(stickers.get(pos).getUri_string());
                }
            });

            layout_stickers.addView(img);
            layout_stickers.addView(padding1);
        }
    }

    /**
     * Shows a non-cancelable dialog after saving. No finishes the activity. Yes opens a share
     * chooser for the saved URI with read permission granted, and the REQ_SHARE result then
     * finishes the activity.
     */
    public void showDone(final Uri uriImg)
    {
        FancyAlertDialog.Builder alert = new FancyAlertDialog.Builder(Act_editing.this)
                .setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.logo))
                .setTextTitle(getString(R.string.saved))
                .setBody(R.string.share_wih_friends)
                .setNegativeColor(R.color.colorAccent)
                .setNegativeButtonText(R.string.no)
                .setOnNegativeClicked(new FancyAlertDialog.OnNegativeClicked() {
                    @Override
                    public void OnClick(View view, Dialog dialog)
                    {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButtonText(R.string.yes)
                .setPositiveColor(R.color.colorAccent)
                .setOnPositiveClicked(new FancyAlertDialog.OnPositiveClicked() {
                    @Override
                    public void OnClick(View view, Dialog dialog)
                    {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType( "image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uriImg);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_image)), REQ_SHARE);
                    }
                })
                .setBodyGravity(FancyAlertDialog.TextGravity.LEFT)
                .setTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                .setSubtitleGravity(FancyAlertDialog.TextGravity.RIGHT)
                .setCancelable(false);

        FancyAlertDialog.Builder dialog = alert.build();
        dialog.show();
    }

    /**
     * On yes, the layout is saved on the UI thread before the done dialog appears; no just closes
     * the prompt.
     */
    public void showReallyConfirm()
    {
        C_F.getAlertDialogBuilder(Act_editing.this, getString(
                R.string.do_you_really_wish_to_save_the_resulting_image)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

                Uri uriResult = saveBitmapFromView();
                showDone(uriResult);

                dialogInterface.dismiss();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    /**
     * Reached through the receiver registered in onResume. A missing "stickers" extra shows an
     * error dialog and exits; otherwise the strip is built. The progress dialog shown in onResume
     * is dismissed in both cases.
     */
    @Override
    public void onApiResult(Intent data)
    {
        stickers = (ArrayList<Sticker>) data.getSerializableExtra("stickers");

        if (stickers == null)
            C_F.showAlertDialogForErrorAndExit(
                    Act_editing.this, getString(R.string.offine_not_available));
        else setStickers();

        pD.dismiss();
    }
}
