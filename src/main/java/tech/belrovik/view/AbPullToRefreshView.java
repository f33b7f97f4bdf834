/*
 * Tracks a vertical drag over its content and scrolls itself, not the content, so the header or
 * footer comes into view. Touches go through onInterceptTouchEvent or onTouchEvent into
 * checkPullStart, which sets mPullState. onPull then scrolls by half the finger distance.
 * onRelease either parks the view at the header or footer height and calls the listener, or
 * scrolls back to 0. While mHeaderRefreshing or mFooterLoading is set, no new pull starts. The
 * finish methods clear those flags and scroll back only when no drag and no other refresh or load
 * is active.
 */
package tech.belrovik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.LinkedList;

/**
 * 下拉刷新、上拉加载更多的容器（纵向LinearLayout）。XML里放一个列表、网格或ScrollView作为子控件，
 * 本控件在其上方加AbListViewHeader、下方加AbListViewFooter。头部和底部各以负的外边距留在可见区域之外，
 * 内容到顶时下拉、到底时上拉会把整个控件滚动露出头部或底部，拉过其高度后松开即回调监听者，
 * 由监听者在完成后调用onHeaderRefreshFinish / onFooterLoadFinish。
 */
public class AbPullToRefreshView extends LinearLayout {

    /**
     * These values say which edge is being dragged. checkPullStart sets the state, onTouchEvent
     * and onPull read it, and ACTION_DOWN and onRelease reset it.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    /** 手指移动距离与头部露出距离之比 */
    private static final float PULL_RATIO = 2f;

    private AbListViewHeader mHeaderView;
    private AbListViewFooter mFooterView;
    /**
     * Measured heights, 0 when the view is GONE. Each is both the hidden margin and the pull
     * distance needed to trigger.
     */
    private int mHeaderViewHeight;
    private int mFooterViewHeight;

    private boolean mEnablePullRefresh = true;
    private boolean mEnableLoadMore = true;
    /**
     * True from a release past the threshold until the listener calls the matching finish method;
     * meanwhile no new pull starts.
     */
    private boolean mHeaderRefreshing;
    private boolean mFooterLoading;

    private int mPullState = PULL_NONE;
    private float mDownX;
    private float mDownY;
    /**
     * The Y where the pull was recognised, after the slop. Offsets are measured from here, so the
     * slop distance does not count.
     */
    private float mStartY;
    /**
     * System touch slop in px. To start a pull, the vertical move must exceed it and must also
     * exceed the horizontal move.
     */
    private final int mTouchSlop;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterLoadListener mOnFooterLoadListener;

    public AbPullToRefreshView(Context context) {
        this(context, null);
    }

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(VERTICAL);
        mHeaderView = new AbListViewHeader(context);
        // added before the XML children, so it comes first
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The footer is added after inflation, so it follows the XML children and ends up last.
        mFooterView = new AbListViewFooter(getContext());
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public AbListViewHeader getHeaderView() {
        return mHeaderView;
    }

    public AbListViewFooter getFooterView() {
        ensureFooter();
        return mFooterView;
    }

