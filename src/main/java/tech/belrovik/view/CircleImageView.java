/*
 * Draws the image clipped to the largest circle that fits the padded content area, centred in that
 * area; the circle path is rebuilt on every draw, so size and padding changes show at once.
 */
package tech.belrovik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：按控件内最大的圆裁剪显示图片
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        // With no room left after padding, nothing is drawn, not even the unclipped image.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Example: a 200 by 120 content area gives radius 60.
        float radius = Math.min(width, height) / 2f;
        clipPath.reset();
        clipPath.addCircle(left + width / 2f, top + height / 2f, radius, Path.Direction.CW);
        // Restoring to the saved count keeps the clip off anything drawn on this canvas after the
        // image.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
