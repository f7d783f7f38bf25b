/*
 * Lets Universal Image Loader show images as circles. display replaces the loaded bitmap with a
 * square, center-cropped copy painted inside a circle, with an optional ring of the given width
 * and color drawn on top.
 */
package usa.radio.fpcradio.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CircleImageDisplayer implements BitmapDisplayer {

    private final int strokeWidth;
    private final int strokeColor;

    public CircleImageDisplayer(int strokeWidth, int strokeColor) {
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(getCircleBitmap(bitmap));
    }

    //---center crop the bitmap into a circle and draw the stroke around it---
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float radius = size / 2f;

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so the middle square is painted. For example, a 200 by 100 bitmap
        // gives size 100 and moves left by 50, showing columns 50 to 149.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(radius, radius, radius, paint);

        if (strokeWidth > 0) {
            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
            // The ring is centered half a stroke inside the edge so it stays within the bitmap.
            // With size 100 and width 4, the radius is 48 and the ring covers 46 to 50.
            canvas.drawCircle(radius, radius, radius - strokeWidth / 2f, strokePaint);
        }
        return output;
    }
}
