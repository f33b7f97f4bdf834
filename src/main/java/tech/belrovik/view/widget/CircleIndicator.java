/*
 * Shows a centred horizontal row of equal round dots, one per page of a ViewPager, and highlights
 * the one for the current page. setViewPager reads the page count once to build the dots and then
 * repaints them from the pager's page-selected callback. Dot size and spacing are fixed from the
 * screen density at construction.
 */
package tech.belrovik.view.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * ViewPager的圆点指示器：每页一个圆点，当前页的圆点高亮
 */
public class CircleIndicator extends LinearLayout {

    private static final int COLOR_SELECTED = 0xFFFFFFFF;
    private static final int COLOR_NORMAL = 0x80FFFFFF;

    private ViewPager viewPager;
    private int dotSize;
    private int dotMargin;

    public CircleIndicator(Context context) {
        super(context);
        init();
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // 8 dp dots with 5 dp on each side, rounded to the nearest pixel; at density 1.5 that is
        // 12 px dots and 8 px margins.
        dotSize = (int) (8 * density + 0.5f);
        dotMargin = (int) (5 * density + 0.5f);
    }

    /**
     * Builds one dot per page of the pager's adapter and follows its page changes. The adapter
     * must be set before this call.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The dots are built before the listener is added, and createDots highlights the pager's
        // current item itself.
        createDots();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only a settled selection repaints; scroll progress is ignored, so the highlight
                // jumps rather than following a drag.
                selectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void createDots() {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager with no adapter gets no dots.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(dotSize, dotSize);
            lp.leftMargin = dotMargin;
            lp.rightMargin = dotMargin;
            addView(dot, lp);
        }
        // A position outside the dots leaves every dot in the normal colour.
        selectDot(viewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets its own new drawable on every call, so one dot's colour never changes
            // another's.
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            getChildAt(i).setBackgroundDrawable(circle);
        }
    }
}
