/*
 * Builds its row in code: a small progress ring and a grey tip label, centred, with sizes given in
 * dp and converted through the display density. setState switches the label to the tip for the
 * state and shows the ring only while refreshing. AbPullToRefreshView drives the state, and the
 * footer subclass supplies its own tips.
 */
package tech.belrovik.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * AbPullToRefreshView的下拉刷新头：进度圈加提示文字
 */
public class AbListViewHeader extends LinearLayout {

    /** 下拉中，未到刷新位置 */
    static final int STATE_NORMAL = 0;
    /** 已拉过头部高度，松开即刷新 */
    static final int STATE_READY = 1;
    /** 正在刷新 */
    static final int STATE_REFRESHING = 2;

    private ProgressBar mProgressBar;
    private TextView mTipsText;
    /**
     * Starts at -1, which matches no state, so the first setState(STATE_NORMAL) from init is not
     * skipped.
     */
    private int mState = -1;
    /** 各状态的提示文字，下标即状态 */
    private final String[] mTips;

    public AbListViewHeader(Context context) {
        this(context, null);
    }

    public AbListViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, new String[]{"下拉刷新", "松开刷新", "正在刷新..."});
    }

    /**
     * tips needs at least three entries, one per state constant, because setState indexes it
     * directly.
     */
    AbListViewHeader(Context context, AttributeSet attrs, String[] tips) {
        super(context, attrs);
        mTips = tips;
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // This is 12 dp above and below; at density 2.0 it is 24 px.
        int padding = (int) (12 * density);
        setPadding(0, padding, 0, padding);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        int size = (int) (24 * density);
        LayoutParams plp = new LayoutParams(size, size);
        plp.rightMargin = (int) (10 * density);
        addView(mProgressBar, plp);

        mTipsText = new TextView(context);
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTipsText.setTextColor(0xFF666666);
        addView(mTipsText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setState(STATE_NORMAL);
    }

    void setState(int state) {
        // Repeated calls with the same state, which happen on every move event of a pull, do
        // nothing.
        if (state == mState) {
            return;
        }
        mState = state;
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        mTipsText.setText(mTips[state]);
    }

    public void setHeaderProgressBarDrawable(Drawable drawable) {
        mProgressBar.setIndeterminateDrawable(drawable);
    }
}
