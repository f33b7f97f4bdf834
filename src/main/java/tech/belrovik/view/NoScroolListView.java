/*
 * Makes the list report the height of all its rows rather than a scroll window, so a scrolling
 * parent scrolls it whole. The width spec passes through unchanged, and the shift keeps the size
 * within the spec's size bits.
 */
package tech.belrovik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView：放在ScrollView里时展开显示全部行
 */
public class NoScroolListView extends ListView {

    public NoScroolListView(Context context) {
        super(context);
    }

    public NoScroolListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size makes the list measure every row
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
