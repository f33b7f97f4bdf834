/*
 * Builds a page with a row of tab-like text options over a swiping pager that holds a product list
 * page and a coupon page, and keeps the highlighted option and the visible page in step.
 * onCreateView inflates the layout once and calls lazyLoad. lazyLoad fills the option row, then
 * wires the pager, then highlights the first option. Tapping an option or swiping the pager both
 * go through setPageOptionStyle. That method works on child indexes of the option row, where
 * options and dividers alternate, so page p sits at child 2p.
 */
package tech.belrovik.shuangkuai.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseFragment;
import tech.belrovik.shuangkuai.baseclass.BaseFragment3;
import tech.belrovik.shuangkuai.merchandise.AllMerchandiseForMerchandiseFragment;
import tech.belrovik.shuangkuai.merchandise.CouponFragment;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.ScrollableViewPager;

public class MerchandiseFragment extends BaseFragment {

    /**
     * Set in setViewPager; its pages are the fragments held by ViewPagerAdapter.
     */
    public ScrollableViewPager viewPager;

    /**
     * Holds option views with one-pixel dividers between them; its being null also marks that
     * lazyLoad has not yet built the page.
     */
    private LinearLayout pageSelector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view built on an earlier call, so the option row and pager are built only
        // once per fragment instance.
        if (mainView == null){
            mainView = inflater.inflate(R.layout.fragment_merchandise, container, false);

            act = (BaseActivity) getActivity();
            // Layout sizes below are design values multiplied by this scale factor.
            scale = WindowSizeUtil.getWindowScale(act, 640);
            isPrepared = true;
            lazyLoad();
        }
        return mainView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void lazyLoad() {
        // Options must be added before setPageOptionStyle(0) reads child 0, and the pager must
        // exist before it calls setCurrentItem.
        if (pageSelector == null){
            addPageOptions();
            setViewPager();
            setPageOptionStyle(0);
        }
    }

    private void setViewPager(){
        viewPager = (ScrollableViewPager) mainView.findViewById(R.id.merchandise_viewPager);
        // A limit of 3 exceeds the two pages, so both page fragments stay alive while swiping.
        viewPager.setOffscreenPageLimit(3);

        List<BaseFragment3> list = new ArrayList<>();

        BaseFragment3 f1 = new AllMerchandiseForMerchandiseFragment();
        // spacialMode comes from the BaseFragment superclass and is passed on to the product list
        // page.
        f1.setSpacialMode(spacialMode);
        list.add(f1);

        list.add(new CouponFragment());

        // The activity's fragment manager is used, so the pages are attached through the host
        // activity rather than through this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(act.getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts a page position to its option's child index, e.g. page 1 to child 2,
                // which skips the divider at child 1.
                setPageOptionStyle(position * 2);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void addPageOptions(){
        pageSelector = (LinearLayout) mainView.findViewById(R.id.page_selector);
        // Clears any earlier children so the alternating option/divider order starts at child 0.
        pageSelector.removeAllViews();
        int index = 0;
        String[] arr = act.getResources().getStringArray(R.array.merchandise_fragment_page_options);
        for (String s : arr){
            View view = View.inflate(act, R.layout.layout_item_merchandise_page_selector, null);
            llp = new LinearLayout.LayoutParams(0, (int)(72 * scale));
            llp.weight = 1;
            view.setLayoutParams(llp);
            view.setPadding(0, 0, 0, (int)(15 * scale));
            // The view id is the option's position in the string array, which the click listener
            // below turns back into a child index.
            view.setId(index);
            pageSelector.addView(view);

            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(s);
            TextUtil.setTextSize(textView, 24 * scale);
            textView.setPadding(0, (int)(12 * scale), 0, (int)(12 * scale));

            View border = view.findViewById(R.id.border);
            rlp = (RelativeLayout.LayoutParams) border.getLayoutParams();
            rlp.width = (int)(155 * scale);
            border.setLayoutParams(rlp);

            // A divider goes only between options, so n options give 2n-1 children and every
            // option sits at an even index.
            if (index < arr.length - 1){
                RelativeLayout rl = new RelativeLayout(act);
                llp = new LinearLayout.LayoutParams(1, (int)(72 * scale));
                rl.setLayoutParams(llp);
                rl.setPadding(0, 0, 0, (int)(30 * scale));
                View v = new View(act);
                v.setBackgroundColor(0xFF636363);
                rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(30 * scale));
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                v.setLayoutParams(rlp);

                rl.addView(v);
                pageSelector.addView(rl);
            }
            index++;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Option id 1 maps to child 2 and then to page 1, the same path a swipe takes.
                    setPageOptionStyle(v.getId() * 2);
                }
            });
        }
    }

    private void setPageOptionStyle(int index){
        // Steps by 2 to reset only option views and skip the dividers.
        for (int i = 0; i < pageSelector.getChildCount(); i += 2){
            // 0xC40D26 has a zero alpha byte, so unselected underlines draw fully transparent.
            pageSelector.getChildAt(i).findViewById(R.id.border).setBackgroundColor(0xC40D26);
            ((TextView)pageSelector.getChildAt(i).findViewById(R.id.text)).setTextColor(0xFF040404);
        }
        // Highlights the chosen option's underline and text in opaque red.
        pageSelector.getChildAt(index).findViewById(R.id.border).setBackgroundColor(0xFFC40D26);
        ((TextView)pageSelector.getChildAt(index).findViewById(R.id.text)).setTextColor(0xFFC40D26);
        // Any exception from the pager is swallowed, so the highlight above still stands.
        try {
            viewPager.setCurrentItem(index / 2);
        }catch (Exception ignored){

        }
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment3> list;

        public ViewPagerAdapter(FragmentManager fm, List<BaseFragment3> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int location) {
            // Returns the same fragment instances that setViewPager created, in list order:
            // product list first, coupons second.
            return list.get(location);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
