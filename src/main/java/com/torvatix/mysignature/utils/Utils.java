/*
 * Builds a drawable that repeats one small two-grey tile over whatever area it fills.
 */
package com.torvatix.mysignature.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Utils {

    /**
     * A checkerboard of two greys in squares of size pixels, tiled over all that it fills.
     */
    public static Drawable createCheckerBoard(Resources resources, int size) {
        // The tile is two squares each way. It is light grey all over, then grey on the top-left
        // and bottom-right squares. With size 10, the 20 by 20 tile has grey squares at 0–10 and
        // 10–20 on both axes. A size of zero or less makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, size, size, paint);
        canvas.drawRect(size, size, size * 2, size * 2, paint);
        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }
}
