package tech.belrovik.shuangkuai;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.center.CenterHomeActivity;
import tech.belrovik.shuangkuai.circle.CirclePublishActivity;
import tech.belrovik.shuangkuai.home.CircleFragment;
import tech.belrovik.shuangkuai.home.CommunicateFragment;
import tech.belrovik.shuangkuai.home.LikeFragment;
import tech.belrovik.shuangkuai.home.MerchandiseFragment;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.shuangkuai.home.StorageFragment;
import tech.belrovik.shuangkuai.service.ChatService;
import tech.belrovik.shuangkuai.service.LiveService;
import tech.belrovik.tools.AVImClientManager;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.NotificationUtils;
import tech.belrovik.tools.TextUtil;

/**
 * The screen that sign-in opens. It hosts the home tabs in R.id.page, switched from the footer the
 * way ContactPartnerActivity switches its pages, and starts what the signed-in user needs: the
 * friend refresh (LiveService), the chat client, and ChatService when push is on.
 */
public class HomeActivity extends BaseActivity {
	private final Fragment[] tabs = new Fragment[5];
	private Fragment mFragment;
	private LinearLayout footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setButtons();
		addFooter();
		if (savedInstanceState != null) {
			// Tabs restored by the fragment manager are taken back and hidden until chosen.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			for (int i = 0; i < tabs.length; i++) {
				tabs[i] = getFragmentManager().findFragmentByTag("tab" + i);
				if (tabs[i] != null) {
					ft.hide(tabs[i]);
				}
			}
			ft.commit();
		}
		setPage(0);

		startService(new Intent(this, LiveService.class));
		connectLeanCloud();
		if (FunctionUtil.getBoolean(this, "IsPush")) {
			startService(new Intent(this, ChatService.class));
		}
	}

	private void connectLeanCloud() {
		AVImClientManager.getInstance().open(BelrovikSKApplication.user.getRtcKey(), new AVIMClientCallback() {
			@Override
			public void done(AVIMClient avimClient, AVIMException e) {
				if (e == null) {
					NotificationUtils.addTag(avimClient.getClientId());
				}
			}
		});
	}

	private void setButtons() {
		int[] ids = {R.id.center, R.id.search, R.id.scan, R.id.publish};
		for (int id : ids) {
			TextUtil.setTextSize(v(id), 26 * scale);
			v(id).setOnClickListener(this);
		}
	}

	/**
	 * The footer cells get ids FOOTER_DEFAULT_ID + 1 onwards; the tab index is the id less that
	 * base, less one.
	 */
	private void addFooter() {
		String[] names = getResources().getStringArray(R.array.home_tab_list);
		footer = CreateElementUtil.createFooter(this, names.length);
		for (int i = 0; i < names.length; i++) {
			TextView tv = new TextView(this);
			tv.setText(names[i]);
			TextUtil.setTextSize(tv, 26 * scale);
			LinearLayout cell = (LinearLayout) footer.getChildAt(i);
			cell.addView(tv);
			cell.setOnClickListener(this);
		}
		((RelativeLayout) V(R.id.mainView)).addView(footer);
		// The pages end where the footer begins.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) V(R.id.page).getLayoutParams();
		rlp.bottomMargin = footer.getLayoutParams().height;
		V(R.id.page).setLayoutParams(rlp);
	}

	private Fragment getTab(int index) {
		if (tabs[index] == null) {
			switch (index) {
				case 0:
					tabs[index] = new LikeFragment();
					break;
				case 1:
					tabs[index] = new MerchandiseFragment();
					break;
				case 2:
					tabs[index] = new CommunicateFragment();
					break;
				case 3:
					tabs[index] = new CircleFragment();
					break;
				default:
					tabs[index] = new StorageFragment();
					break;
			}
		}
		return tabs[index];
	}

	public void setPage(int index) {
		for (int i = 0; i < footer.getChildCount(); i++) {
			TextView tv = (TextView) ((LinearLayout) footer.getChildAt(i)).getChildAt(0);
			tv.setTextColor(getResources().getColor(i == index ? R.color.belrovik_red : R.color.black));
		}
		Fragment toFragment = getTab(index);
		if (mFragment == toFragment) {
			return;
		}
		FragmentTransaction fg = getFragmentManager().beginTransaction();
		if (mFragment != null) {
			fg.hide(mFragment);
		}
		if (toFragment.isAdded()) {
			fg.show(toFragment);
			// Shown again after another tab: the counter tab reloads, as its data may have changed.
			if (toFragment instanceof StorageFragment) {
				((StorageFragment) toFragment).reFresh();
			}
		} else {
			fg.add(R.id.page, toFragment, "tab" + index);
		}
		fg.commit();
		mFragment = toFragment;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.center:
				sA(new Intent(this, CenterHomeActivity.class));
				break;
			case R.id.search:
				sA(new Intent(this, SearchActivity.class));
				break;
			case R.id.scan:
				FunctionUtil.toQrcode(this);
				break;
			case R.id.publish:
				sAR(new Intent(this, CirclePublishActivity.class), START_ACTIVITY_FOR_RESULT);
				break;
			default:
				setPage(view.getId() - CreateElementUtil.FOOTER_DEFAULT_ID - 1);
				break;
		}
	}

	/**
	 * A published tweet goes to the top of the circle tab; a tweet changed elsewhere (comment,
	 * forward, delete) reloads the circle.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		CircleFragment circle = (CircleFragment) getTab(3);
		if (data != null && CirclePublishActivity.class.getName().equals(data.getStringExtra("from"))) {
			// A circle tab not shown before loads the new tweet with its first page.
			boolean shown = circle.isAdded();
			setPage(3);
			if (shown) {
				circle.insert(data.getBundleExtra("tweet"));
			}
		} else if (circle.isAdded()) {
			circle.onHeaderRefresh(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
