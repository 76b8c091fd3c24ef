/*
 * Turns a call's result code and error text into an AlertDialog with a single OK button, or into
 * null when there is nothing to report. Error text from the server takes priority; otherwise known
 * codes map to string resources and any other non-200 code gets the generic message.
 */
package com.soltelio.mumblexmas.CC.APIManager;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.soltelio.mumblexmas.R;

/** The dialogs for the API manager's results. */
public class AMErrors {

    /** Null for a good result (200, no error text); else a dialog with the error text or the code's message. */
    public static AlertDialog getErrorDialog(Context context, int result, String error) {
        // Checked before the code, so a result of 200 that still carries error text shows that
        // text.
        if (!TextUtils.isEmpty(error)) {
            return dialog(context, error);
        }
        if (result == 200) {
            return null;
        }
        // Example: result -1004 with an empty error picks R.string.error_no_connection; 500 falls
        // to default and shows the generic message.
        int message;
        switch (result) {
            case -1001:
                message = R.string.error_timeout;
                break;
            case -1004:
                message = R.string.error_no_connection;
                break;
            case -2000:
                message = R.string.error_queued;
                break;
            case 401:
                message = R.string.error_not_authenticated;
                break;
            default:
                message = R.string.error_generic;
        }
        return dialog(context, context.getString(message));
    }

    public static AlertDialog getGenericErrorDialog(Context context) {
        return dialog(context, context.getString(R.string.error_generic));
    }

    private static AlertDialog dialog(Context context, String message) {
        return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, null).create();
    }
}
