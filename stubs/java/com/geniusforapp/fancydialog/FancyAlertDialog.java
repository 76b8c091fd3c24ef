/*
 * Replacement written for this project (not the FancyAlertDialog library, which cannot be had here), from
 * its caller Act_editing.showDone: a Builder whose build() makes a dialog with an image, a title, a body and
 * two coloured buttons; a button calls its OnPositiveClicked or OnNegativeClicked with the view and dialog.
 */
package com.geniusforapp.fancydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyAlertDialog {
    public interface OnPositiveClicked {
        void OnClick(View view, Dialog dialog);
    }

    public interface OnNegativeClicked {
        void OnClick(View view, Dialog dialog);
    }

    public enum TextGravity {
        LEFT(Gravity.START), CENTER(Gravity.CENTER_HORIZONTAL), RIGHT(Gravity.END);

        final int gravity;

        TextGravity(int gravity) {
            this.gravity = gravity;
        }
    }

    public static class Builder {
        private final Context context;
        private Drawable image;
        private CharSequence title, body;
        private int positiveText, negativeText, positiveColor, negativeColor;
        private OnPositiveClicked onPositive;
        private OnNegativeClicked onNegative;
        private TextGravity titleGravity = TextGravity.CENTER, bodyGravity = TextGravity.CENTER;
        private boolean cancelable = true;
        private Dialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setImageDrawable(Drawable image) { this.image = image; return this; }

        public Builder setTextTitle(String title) { this.title = title; return this; }

        public Builder setBody(int res) { body = context.getString(res); return this; }

        public Builder setPositiveButtonText(int res) { positiveText = res; return this; }

        public Builder setNegativeButtonText(int res) { negativeText = res; return this; }

        public Builder setPositiveColor(int colorRes) { positiveColor = colorRes; return this; }

        public Builder setNegativeColor(int colorRes) { negativeColor = colorRes; return this; }

        public Builder setOnPositiveClicked(OnPositiveClicked l) { onPositive = l; return this; }

        public Builder setOnNegativeClicked(OnNegativeClicked l) { onNegative = l; return this; }

        public Builder setTitleGravity(TextGravity g) { titleGravity = g; return this; }

        public Builder setBodyGravity(TextGravity g) { bodyGravity = g; return this; }

        /** This dialog has no subtitle line (no caller sets one), so there is nothing to place. */
        public Builder setSubtitleGravity(TextGravity g) { return this; }

        public Builder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }

        public Builder build() {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            ImageView img = new ImageView(context);
            img.setImageDrawable(image);
            img.setAdjustViewBounds(true);
            img.setMaxHeight(pad * 6);
            root.addView(img, new LinearLayout.LayoutParams(-1, -2));
            root.addView(text(title, titleGravity, 20, true));
            root.addView(text(body, bodyGravity, 16, false));
            LinearLayout row = new LinearLayout(context);
            row.addView(button(negativeText, negativeColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNegative != null) onNegative.OnClick(v, dialog);
                }
            }), new LinearLayout.LayoutParams(0, -2, 1));
            row.addView(button(positiveText, positiveColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPositive != null) onPositive.OnClick(v, dialog);
                }
            }), new LinearLayout.LayoutParams(0, -2, 1));
            root.addView(row);
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            return this;
        }

        private TextView text(CharSequence s, TextGravity g, int size, boolean bold) {
            TextView t = new TextView(context);
            t.setText(s);
            t.setTextSize(size);
            t.setGravity(g.gravity);
            t.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            t.setPadding(0, 8, 0, 8);
            return t;
        }

        private Button button(int text, int colorRes, View.OnClickListener l) {
            Button b = new Button(context);
            if (text != 0) b.setText(text);
            if (colorRes != 0) b.setBackgroundColor(ContextCompat.getColor(context, colorRes));
            b.setTextColor(Color.WHITE);
            b.setOnClickListener(l);
            return b;
        }

        public void show() {
            dialog.show();
        }
    }
}
