/*
 * Blurs a bitmap by running three rounds of a horizontal pass followed by a vertical box-blur
 * pass. Each pass takes a sliding-window average of 2r+1 pixels per channel.
 */
package usa.radio.fpcradio.widgets;

import android.graphics.Bitmap;

//---Gaussian blur approximated by three box blur passes (horizontal + vertical), done in place---
public class GaussianFastBlur {

    public Bitmap blur(int radius, Bitmap bitmap) {
        // A radius below 1 or a null bitmap is returned unchanged. An immutable bitmap is copied,
        // so the result may be a different object from the argument, while a mutable one is
        // changed in place.
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, 1, w);
            // The vertical pass treats each column as a line of length h, with pixels w apart and
            // columns one apart.
            boxBlur(tmp, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    //---blurs each of the "lines" lines of "length" pixels (step between pixels, lineStep between lines) from src into dst---
    private void boxBlur(int[] src, int[] dst, int length, int lines, int r, int step, int lineStep) {
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                // Window positions past either end are clamped to the edge pixel. So with r = 1,
                // the first output averages src[0] twice and src[1] once, divided by 3.
                int p = src[start + clamp(i, length) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window by adding the pixel entering at i + r + 1 and removing the one
                // leaving at i - r.
                int pIn = src[start + clamp(i + r + 1, length) * step];
                int pOut = src[start + clamp(i - r, length) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