    /**
     * Creates the footer when onFinishInflate has not run, as when the view is built in code, so
     * mFooterView is non-null after this call.
     */
    private void ensureFooter() {
        if (mFooterView == null) {
            mFooterView = new AbListViewFooter(getContext());
            addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        mOnFooterLoadListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        mEnableLoadMore = enable;
    }

    /**
     * Ends the refresh: the header goes back out of sight.
     */
    public void onHeaderRefreshFinish() {
        mHeaderRefreshing = false;
        mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
        // Scrolls back only when no drag is in progress and the footer is not loading, so a finish
        // during either of those does not pull the view out from under them.
        if (mPullState == PULL_NONE && !mFooterLoading) {
            scrollTo(0, 0);
        }
    }

    /**
     * Ends the loading: the footer goes back out of sight.
     */
    public void onFooterLoadFinish() {
        mFooterLoading = false;
        ensureFooter();
        mFooterView.setState(AbListViewFooter.STATE_NORMAL);
        if (mPullState == PULL_NONE && !mHeaderRefreshing) {
            scrollTo(0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensureFooter();
        // The header and the footer take no room in the layout: a negative margin as large as
        // each one's own height keeps them just above and just below the content.
        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                getPaddingLeft() + getPaddingRight(), LayoutParams.MATCH_PARENT);
        // An UNSPECIFIED height lets header and footer take their full natural height whatever
        // this view's own height is.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderView.measure(childWidthSpec, unspecified);
        mFooterView.measure(childWidthSpec, unspecified);
        mHeaderViewHeight = mHeaderView.getVisibility() == GONE ? 0 : mHeaderView.getMeasuredHeight();
        mFooterViewHeight = mFooterView.getVisibility() == GONE ? 0 : mFooterView.getMeasuredHeight();
        ((LayoutParams) mHeaderView.getLayoutParams()).topMargin = -mHeaderViewHeight;
        ((LayoutParams) mFooterView.getLayoutParams()).bottomMargin = -mFooterViewHeight;
        // Runs after the margins change, so this layout pass already uses them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once this returns true, the child under the finger gets ACTION_CANCEL, and the rest of
        // the gesture comes to onTouchEvent.
        return checkPullStart(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true on ACTION_DOWN is what keeps the later events of the gesture coming here
        // when no child claims them.
        if (mPullState == PULL_NONE) {
            // nothing under the finger took the touch: follow it here
            return checkPullStart(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                onPull(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP, so an interrupted pull still settles: it either
                // triggers or scrolls back.
                onRelease();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns true once the finger moves vertically while the content is at its top (pulling
     * down) or at its bottom (pulling up).
     */
    private boolean checkPullStart(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Each new gesture starts with no pull, whatever the last one left.
                mPullState = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullState != PULL_NONE) {
                    return true;
                }
                // No pull starts while a refresh or load is showing, so at most one of the two
                // callbacks is pending at a time.
                if (mHeaderRefreshing || mFooterLoading) {
                    return false;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Example with a 16 px slop: dx 5 and dy 20 go on to the edge checks, but dx 30
                // and dy 20 stop here because the move is more horizontal than vertical.
                if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
                    return false;
                }
                View target = findScrollTarget();
                // A pull down needs refresh enabled, a listener and the content at its top. A pull
                // up needs the same for loading at the bottom. Otherwise false is returned, and
                // the test runs again on the next move.
                if (dy > 0 && mEnablePullRefresh && mOnHeaderRefreshListener != null && isAtTop(target)) {
                    mPullState = PULL_DOWN;
                } else if (dy < 0 && mEnableLoadMore && mOnFooterLoadListener != null && isAtBottom(target)) {
                    mPullState = PULL_UP;
                } else {
                    return false;
                }
                mStartY = ev.getY();
                return true;
            default:
                break;
        }
        return false;
    }

    private void onPull(float y) {
        if (mPullState == PULL_DOWN) {
            // Example with a 60 px header: a finger 150 px below mStartY gives offset 75, which
            // scrolls to -75 and shows READY. Moving back above mStartY clamps the offset to 0.
            int offset = (int) (Math.max(0, y - mStartY) / PULL_RATIO);
            scrollTo(0, -offset);
            mHeaderView.setState(offset >= mHeaderViewHeight
                    ? AbListViewHeader.STATE_READY : AbListViewHeader.STATE_NORMAL);
        } else if (mPullState == PULL_UP) {
            int offset = (int) (Math.max(0, mStartY - y) / PULL_RATIO);
            scrollTo(0, offset);
            mFooterView.setState(offset >= mFooterViewHeight
                    ? AbListViewFooter.STATE_READY : AbListViewFooter.STATE_NORMAL);
        }
    }

    private void onRelease() {
        // The state is saved and cleared first, so the listener and the finish methods, which
        // check mPullState, see no drag in progress.
        int state = mPullState;
        mPullState = PULL_NONE;
        if (state == PULL_DOWN) {
            // getScrollY is negative while pulling down, so its negation is how far the header
            // shows.
            if (-getScrollY() >= mHeaderViewHeight) {
                // pulled past the header's height: refresh with the header in sight
                mHeaderRefreshing = true;
                scrollTo(0, -mHeaderViewHeight);
                mHeaderView.setState(AbListViewHeader.STATE_REFRESHING);
                // The flag and the state are set before the callback, so a listener that finishes
                // at once still ends with the header hidden again.
                mOnHeaderRefreshListener.onHeaderRefresh(this);
            } else {
                scrollTo(0, 0);
                mHeaderView.setState(AbListViewHeader.STATE_NORMAL);
            }
        } else if (state == PULL_UP) {
            // A positive scroll shows the footer; the threshold rule is the same as for the
            // header.
            if (getScrollY() >= mFooterViewHeight) {
                mFooterLoading = true;
                scrollTo(0, mFooterViewHeight);
                mFooterView.setState(AbListViewFooter.STATE_LOADING);
                mOnFooterLoadListener.onFooterLoad(this);
            } else {
                scrollTo(0, 0);
                mFooterView.setState(AbListViewFooter.STATE_NORMAL);
            }
        }
    }

    /**
     * The list, grid or scroll view inside the content (the first one found), or the content
     * child itself.
     */
    private View findScrollTarget() {
        // The first visible child that is neither the header nor the footer is taken as the
        // content.
        View content = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView && child.getVisibility() == VISIBLE) {
                content = child;
                break;
            }
        }
        if (content == null) {
            return null;
        }
        // The search is breadth-first, so the shallowest list or scroll view wins, and at equal
        // depth the earlier child wins.
        LinkedList<View> queue = new LinkedList<View>();
        queue.add(content);
        while (!queue.isEmpty()) {
            View v = queue.removeFirst();
            if (v instanceof AdapterView || v instanceof ScrollView) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }
        // With no list or scroll view inside, the content itself is used, and canScrollVertically
        // decides.
        return content;
    }

    private boolean isAtTop(View target) {
        if (target == null) {
            // With no content, both edges count as reached, so a pull can start in either
            // direction.
            return true;
        }
        if (target instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) target;
            // An empty list counts as being at both ends.
            if (av.getChildCount() == 0) {
                return true;
            }
            // The first item must be on screen, and its top must not sit under the top padding.
            return av.getFirstVisiblePosition() == 0
                    && av.getChildAt(0).getTop() >= av.getPaddingTop();
        }
        // Any other view is at the top when it cannot scroll up any further.
        return !target.canScrollVertically(-1);
    }

    private boolean isAtBottom(View target) {
        if (target == null) {
            return true;
        }
        if (target instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) target;
            if (av.getChildCount() == 0) {
                return true;
            }
            View last = av.getChildAt(av.getChildCount() - 1);
            // The last adapter item, counted by getCount and not only among visible rows, must be
            // on screen with its bottom inside the bottom padding.
            return av.getLastVisiblePosition() == av.getCount() - 1
                    && last.getBottom() <= av.getHeight() - av.getPaddingBottom();
        }
        return !target.canScrollVertically(1);
    }

    /**
     * 下拉刷新监听
     */
    public interface OnHeaderRefreshListener {
        /**
         * Called once per triggered refresh, during the UP or CANCEL event. No further pull starts
         * until onHeaderRefreshFinish is called.
         */
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    /**
     * 上拉加载更多监听
     */
    public interface OnFooterLoadListener {
        /**
         * Called once per triggered load, during the UP or CANCEL event. No further pull starts
         * until onFooterLoadFinish is called.
         */
        void onFooterLoad(AbPullToRefreshView view);
    }
}
