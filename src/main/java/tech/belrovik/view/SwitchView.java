/*
 * Draws a two-state switch as a rounded track with a round knob, and handles its own touches. A
 * release inside the view goes through performClick to toggle, which either flips the state itself
 * or only reports the wanted direction to the listener. All drawing reads the single opened flag,
 * and setOpened is the one place that changes it and asks for a redraw.
 */
package tech.belrovik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮：圆角轨道加圆形滑块。点击时通知OnStateChangedListener（toggleToOn/toggleToOff），
 * 由监听者调用setOpened改变状态；没有监听者时点击直接切换。
 */
public class SwitchView extends View {

    private static final int COLOR_ON = 0xFF4BD763;
    private static final int COLOR_OFF = 0xFFE3E3E3;
    private static final int COLOR_KNOB = 0xFFFFFFFF;
    private static final int COLOR_KNOB_EDGE = 0xFFCCCCCC;

    /**
     * Reused by every onDraw pass; the track step sets the style back to FILL, so a STROKE left by
     * the off-state ring does not carry into the next frame.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        super(context);
        init();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
    }

    public void setOpened(boolean opened) {
        // Setting the state it already has does nothing and skips the redraw.
        if (this.opened != opened) {
            this.opened = opened;
            invalidate();
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 x 28 dp plus padding, which resolveSize keeps unless the parent's spec is
        // exact or smaller; at density 2 that is 100 x 56 px of content.
        int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        // With no room left after padding, nothing is drawn, which also avoids a negative radius.
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2f;
        // track
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(opened ? COLOR_ON : COLOR_OFF);
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // knob, at the right end when opened
        float inset = Math.max(1f, height / 14f);
        float knobRadius = radius - inset;
        // The knob centre sits one track radius from either end, so the knob stays inside the
        // rounded end.
        float cx = opened ? left + width - radius : left + radius;
        float cy = top + radius;
        paint.setColor(COLOR_KNOB);
        canvas.drawCircle(cx, cy, knobRadius, paint);
        if (!opened) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(COLOR_KNOB_EDGE);
            canvas.drawCircle(cx, cy, knobRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches on a disabled switch unconsumed.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The DOWN must be consumed, or the UP is never delivered here.
                return true;
            case MotionEvent.ACTION_UP:
                // Only a release within the view's own bounds counts as a click; a drag that ends
                // outside, or a CANCEL (default branch), changes nothing.
                if (event.getX() >= 0 && event.getX() <= getWidth()
                        && event.getY() >= 0 && event.getY() <= getHeight()) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        // Runs any OnClickListener before toggle, so such a listener sees the state from before
        // the click.
        super.performClick();
        toggle();
        return true;
    }

    private void toggle() {
        if (listener == null) {
            setOpened(!opened);
        } else if (opened) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
    }

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }
}
