/*
 * Makes the swipe list measure every row and take their full height through a very large AT_MOST
 * height, while swiping still works through SwipeListView.
 */
package tech.belrovik.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不滚动的SwipeListView：展开显示全部行，可放在ScrollView里
 */
public class NoScrollSwipeListView extends SwipeListView {

    public NoScrollSwipeListView(Context context) {
        super(context);
    }

    public NoScrollSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
