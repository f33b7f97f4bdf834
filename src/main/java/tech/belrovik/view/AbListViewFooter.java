/*
 * Passes its own three tips to the header's package constructor in state order (normal, ready,
 * loading), so setState picks them by index. STATE_LOADING equals STATE_REFRESHING, so the
 * progress ring shows while loading.
 */
package tech.belrovik.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * AbPullToRefreshView的上拉加载底部：与下拉刷新头一样是进度圈加提示文字，只是文字不同
 */
public class AbListViewFooter extends AbListViewHeader {

    /** 正在加载 */
    static final int STATE_LOADING = STATE_REFRESHING;

    public AbListViewFooter(Context context) {
        this(context, null);
    }

    public AbListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs, new String[]{"上拉加载更多", "松开加载更多", "正在加载..."});
    }

    public void setFooterProgressBarDrawable(Drawable drawable) {
        setHeaderProgressBarDrawable(drawable);
    }
}
