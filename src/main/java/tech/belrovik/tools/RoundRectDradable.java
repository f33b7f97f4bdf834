/*
 * Draws a filled rounded rectangle over whatever bounds its host gives it. Colour, alpha and
 * colour filter go into one Paint, and the radius goes into a field; each setter calls
 * invalidateSelf so the next draw uses the new value.
 */
package tech.belrovik.tools;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 纯色圆角矩形背景，填满自身边界
 */
public class RoundRectDradable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float radius;

    public RoundRectDradable() {
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 填充颜色（ARGB）
     */
    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * 圆角半径（px）
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The rectangle is copied from the bounds on every draw, so the shape follows any size
        // change.
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent in every case, since rounded corners leave pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
