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
 * AbPullToRefreshView的上拉加载底部：进度圈加提示文字
 */
public class AbListViewFooter extends LinearLayout {

    /** 上拉中，未到加载位置 */
    static final int STATE_NORMAL = 0;
    /** 已拉过底部高度，松开即加载 */
    static final int STATE_READY = 1;
    /** 正在加载 */
    static final int STATE_LOADING = 2;

    private ProgressBar mProgressBar;
    private TextView mTipsText;
    private int mState = -1;

    public AbListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public AbListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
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
        if (state == mState) {
            return;
        }
        mState = state;
        switch (state) {
            case STATE_READY:
                mProgressBar.setVisibility(View.GONE);
                mTipsText.setText("松开加载更多");
                break;
            case STATE_LOADING:
                mProgressBar.setVisibility(View.VISIBLE);
                mTipsText.setText("正在加载...");
                break;
            default:
                mProgressBar.setVisibility(View.GONE);
                mTipsText.setText("上拉加载更多");
                break;
        }
    }

    public void setFooterProgressBarDrawable(Drawable drawable) {
        mProgressBar.setIndeterminateDrawable(drawable);
    }
}
