/*
 * Shows an image that, in MATRIX scale type with a drawable of positive intrinsic size, is first
 * fitted whole and centred, can then be zoomed by pinch or double tap to between 1 and MAX_SCALE
 * times that fit, and can be dragged while zoomed. mScale tracks the zoom relative to the fit, and
 * mMatrix holds the full transform. fitImage resets both, and it runs again whenever the drawable,
 * scale type or size changes. zoomBy and the drag handler change the matrix and then call
 * fixTranslation, which pulls the image back so no gap shows at an edge it spans. onTouchEvent
 * feeds both detectors only in matrix mode.
 */
package tech.belrovik.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：ScaleType为MATRIX时，图片先按比例缩放到完整显示在控件内并居中，
 * 之后可双指缩放（最多放大MAX_SCALE倍）、放大后单指拖动、双击放大或还原。
 * 其它ScaleType下与普通ImageView相同。
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Not final because ImageView's constructor can call the overridden setters before init runs;
     * mMatrix is null then, and isMatrixMode returns false.
     */
    private Matrix mMatrix;
    /**
     * Reused by imageRect, so each call overwrites the rect that the previous call returned.
     */
    private final RectF mRect = new RectF();
    /** 相对于完整显示时的缩放倍数 */
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // a double tap zooms by itself, not by the detector's double-tap-and-drag
        mScaleDetector.setQuickScaleEnabled(false);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fit scale the whole image is inside the view, so a drag is ignored there.
                if (mScale > 1f) {
                    // GestureDetector gives the distance as previous position minus current, hence
                    // the negation.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above the fit resets to the fit; at the fit the image zooms by 2 about
                // the tapped point.
                if (mScale > 1f) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
        // Applies a drawable that was already set during the super constructor, now that mMatrix
        // exists.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private int viewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int viewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private boolean isMatrixMode() {
        Drawable d = getDrawable();
        return mMatrix != null && getScaleType() == ScaleType.MATRIX && d != null
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
    }

    /**
     * Scales the image to fit the view whole, centred.
     */
    private void fitImage() {
        mScale = 1f;
        if (!isMatrixMode() || viewWidth() <= 0 || viewHeight() <= 0) {
            return;
        }
        Drawable d = getDrawable();
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Example: a 400x200 image in a 200x200 view gives min(0.5, 1) = 0.5, which makes it
        // 200x100, and the translate then becomes (0, 50).
        float scale = Math.min(viewWidth() / dw, viewHeight() / dh);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((viewWidth() - dw * scale) / 2f, (viewHeight() - dh * scale) / 2f);
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamp example: with mScale 2.5 and factor 1.5 the product is 3.75, which is clamped to
        // 3, so the factor becomes 1.2. Pinching below the fit gives a factor of 1, so nothing
        // changes.
        float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = scale / mScale;
        mScale = scale;
        // Scaling about the focus point keeps the spot under the fingers or tap where it is.
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
    }

    /** The image's bounds in view coordinates. */
    private RectF imageRect() {
        Drawable d = getDrawable();
        // Callers reach this only in matrix mode, so the drawable is non-null here.
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        return mRect;
    }

    /**
     * Keeps the image centred where it is smaller than the view, and its edges at the view's
     * edges where it is larger.
     */
    private void fixTranslation() {
        RectF r = imageRect();
        int vw = viewWidth();
        int vh = viewHeight();
        float dx = 0;
        float dy = 0;
        // Example: in a 200-wide view, a 150-wide image at left 10 gets dx = 25 - 10 = 15. A
        // 600-wide image at left 30 gets dx = -30, which pins its left edge.
        if (r.width() <= vw) {
            dx = (vw - r.width()) / 2f - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < vw) {
            dx = vw - r.right;
        }
        if (r.height() <= vh) {
            dy = (vh - r.height()) / 2f - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < vh) {
            dy = vh - r.bottom;
        }
        // This changes only mMatrix; each caller then calls setImageMatrix.
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * A zoomed image that reaches past the view's left (direction &lt; 0) or right edge can be
     * dragged that way; a pager holding it then leaves the drag to it.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!isMatrixMode() || mScale <= 1f) {
            return false;
        }
        RectF r = imageRect();
        if (direction < 0) {
            // The half-pixel margin keeps float error at an edge that has been pinned from being
            // read as room to scroll.
            return r.left < -0.5f;
        }
        return r.right > viewWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isMatrixMode()) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
