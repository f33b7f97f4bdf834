/*
 * Shows a product description page built in code. Once the fragment is prepared and visible, it
 * finds the pull-to-refresh view and the LinearLayout inside it, registers itself for both pull
 * gestures, and fills the layout with placeholder text and three fixed images. Both pulls rebuild
 * the content at once and end their indicators straight away.
 */
package tech.belrovik.shuangkuai.merchandise;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseFragment2;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class MerchandiseDescriptionsFragment extends BaseFragment2 implements
		AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {
	private LinearLayout linearLayout;
	private AbPullToRefreshView mPullRefreshView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mainView == null) {
			mainView = inflater.inflate(
					R.layout.fragment_merchandise_descriptions_info, container,
					false);
			act = getActivity();
			scale = WindowSizeUtil.getWindowScale(act, 640.0F);
			isPrepared = true;
			lazyLoad();
		}
		return mainView;
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		// linearLayout being null marks the first visible load, so listeners are set and content
		// is added only once.
		if(linearLayout == null){
			mPullRefreshView = (AbPullToRefreshView) mainView.findViewById(R.id.mPullRefreshView);
			linearLayout = (LinearLayout) mainView.findViewById(R.id.mainView);
			mPullRefreshView.setOnFooterLoadListener(this);
			mPullRefreshView.setOnHeaderRefreshListener(this);
			LoadInfo();
			
		}

	}

	/**
	 * Appends and never clears: one scaled text view, then three images that alternate yi00, yi01,
	 * yi00 for i = 0, 1, 2, each full width and scale*374 high with a scale*20 bottom gap.
	 */
	private void LoadInfo() {
		// TODO 获取产品数据
		TextView textView = new TextView(act);
		textView.setText("产品描述内容");
		textView.setTextColor(Color.BLACK);
		TextUtil.setTextSize(textView, (float) (scale * 24));
		textView.setPadding((int) (scale * 20), (int) (scale * 20),
				(int) (scale * 20), (int) (scale * 20));
		linearLayout.addView(textView);
		for (int i = 0; i < 3; i++) {
			ImageView imageView = new ImageView(act);
			imageView.setImageResource(i % 2 == 0 ? R.drawable.yi00
					: R.drawable.yi01);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, (int) (scale * 374));
			llp.bottomMargin = (int) (scale * 20);
			imageView.setLayoutParams(llp);
			linearLayout.addView(imageView);
		}
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// 方式一：先把所有子view 都remove掉，再重新加载界面
		linearLayout.removeAllViews();
		LoadInfo();
		// The indicator can be finished at once because LoadInfo has already added its views.
		view.onHeaderRefreshFinish();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// With no clear first, each footer load adds another four views below the ones already
		// there.
		LoadInfo();
		view.onFooterLoadFinish();
	}
}
