/*
 * Shows a swipeable gallery of images, whose URLs come from the launching intent's "list" extra,
 * starting at its "index" extra, with an "n/total" counter. onCreate must set the layout and read
 * the extras before the adapter and the counter use the list. Each page selection refreshes the
 * counter and requests garbage collection. Back closes the screen with RESULT_CANCELED.
 */
package tech.belrovik.shuangkuai;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import java.util.List;

import tech.belrovik.GalleryWidget.GalleryViewPager;
import tech.belrovik.GalleryWidget.UrlPagerAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.TextUtil;

public class BigImageActivity extends BaseActivity {

    private List<String> list;
    
    private int index;
    
    @Bind(R.id.page)
    TextView page;
    
	@Bind(R.id.viewer)
	GalleryViewPager mViewPager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_image);

		list = getIntent().getStringArrayListExtra("list");
		index = getIntent().getIntExtra("index", 0);
		
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getLargeMemoryClass();  
		System.out.println("getLargeMemoryClass:" + memoryClass);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setPage(position);
				System.gc();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		TextUtil.setTextSize(page, 26 * scale);
		
		UrlPagerAdapter mUrlPagerAdapter = new UrlPagerAdapter(this, list);
		
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        // Keeps up to three pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mUrlPagerAdapter);
        mViewPager.setCurrentItem(index);
        mViewPager.setOnItemClickListener(new GalleryViewPager.OnItemClickListener() {
			
			@Override
			public void onItemClicked(View view, int position) {
			}
		});
        
        // Sets the counter for the starting item directly.
        setPage(index);
	}
	
	private void setPage(int index){
		// Positions are zero-based, so item 0 of 5 shows as 1/5.
		page.setText((index+1) + "/" + list.size() );
	}
	
	@Override
	public void onClick(View v) {
	}
	
	private void toBack(){
		setResult(RESULT_CANCELED);
		exit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed here, so the screen closes through toBack with RESULT_CANCELED
			// instead of the default handling.
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				toBack();
				return true;
			}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

}
