/*
 * Replacement written for this project (not the DialogSheet library, which cannot be had here), from its
 * caller Act_main.showCameraSheet: a bottom sheet holding a title, a message and two buttons, built in code.
 * A button runs its listener and closes the sheet.
 */
package com.marcoscg.dialogsheet;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogSheet {
    public interface OnPositiveClickListener {
        void onClick(View v);
    }

    public interface OnNegativeClickListener {
        void onClick(View v);
    }

    private final Context context;
    private final BottomSheetDialog dialog;
    private final TextView title, message;
    private final Button positive, negative;

    public DialogSheet(Context context) {
        this.context = context;
        dialog = new BottomSheetDialog(context);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        title = new TextView(context);
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        message = new TextView(context);
        message.setPadding(0, pad / 2, 0, pad / 2);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.END);
        negative = new Button(context, null, android.R.attr.borderlessButtonStyle);
        positive = new Button(context, null, android.R.attr.borderlessButtonStyle);
        row.addView(negative);
        row.addView(positive);
        root.addView(title);
        root.addView(message);
        root.addView(row);
        dialog.setContentView(root);
    }

    public DialogSheet setTitle(int res) {
        title.setText(res);
        return this;
    }

    public DialogSheet setMessage(int res) {
        message.setText(res);
        return this;
    }

    public DialogSheet setPositiveButton(int text, final OnPositiveClickListener listener) {
        positive.setText(text);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public DialogSheet setNegativeButton(int text, final OnNegativeClickListener listener) {
        negative.setText(text);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public DialogSheet setButtonsColorRes(int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        positive.setTextColor(color);
        negative.setTextColor(color);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
