/*
 * Builds the shared "like" header: an auto-scrolling ad banner, a talent list and a row of
 * page-selector tabs. It fetches ads and talents over HTTP, parses the JSON and hands the results
 * to the handler, which rebuilds the views on the handler's thread. setHeader must run before
 * getDefaultData, because the handler paths use convenientBanner, talent_list_layout and
 * talentAdapter. Subclasses supply getData for paged content: reFresh starts over at page 1 with
 * DEFAULT_SIZE, and getMore advances the page with GET_DATA_SIZE. adList, header, page_selector
 * and the tab listener are static, so all instances share them.
 */
package tech.belrovik.shuangkuai.baseclass;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.WebActivity;
import tech.belrovik.shuangkuai.adapter.HomeTalentListAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Ad;
import tech.belrovik.shuangkuai.api.model.User;
import tech.belrovik.shuangkuai.like.CompanyNewsFragment;
import tech.belrovik.shuangkuai.like.HeatProductsFragment;
import tech.belrovik.shuangkuai.like.TalentListActivity;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbPullToRefreshView;

public abstract class LikeFragmentBaseFragment extends BaseFragment {

	/**
	 * Static, so whichever instance set it last receives tab callbacks for every instance.
	 */
	public static OnPageSelectorItemClick onPageSelectorItemClick;

	private static final int SET_AD = 0;
	private static final int SET_TALENT = 1;

	public interface OnRefreshListener {
		void onRefresh(AbPullToRefreshView view);
	}

	public interface OnPageSelectorItemClick {
		void onItemClick(int position);
	}

	public ConvenientBanner convenientBanner;
	public tech.belrovik.view.AbPullToRefreshView pullToRefreshView;
	public BaseAdapter adapter;

	/**
	 * Static and kept after the first successful fetch, so getDefaultData reuses it instead of
	 * querying again.
	 */
	protected static List<Ad> adList;
	/**
	 * Page size used by reFresh; GET_DATA_SIZE is the size used by getMore.
	 */
	public static final int DEFAULT_SIZE = 32767;
	public static final int GET_DATA_SIZE = 4;
	/**
	 * Starts at 1; for example, reFresh followed by two getMore calls leaves page at 3, with the
	 * last two requests asking for 4 items each.
	 */
	public int page = 1;

	protected static View header;
	public static LinearLayout page_selector;
	private LinearLayout talent_list_layout;
	protected List<User> talentList = new ArrayList<>();
	private BaseAdapter talentAdapter;

	/**
	 * 1为下拉刷新，0为上拉加载更多
	 */
	public int mode;

