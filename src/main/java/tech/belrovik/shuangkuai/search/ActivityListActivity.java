/*
 * Shows activity search results. onCreate reads the keyword extra, builds the header bar and
 * places one AllActivityFragment, given the keyword in its arguments, in a one-page ViewPager. The
 * header back button and the device back key both set RESULT_OK with the launching intent and call
 * exit(). The search button starts SearchActivity for a result, and a RESULT_OK coming back from
 * it also calls exit().
 */
package tech.belrovik.shuangkuai.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.shuangkuai.merchandise.AllActivityFragment;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.view.ScrollableViewPager;

public class ActivityListActivity extends BaseActivity {

	@Bind(R.id.viewPager)
	    ScrollableViewPager viewPager;

	private String keyword;

	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private AllActivityFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_list);
		init();
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		keyword = getIntent().getStringExtra("keyword");

		// A missing extra becomes the empty string, so the fragment's arguments always hold a
		// non-null keyword.
		keyword = keyword == null ? "" : keyword;

		frameworkInit();
	}

	/**
	 * 框架初始化
	 */
	private void frameworkInit()
	{
		addHeader();
		setViewPager();
	}

	/**
	 * 添加标题栏
	 */
	private void addHeader()
	{
		((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
		V(R.id.header).setBackgroundColor(Color.rgb(196, 13, 38));
		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
		V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.search_icon);
		V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);
		((TextView) V(R.id.HEADER_TITLE_ID)).setText(R.string.activity);
	}

	/**
	 * 设置ViewPager
	 */
	private void setViewPager()
	{
		fragment = new AllActivityFragment();
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		fragment.setArguments(args);
		fragmentList.add(fragment);
		// fragmentList holds only the one fragment added above, so getCount returns 1 and the
		// pager has a single page.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
		{

			@Override
			public Fragment getItem(int position)
			{
				return fragmentList.get(position);
			}

			@Override
			public int getCount()
			{
				return fragmentList.size();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.HEADER_LEFT_BTN_ID:
				toBack();
				break;
			case R.id.HEADER_RIGHT_BTN_ID:
				Intent intent = new Intent(this, SearchActivity.class);
				sAR(intent, 0);
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the back key is consumed here; any other key returns false without going to the
		// superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			toBack();
			return true;
		}

		return false;
	}

	private void toBack()
	{
		setResult(RESULT_OK, getIntent());
		exit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the result code is checked, so any RESULT_OK returned to this activity closes it as
		// well, while other codes leave it open.
		switch (resultCode)
		{
			case RESULT_OK:
				exit();
				break;
		}
	}
}
