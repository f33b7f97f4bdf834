package tech.belrovik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可左滑的ListView：每行是一个横向布局，左边是内容，右边是宽度为rightViewWidth的按钮（在行的右边界之外）。
 * 向左滑动一行时整行向左滚动，露出右边的按钮；同一时间只展开一行。
 */
public class SwipeListView extends ListView {

    private int mRightViewWidth;
    private final int mTouchSlop;

    private float mDownX;
    private float mDownY;
    /** 按下时所在的行 */
    private View mTouchRow;
    private int mStartScrollX;
    private boolean mSwiping;
    /** 本次手势已是上下滚动，不再左滑 */
    private boolean mVertical;
    /** 已展开的行 */
    private View mOpenRow;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // a row view going back to the recycler is closed, so it is reused closed
        setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view.getScrollX() != 0) {
                    view.scrollTo(0, 0);
                }
                if (view == mOpenRow) {
                    mOpenRow = null;
                }
            }
        });
    }

    /**
     * Width in pixels of the right-hand view of each row, as the adapter sizes it.
     */
    public void setRightViewWidth(int width) {
        mRightViewWidth = width;
    }

    /**
     * Whether a row is swiped open.
     */
    public boolean isToggle() {
        return mOpenRow != null;
    }

    /**
     * Opens (show true) or closes the row holding the given view, which may be the row itself or
     * any view in it. Closing also closes whichever row is open; with a null view only that one.
     */
    public void ToggleRight(View view, boolean show) {
        View row = findRow(view);
        if (show) {
            if (row == null) {
                return;
            }
            if (mOpenRow != null && mOpenRow != row) {
                mOpenRow.scrollTo(0, 0);
            }
            row.scrollTo(mRightViewWidth, 0);
            mOpenRow = row;
        } else {
            if (row != null) {
                row.scrollTo(0, 0);
            }
            if (mOpenRow != null) {
                mOpenRow.scrollTo(0, 0);
                mOpenRow = null;
            }
        }
    }

    /** The child of this list that holds the view, or null. */
    private View findRow(View view) {
        View v = view;
        while (v != null) {
            ViewParent parent = v.getParent();
            if (parent == this) {
                return v;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    private View rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        return getChildAt(position - getFirstVisiblePosition());
    }

    /**
     * Follows the gesture until it turns into a horizontal swipe on a row; returns true when the
     * swipe starts.
     */
    private boolean checkSwipeStart(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mVertical = false;
                mTouchRow = rowAt(mDownX, mDownY);
                mStartScrollX = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwiping || mVertical || mTouchRow == null || mRightViewWidth <= 0) {
                    break;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
                    mVertical = true;
                } else if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                        && (dx < 0 || mStartScrollX > 0)) {
                    mSwiping = true;
                    if (mOpenRow != null && mOpenRow != mTouchRow) {
                        mOpenRow.scrollTo(0, 0);
                        mOpenRow = null;
                    }
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // the list itself stops tracking a tap or a scroll
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (checkSwipeStart(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwiping && !checkSwipeStart(ev)) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int scrollX = (int) (mStartScrollX + mDownX - ev.getX());
                scrollX = Math.max(0, Math.min(mRightViewWidth, scrollX));
                mTouchRow.scrollTo(scrollX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // past half the width the row opens, otherwise it closes
                if (mTouchRow.getScrollX() > mRightViewWidth / 2) {
                    mTouchRow.scrollTo(mRightViewWidth, 0);
                    mOpenRow = mTouchRow;
                } else {
                    mTouchRow.scrollTo(0, 0);
                    if (mOpenRow == mTouchRow) {
                        mOpenRow = null;
                    }
                }
                mSwiping = false;
                mTouchRow = null;
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnItemRightClickListener {
        void onRightClick(View v, int position);
    }
}