	/**
	 * Both codes redraw views, so network callbacks queue them here instead of touching views from
	 * their own thread; unknown codes are swallowed by returning true.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SET_AD:
				setHeaderAD(adList);
				break;
			case SET_TALENT:
				setTalentList();
				break;
			}
			return true;
		}
	});

	public OnPageSelectorItemClick getOnPageSelectorItemClick() {
		return onPageSelectorItemClick;
	}

	/**
	 * An instance setter that writes the static field, replacing the listener for all instances.
	 */
	public void setOnPageSelectorItemClick(OnPageSelectorItemClick onPageSelectorItemClick) {
		LikeFragmentBaseFragment.onPageSelectorItemClick = onPageSelectorItemClick;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the talent_list header view is wired to this listener, in setTalent; it opens the
		// full talent list.
		case R.id.talent_list: {
			sA(new Intent(act, TalentListActivity.class));
		}
			break;
		}
	}

	public void getMore() {
		page++;
		mode = 0;
		getData(GET_DATA_SIZE);
	}

	public void reFresh() {
		page = 1;
		mode = 1;
		getData(DEFAULT_SIZE);
	}

	/**
	 * 获取数据
	 * 
	 * @param length
	 *            page_size
	 */
	public abstract void getData(int length);

	/**
	 * 设置顶部广告部分
	 *
	 * @param adList
	 *            顶部广告
	 */
	public void setHeaderAD(List<Ad> adList) {
		// A null list leaves the current banner unchanged; otherwise auto-turning stops before the
		// pages are replaced and restarts with a 5000 ms interval.
		if (adList != null) {
			convenientBanner.stopTurning();
			convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
				@Override
				public LocalImageHolderView createHolder() {
					return new LocalImageHolderView();
				}
			}, adList);
			convenientBanner.startTurning(5000);
		}

	}

	/**
	 * 设置人才列表
	 * 
	 * @param talents
	 *            人才
	 */
	public void setHeaderTalent(List<User> talents) {
		// Clearing first means a null argument leaves the list empty, and the SET_TALENT message
		// then rebuilds the rows from it.
		talentList.clear();
		if (talents != null)
			talentList.addAll(talents);
		handler.sendEmptyMessage(SET_TALENT);
	}

	protected void setHeader() {
		// Replaces the static header each time, so an earlier instance's header is no longer
		// referenced here.
		header = View.inflate(act, R.layout.layout_like_header, null);
		setAD();
		setTalent();
		page_selector = (LinearLayout) header.findViewById(R.id.page_selector);
		setPageSelector(page_selector);
	}

	protected void setAD() {
		convenientBanner = (ConvenientBanner) header.findViewById(R.id.convenientBanner);

		// The cast requires the banner's parent in the header layout to be a LinearLayout; for
		// example, scale 0.5 gives a height of 130 px.
		llp = (LinearLayout.LayoutParams) convenientBanner.getLayoutParams();
		llp.height = (int) (260 * scale);
		convenientBanner.setLayoutParams(llp);

		convenientBanner.setPageIndicator(new int[] { R.drawable.sliding_page_gray, R.drawable.sliding_page_red })
				.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setCanLoop(true);

		convenientBanner.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(act, WebActivity.class);
				// Looks up the clicked ad in the static adList, so it relies on the banner pages
				// having been set from that same list.
				intent.putExtra("url", adList.get(position).getLink());
				sA(intent);
			}
		});
	}

	private void setTalent() {
		// Padding and text sizes are scaled; for example, scale 1.5 gives 30 px of padding and a
		// text size of 39.
		int padding = (int) (20 * scale);
		View sales_talent = header.findViewById(R.id.sales_talent);
		sales_talent.setPadding(padding, padding, padding, padding);
		TextUtil.setTextSize(sales_talent, 26 * scale);

		View talent_list = header.findViewById(R.id.talent_list);
		talent_list.setPadding(padding, padding, padding, padding);
		TextUtil.setTextSize(talent_list, 26 * scale);
		talent_list.setOnClickListener(this);

		talent_list_layout = (LinearLayout) header.findViewById(R.id.talent_list_layout);
		talent_list_layout.setPadding((int) (20 * scale), 0, (int) (20 * scale), (int) (20 * scale));

		// The adapter wraps talentList itself, so later clear/addAll calls are seen after
		// notifyDataSetChanged.
		talentAdapter = new HomeTalentListAdapter(act, talentList);
	}

	protected void setPageSelector(LinearLayout selector) {
		String[] arr = act.getResources().getStringArray(R.array.like_page_viewpager_list);
		int padding = (int) (20 * scale);

		// One tab is created per string in the resource array; width 0 with weight 1 splits the
		// row equally.
		for (int i = 0; i < arr.length; i++) {
			View v = View.inflate(act, R.layout.layout_item_page_selector, null);
			TextView tv = (TextView) v.findViewById(R.id.text);

			tv.setText(arr[i]);
			TextUtil.setTextSize(tv, 26 * scale);
			tv.setPadding(padding, padding, padding, padding);
			llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.weight = 1f;
			v.setLayoutParams(llp);

			// The item view's id is its index; the text click listener reads it back from the text
			// view's parent.
			v.setId(i);

			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = ((View) v.getParent()).getId();
					System.out.println("id:" + id + ",name:" + getClassName());
					// Forwarding happens only for tab 1 on HeatProductsFragment and tab 0 on
					// CompanyNewsFragment; for example, tapping tab 0 on HeatProductsFragment
					// sends nothing here.
					if (getClassName().equals(HeatProductsFragment.class.getName()) && id == 1)
						if (onPageSelectorItemClick != null)
							onPageSelectorItemClick.onItemClick(1);
					if (getClassName().equals(CompanyNewsFragment.class.getName()) && id == 0)
						if (onPageSelectorItemClick != null)
							onPageSelectorItemClick.onItemClick(0);
				}
			});

			selector.addView(v);
		}
	}

	protected final String getClassName() {
		// Returns the runtime subclass name, so the comparisons in setPageSelector match the
		// concrete fragment.
		return this.getClass().getName();
	}

	public void setPageOptionStyle(LinearLayout selector, int index) {
		Resources res = getActivity().getResources();
		for (int i = 0; i < selector.getChildCount(); i++) {
			View v = selector.getChildAt(i);
			// The tab at index gets a red gap and text; every other tab gets the gap colour and
			// black text. An index outside the range highlights nothing, yet the listener is still
			// notified.
			if (index == i) {
				v.findViewById(R.id.gap).setBackgroundColor(res.getColor(R.color.belrovik_red));
				((TextView) v.findViewById(R.id.text)).setTextColor(res.getColor(R.color.belrovik_red));
			} else {
				v.findViewById(R.id.gap).setBackgroundColor(res.getColor(R.color.gap));
				((TextView) v.findViewById(R.id.text)).setTextColor(res.getColor(R.color.black));
			}
		}
		if (onPageSelectorItemClick != null)
			onPageSelectorItemClick.onItemClick(index);
	}

	protected void getDefaultData() {
		// Ads are fetched only while the static list is null; talents are queried on every call.
		if (adList == null) {
			getAD();
		} else {
			setHeaderAD(adList);
		}
		getTalent();
	}

	protected void getAD() {
		SKApiManager.queryAd(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				fail();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// A non-zero status, a parse or read error, or a network failure all lead to
					// fail(), which calls FunctionUtil.toLogin with act.
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {
						// The list is assigned on the callback thread, and SET_AD then applies it
						// on the handler's thread.
						adList = JSON.parseArray(json.getString("result"), Ad.class);
						handler.sendEmptyMessage(SET_AD);
					} else {
						fail();
					}
				} catch (Exception e) {
					fail();
				}
			}

			private void fail() {
				FunctionUtil.toLogin(act);
			}
		});
	}

	protected void getTalent() {
		SKApiManager.queryTalentChampion(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				fail();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {
						// The list is replaced on the main thread, through the handler, before the
						// views are rebuilt there.
						final List<User> temp = JSON.parseArray(json.getString("result"), User.class);
						handler.post(new Runnable() {
							@Override
							public void run() {
								talentList.clear();
								// A null parse result leaves the list empty.
								if (temp != null)
									talentList.addAll(temp);
								handler.sendEmptyMessage(SET_TALENT);
							}
						});
					} else {
						fail();
					}
				} catch (Exception e) {
					fail();
				}
			}

			private void fail() {
				FunctionUtil.toLogin(act);
			}
		});
	}

	private void setTalentList() {
		// Rows are rebuilt from scratch: each getView call gets no convertView, so every row is a
		// new view.
		talent_list_layout.removeAllViews();
		talentAdapter.notifyDataSetChanged();
		for (int i = 0; i < talentAdapter.getCount(); i++) {
			talent_list_layout.addView(talentAdapter.getView(i, null, null));
		}
	}

	@Override
	public void onDestroy() {
		// Assumes setAD has already assigned convenientBanner; auto-turning is stopped before the
		// fragment is torn down.
		convenientBanner.stopTurning();
		super.onDestroy();
	}

	/**
	 * Banner page holder: createView makes one stretched image view, and UpdateUI loads an ad's
	 * image into it.
	 */
	public class LocalImageHolderView implements Holder<Ad> {
		private ImageView imageView;

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, int position, Ad data) {
			// Mutates the shared static builder from BaseAdapter, setting a placeholder for empty
			// or failed URIs and a spinner while loading, then builds options from it.
			DisplayImageOptions.Builder builder = BaseAdapter.builder;
			builder.showImageForEmptyUri(R.drawable.none_image_background)
					.showImageOnFail(R.drawable.none_image_background).showImageOnLoading(R.drawable.progress_circular);
			ImageLoader.getInstance().displayImage(data.getImagePath(), imageView, builder.build());
		}
	}
}
