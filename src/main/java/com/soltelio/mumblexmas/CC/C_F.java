/*
 * Static helpers used across the app: display and system-bar sizes, alert dialogs, permission
 * requests, new JPEG files in a shared Pictures folder, EXIF-based rotation and square cropping of
 * bitmaps, a network check, debug logging, response and JSON checks, and a download into the app's
 * private files folder. The helpers share no state beyond the log tag; the bitmap methods always
 * return a new bitmap so callers can recycle their source.
 */
package com.soltelio.mumblexmas.CC;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.soltelio.mumblexmas.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens, tasks and the API manager.
 */
public class C_F {

    private static final String TAG = "MumbleXmas";

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public static int getScreenWidth(Context context) {
        Point size = new Point();
        getDisplay(context).getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Context context) {
        Point size = new Point();
        getDisplay(context).getSize(size);
        return size.y;
    }

    /** True when the real display is larger than the app's area, i.e. a navigation bar is shown. */
    public static boolean hasSoftKeys(Context context) {
        Display display = getDisplay(context);
        Point real = new Point(), app = new Point();
        display.getRealSize(real);
        display.getSize(app);
        return real.x > app.x || real.y > app.y;
    }

    private static int getSystemDimen(Context context, String name) {
        // getIdentifier yields 0 when the platform defines no such dimen; 0 is then returned
        // instead of looking up an invalid id.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarSize(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static AlertDialog.Builder getAlertDialogBuilder(Context context, String message) {
        return new AlertDialog.Builder(context).setMessage(message);
    }

    public static void showAlertDialogForError(Context context, String message) {
        getAlertDialogBuilder(context, message).setPositiveButton(R.string.ok, null).create().show();
    }

    /** Shows the message; however the dialog is left, the activity finishes. */
    public static void showAlertDialogForErrorAndExit(final Activity activity, String message) {
        AlertDialog dialog = getAlertDialogBuilder(activity, message).setPositiveButton(R.string.ok, null).create();
        // A dismiss listener rather than a button listener, so the back key or any other way of
        // closing also finishes the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.finish();
            }
        });
        dialog.show();
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean hasBackCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /** The app's folder under the shared Pictures directory, made when missing. */
    static File newPicturesFile(String prefix) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "XmasStickers");
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists; null means the folder could not be made.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // Locale.US keeps the yyyyMMdd_HHmmss stamp in ASCII digits whatever the device language.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            // createTempFile adds a unique part before the suffix, so two calls within the same
            // second still give different files, named like IMG_<stamp>_<digits>.jpg.
            return File.createTempFile(prefix + stamp + "_", ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File getOutputMediaFile() {
        return newPicturesFile("IMG_");
    }

    /** The bitmap turned or mirrored as the EXIF orientation says; always a new bitmap. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // A 180 degree turn followed by a left-right mirror equals a top-bottom mirror.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose is a quarter turn then a left-right mirror; transverse below is the
                // same with the turn the other way.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // Normal or unknown orientations keep the identity matrix; the result is then still a
            // separate copy through newBitmap.
            default:
                break;
        }
        return newBitmap(bitmap, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The centred square of the bitmap, side the shorter side; always a new bitmap. */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), side = Math.min(w, h);
        // Example: 400 by 300 gives side 300 and offsets (50, 0), keeping columns 50 to 349.
        return newBitmap(bitmap, Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side));
    }

    // Bitmap.createBitmap hands back an immutable source unchanged; the callers recycle the source.
    private static Bitmap newBitmap(Bitmap source, Bitmap result) {
        if (result != source) {
            return result;
        }
        // A source with no reported config is copied as ARGB_8888; the copy is immutable.
        return source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void doLogging(String message) {
        Log.d(TAG, message);
    }

    public static boolean controlResponse(int code) {
        // Only 2xx counts as success; 204 passes, while a redirect such as 302 or 304 fails.
        return code >= 200 && code < 300;
    }

    public static boolean isJSONOk(JSONObject json, String key) {
        // A key present with a JSON null value counts as missing.
        return json.has(key) && !json.isNull(key);
    }

    /**
     * Downloads url into the app's files folder as name; returns the file's file:// URI, or null
     * (and no file) on any failure.
     */
    public static String downloadAndSave(Context context, String url, String name) {
        File file = new File(context.getFilesDir(), name);
        // The body is written to name.part and renamed only after it has been fully read, so the
        // target file is only written by the rename after a complete transfer.
        File part = new File(context.getFilesDir(), name + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 15 s per read; a timeout throws and is caught below, giving
            // null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // getResponseCode performs the request; a non-2xx status returns null before any file
            // is written.
            if (!controlResponse(conn.getResponseCode())) {
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Runs even when a read or write throws, so the part file's stream is closed
                // before the cleanup below deletes it.
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) {
                return null;
            }
            return Uri.fromFile(file).toString();
        } catch (Exception e) {
            doLogging("download failed " + url + ": " + e);
            return null;
        } finally {
            // Runs on every path; after a successful rename the part file no longer exists, so
            // this only removes what a failed attempt left behind.
            part.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
