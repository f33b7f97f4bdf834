/*
 * Hosts a two-tab screen whose header offers back navigation and a drop-down menu of extra
 * actions. onCreate inflates the layout, builds the header and a row of tab buttons from a string
 * array, and reclaims any tab fragments the FragmentManager still holds. It then selects the first
 * tab. Selecting a tab recolours every button, and setPage swaps the fragment shown in R.id.page
 * by hiding the current one and showing or adding the target. mFragment, Ftab1 and Ftab2 are
 * shared by setPage, the menu and onActivityResult, which refreshes the message tab's
 * conversations when that tab is the one shown.
 */
package tech.belrovik.shuangkuai.communicate.chat;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.Arrays;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;

@SuppressWarnings("unused")
public class ContactPartnerActivity extends BaseActivity {

	/**
	 * Built the first time the menu opens and reused on later opens.
	 */
	private PopupWindow popupWindow;

	@Bind(R.id.page_selector) LinearLayout page_selector;

	// Fragments tag
	private static final String FRAGMENT_TAG_TAB1 = "Tab1";
	private static final String FRAGMENT_TAG_TAB2 = "Tab2";

	// 当前选中的item的view
	private View mCurTabItemView;
	private FragmentManager mFragmentManager;
	private ContactPartnerMessageFragment Ftab1;
	private ContactPartnerContactsFragment Ftab2;
	/**
	 * Fragment currently shown in R.id.page; it is null until the first tab is selected, and
	 * setPage compares it with the target to skip a transaction that would change nothing.
	 */
	private Fragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_partner);
		init();
	}

	private void init() {
		frameworkInit();

		// Runs after frameworkInit so that the selector children exist and mFragmentManager is
		// set, because setPage needs both.
		setPageOptionStyle(0);
	}

	/**
	 * 页面框架初始化
	 */
	private void frameworkInit() {
		addHeader();
		setPageSelector();

		// Called last, and it only reads the manager; init chooses the first visible fragment
		// afterwards.
		setFragmentManager();
	}

	private void setPageSelector() {
		String[] arr = getResources().getStringArray(R.array.contact_partner_page_list);
		// Scales the base value 20 by the screen factor, e.g. scale 1.5 gives 30 px of padding on
		// each side.
		int padding = (int) (20 * scale);
		for (int i = 0; i < arr.length; i++) {
			View v = View.inflate(this, R.layout.layout_item_page_selector, null);
			TextView tv = (TextView) v.findViewById(R.id.text);
			tv.setText(arr[i]);
			TextUtil.setTextSize(tv, 26 * scale);
			tv.setPadding(padding, padding, padding, padding);
			// Width 0 with weight 1 gives each entry an equal share of the row, so two entries
			// take half each.
			llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.weight = 1;
			v.setLayoutParams(llp);
			// The child's id equals its index, and setPage's switch reads that id to choose the
			// tab; entries past index 1 select no fragment.
			v.setId(i);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener sits on the inner TextView, so the index comes from the
					// wrapping item's id.
					setPageOptionStyle(((View) v.getParent()).getId());
				}
			});
			page_selector.addView(v);
		}
	}

	private void setPageOptionStyle(int index) {
		// Requires index to name an existing child; the chosen item gets red text and a red gap,
		// and every other item gets black text and the plain gap colour.
		for (int i = 0; i < page_selector.getChildCount(); i++) {
			View v = page_selector.getChildAt(i);
			if (index == i) {
				v.findViewById(R.id.gap).setBackgroundColor(getResources().getColor(R.color.belrovik_red));
				((TextView) v.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.belrovik_red));
			} else {
				v.findViewById(R.id.gap).setBackgroundColor(getResources().getColor(R.color.gap));
				((TextView) v.findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.black));
			}
		}
		setPage(page_selector.getChildAt(index));
	}

	public void setPage(View v) {
		// Refreshes the message tab's conversations on every call, even when the tab is already
		// selected and the next check returns.
		if (Ftab1 != null) {
			Ftab1.getConversation();
		}

		// Tapping the tab that is already selected stops here and leaves the fragments untouched.
		if (mCurTabItemView == v) {
			return;
		}
		if (mCurTabItemView != null) {
			mCurTabItemView.setSelected(false);
		}
		mCurTabItemView = v;
		mCurTabItemView.setSelected(true);
		String tag = null;
		Fragment toFragment = null;
		switch (v.getId()) {
			case 0:
				if (Ftab1 == null) {
					Ftab1 = new ContactPartnerMessageFragment();
				}

				// Refreshes the tab about to be shown; when Ftab1 already existed, the call at the
				// top of the method has also run on this path.
				Ftab1.getConversation();
				tag = FRAGMENT_TAG_TAB1;
				toFragment = Ftab1;
				break;

			case 1:
				if (Ftab2 == null) {
					Ftab2 = new ContactPartnerContactsFragment();
				}
				tag = FRAGMENT_TAG_TAB2;
				toFragment = Ftab2;
				break;

			default:
				// Any other id marks the view selected but changes no fragment.
				return;
		}

		if (mFragment == toFragment) {
			return;
		}
		FragmentTransaction fg = mFragmentManager.beginTransaction();
		// A fragment that is already added is only hidden or shown, so it keeps its view and
		// state; a new one is added under its tag so setFragmentManager can find it again after
		// the activity is recreated.
		if (toFragment.isAdded()) {
			if (mFragment != null) {
				fg.hide(mFragment);
			}
			fg.show(toFragment);
		} else {
			if (mFragment != null) {
				fg.hide(mFragment);
			}
			fg.add(R.id.page, toFragment, tag);
		}
		fg.commit();
		mFragment = toFragment;
	}

	private void setFragmentManager() {
		mFragmentManager = getFragmentManager();

		// After recreation the manager may still hold fragments added earlier; they are reclaimed
		// by tag and hidden so that setPage decides which one becomes visible. On a first launch
		// both are null and the transaction is empty.
		Ftab1 = (ContactPartnerMessageFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_TAB1);
		Ftab2 = (ContactPartnerContactsFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_TAB2);

		FragmentTransaction fg = mFragmentManager.beginTransaction();
		if (Ftab1 != null && Ftab1.isAdded()) {
			fg.hide(Ftab1);
		}
		if (Ftab2 != null && Ftab2.isAdded()) {
			fg.hide(Ftab2);
		}
		fg.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 添加页面header
	 */
	private final void addHeader() {
		((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
		V(R.id.header).setBackgroundColor(0xFFC40D26);
		TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
		title.setTextColor(Color.WHITE);
		title.setText(R.string.title_activity_connect_partner);
		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
		V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.three_point_icon);
		V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);
	}

	/**
	 * 右上角更多操作dialog
	 */
	private void showMoreOperation() {
		// The popup and its list are built once; later calls only show it again under the right
		// header button.
		if (popupWindow == null) {
			View view = View.inflate(this, R.layout.popwindow_more_operation, null);
			ListView listView = (ListView) view.findViewById(R.id.listView);
			final List<String> popupWindowList = Arrays.asList(getResources().getStringArray(R.array.contact_partner_more_operation_list));
			listView.setPadding(0, (int) (16 * scale), 0, 0);
			listView.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return popupWindowList.size();
				}

				@Override
				public Object getItem(int location) {
					return popupWindowList.get(location);
				}

				@Override
				public long getItemId(int location) {
					return location;
				}

				@Override
				public View getView(int location, View view, ViewGroup parent) {
					// Each row is a new TextView because the passed-in view is not reused; its
					// height is 75 scaled units, e.g. 112 px at scale 1.5.
					act = ContactPartnerActivity.this;
					getScale();
					AbsListView.LayoutParams itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (75 * scale));
					TextView tv = new TextView(ContactPartnerActivity.this);
					tv.setText(popupWindowList.get(location));
					tv.setTextColor(ContactPartnerActivity.this.getResources().getColor(R.color.white));
					tv.setGravity(Gravity.CENTER);
					TextUtil.setTextSize(tv, 26 * scale);
					tv.setLayoutParams(itemParams);
					return tv;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
						case 0:
							Intent intent = new Intent(ContactPartnerActivity.this, SearchActivity.class);
							// The extra sent to the search screen depends on the tab shown: 6 for
							// the message tab and 4 otherwise.
							if (mFragment == Ftab1) {
								intent.putExtra("index", 6);
							} else {
								intent.putExtra("index", 4);
							}
							sAR(intent, 0);
							break;
						case 1:
							FunctionUtil.toQrcode(ContactPartnerActivity.this);
							break;
					}
					// Every item tap closes the popup, including positions that have no action.
					popupWindow.dismiss();
				}
			});
			popupWindow = new PopupWindow(view, (int) (300 * scale), RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Focusable and outside-touchable with a background set, so a tap outside the popup or
			// the back key dismisses it.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		popupWindow.showAsDropDown(v(R.id.HEADER_RIGHT_BTN_ID), 0, 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.HEADER_LEFT_BTN_ID:
				toBack();
				break;

			case R.id.HEADER_RIGHT_BTN_ID:
				showMoreOperation();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r;
		switch (keyCode) {
			// The back key takes the same path as the header's left button, and returning true
			// consumes the event.
			case KeyEvent.KEYCODE_BACK:
				toBack();
				r = true;
				break;
			default:
				r = super.onKeyDown(keyCode, event);
				break;
		}
		return r;
	}

	private void toBack() {
		// Reports cancellation to the caller before closing.
		setResult(RESULT_CANCELED);
		exit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request code and result, and refreshes conversations only when the message
		// tab is the one shown.
		if (mFragment == Ftab1) {
			Ftab1.getConversation();
		}
	}
}
