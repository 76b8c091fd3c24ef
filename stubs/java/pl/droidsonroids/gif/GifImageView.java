/*
 * Replacement written for this project (not the android-gif-drawable library, whose native part cannot load
 * here), from its caller act_splash/Act_splash: an ImageView that, when its android:src is a GIF, shows it
 * as a playing GifDrawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int src = attrs == null ? 0
                : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (src == 0) return;
        try {
            InputStream in = getResources().openRawResource(src);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            byte[] bytes = out.toByteArray();
            if (bytes.length > 6 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F')
                setImageDrawable(new GifDrawable(bytes));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read android:src of GifImageView", e);
        }
    }
}
