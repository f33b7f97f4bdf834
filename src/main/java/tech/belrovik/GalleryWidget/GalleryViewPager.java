/*
 * A ViewPager for browsing images that reports a confirmed single tap on the current page to a
 * listener and leaves double taps to the page's image. dispatchTouchEvent hands every event to a
 * GestureDetector before normal dispatch, so a tap is seen even when the page consumes the touch.
 * mCurrentView is set by UrlPagerAdapter.setPrimaryItem, and until that happens the listener
 * receives null as the view.
 */
package tech.belrovik.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 大图浏览的ViewPager：单击当前页时回调OnItemClickListener（双击留给图片缩放）。
 * 放大的图片还能向某边拖动时，ViewPager不翻页（见TouchImageView.canScrollHorizontally）。
 */
public class GalleryViewPager extends ViewPager {

    /** 当前显示的页，由UrlPagerAdapter.setPrimaryItem设置 */
    View mCurrentView;
    private OnItemClickListener mOnItemClickListener;
    private GestureDetector mTapDetector;

    public GalleryViewPager(Context context) {
        super(context);
        init(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // onSingleTapConfirmed fires only after the double-tap timeout passes with no second tap,
        // so a double tap never reaches the listener.
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(mCurrentView, getCurrentItem());
                }
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // sees every event, also those the page's image handles itself
        mTapDetector.onTouchEvent(ev);
        // The detector's result is ignored; only ViewPager's own dispatch decides what this
        // returns.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }
}
