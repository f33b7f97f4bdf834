/*
 * Hosts a red-headed screen with a row of tabs over a ViewPager holding three TalentListFragment
 * pages, one per period mode. A tab tap and a page swipe both go through setPageOptionStyle. That
 * method recolours the tabs and moves the pager, so the tabs and the page stay in step. Back,
 * either the header button or the hardware key, returns RESULT_OK with the starting intent.
 */
package tech.belrovik.shuangkuai.like;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseFragment3;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;

public class TalentListActivity extends BaseActivity {
    @Bind(R.id.page_selector)
    LinearLayout page_selector;

    @Bind(R.id.viewPager)
    ViewPager viewPager;

    private List<BaseFragment3> fList=new ArrayList<>();

    /**
     * Period codes passed to each page fragment and on to its talent query.
     */
    public static final int MODE_DAY=0;
    public static final int MODE_WEEK=1;
    public static final int MODE_MONTH=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_list);
        init();
    }


    private void init(){
        frameworkInit();

    }


    private void frameworkInit(){
        // Tabs must exist and the pager must have its adapter before setPageOptionStyle(0) styles
        // tab 0 and selects page 0.
        addHeader();
        setPageSelector();
        setViewPager();
        setPageOptionStyle(0);
    }


    private void setPageSelector(){
        String[] arr=getResources().getStringArray(R.array.talent_page_list);
        int p=(int) (20 *scale);
        for (int i = 0; i <arr.length ; i++) {
            View v= View.inflate(this,R.layout.layout_item_page_selector,null);
            TextView tv =(TextView) v.findViewById(R.id.text);
            tv.setText(arr[i]);
            TextUtil.setTextSize(tv,26*scale);
            tv.setPadding(p,p,p,p);
            // Zero width with weight 1 makes the tabs share the row equally.
            llp=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.weight=1;
            v.setLayoutParams(llp);
            // the tab index is kept as the view id
            v.setId(i);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPageOptionStyle(((View)v.getParent()).getId());
                }
            });

            page_selector.addView(v);
        }
    }

    private void setPageOptionStyle(int index){
        Resources res =getResources();
        for (int i = 0; i <page_selector.getChildCount() ; i++) {
            View  v=page_selector.getChildAt(i);
            // The selected tab gets a red underline and text; the others get the gap colour and
            // black text.
            if(index==i){
                v.findViewById(R.id.gap).setBackgroundColor(res.getColor(R.color.belrovik_red));
                ((TextView)v.findViewById(R.id.text)).setTextColor(res.getColor(R.color.belrovik_red));
            }else{
                v.findViewById(R.id.gap).setBackgroundColor(res.getColor(R.color.gap));
                ((TextView)v.findViewById(R.id.text)).setTextColor(res.getColor(R.color.black));
            }

        }
        try{
            // This is also called from onPageSelected, but ViewPager ignores a request for the
            // item it already shows, so there is no loop.
            viewPager.setCurrentItem(index);
        }catch (Exception e){

        }
    }




    private void setViewPager(){
        // Page positions 0, 1 and 2 are day, week and month; they match the tabs only if the
        // string array lists them in that order.
        fList.add(TalentListFragment.getInstance(MODE_DAY));
        fList.add(TalentListFragment.getInstance(MODE_WEEK));
        fList.add(TalentListFragment.getInstance(MODE_MONTH));


        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fList.get(position);
            }

            @Override
            public int getCount() {
                return fList.size();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setPageOptionStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With only three pages, a limit of 3 keeps every page alive, so swiping back does not
        // rebuild a list or fetch it again.
        viewPager.setOffscreenPageLimit(3);

    }

    private void addHeader(){
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this,0));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        // Taps are routed to this activity's onClick, which handles this button's id.
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        ((TextView)V(R.id.HEADER_TITLE_ID)).setText(R.string.talent_list);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.HEADER_LEFT_BTN_ID:
                 toBack();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed and ends the screen like the header button; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            result = true;
        }
        return result;
    }


    private void toBack(){
        // The result is set before exit so the caller receives it.
        setResult(RESULT_OK,getIntent());
        exit();
    }
}
