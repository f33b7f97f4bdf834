/*
 * Edits one storage template: a name field with a save button, a row of selector items, and a
 * two-page pager holding merchandise and coupon fragments. When the intent's mode is -13, a new
 * storage is first created on the server, and its returned id is given to both pages. On every
 * resume, and after creation, the detail is reloaded. The OkHttp callbacks run on a background
 * thread and pass results to the main-thread handler by message: -2 fills the name and splits the
 * items by type, -15 highlights the current selector, and -1 gives the lists to the pages. The
 * shared fields id, result and the three id lists link these steps.
 */
package tech.belrovik.shuangkuai.center.template;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.FavoritesDetail;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseFragment3;
import tech.belrovik.shuangkuai.storage.CouponForStorageFragment;
import tech.belrovik.shuangkuai.storage.MerchandiseForStorageFragment;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FirstOpenDialog;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.ScrollableViewPager;

public class TemplateModifyActivity extends BaseActivity {
	
	private TextView title;
	
	/**
	 * Position of the last selector item clicked. It stays 0 until a click, and message -15
	 * reselects that page after each reload.
	 */
	private int index;
	
	@Bind(R.id.save)View save;
	
	@Bind(R.id.name)EditText name;
	
	@Bind(R.id.storage_viewPager)ScrollableViewPager viewPager;
	
	@Bind(R.id.layout)LinearLayout layout;
	
	/**
	 * Item ids whose type is 0, rebuilt on every successful load; activitys and coupons hold types
	 * 1 and 2.
	 */
	private List<String> products;
	
	private List<String> activitys;
	
	private List<String> coupons;
	
	private MerchandiseForStorageFragment merchandiseForStorageFragment;
	
	private CouponForStorageFragment couponForStorageFragment;
	
	private String id;
	
	/**
	 * Falls back to -14 when the intent has no "mode" extra; only -13 triggers create().
	 */
	private int mode;
	
	/**
	 * Written on the network callback thread before message -2 is sent, then read on the main
	 * thread in the handler.
	 */
	private JSONObject result;
	
	private List<FavoritesDetail> list;
	
	/**
	 * Created in a field initializer during construction on the main thread, so every message
	 * below runs on that thread and can touch views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case -2:// 数据加载成功
				name.setText(result.getString("storageName"));
				// Empties the lists before refilling them from the response.
				list.removeAll(list);
				// items arrives as a JSON string and is parsed into FavoritesDetail objects.
				list.addAll(JSON.parseArray(result.getString("items"), FavoritesDetail.class));
				products.clear();
				activitys.clear();
				coupons.clear();
				// Type 0 goes to products, 1 to activitys and 2 to coupons; other types are
				// ignored.
				for (FavoritesDetail item : list) {
					switch (item.getType()) {
					case 0:
						products.add(item.getItemId());
						break;
					case 1:
						activitys.add(item.getItemId());
						break;
					case 2:
						coupons.add(item.getItemId());
						break;
					default:
						break;
					}
				}
				// Chains to -15 and then -1, so the selector is restyled before the pages receive
				// the new lists.
				Message message = handler.obtainMessage();
				message.what = -15;
				handler.sendMessage(message);
				break;
			case -1:// 初始化要传递的数据
				// The pages get the lists rebuilt in -2; activitys is not passed to either page.
				merchandiseForStorageFragment.setList(products);
				couponForStorageFragment.setList(coupons);
				break;
			case -6:// 名字更改成功
				show("名字更改成功");
				break;
			case -15:// 显示页面信息
				setPageOptionStyle(index);
				message = handler.obtainMessage();
				message.what = -1;
				handler.sendMessage(message);
				break;
			default:
				break;
			}
			// Every message is reported as handled, including unknown codes.
			return true;
		}
	});
	
	private List<BaseFragment3> fragmentList = new ArrayList<BaseFragment3>();
	
	/**
	 * Pages are the fragments in fragmentList in order, so position 0 is merchandise and 1 is
	 * coupons.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter{
		private List<BaseFragment3> list;

		public ViewPagerAdapter(FragmentManager fm, List<BaseFragment3> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int location) {
			return list.get(location);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_modify);
		init();
	}
	
	/**
	 * The lists must exist before any load callback reaches the handler. frameworkInit must run
	 * before create(), because its callback calls setId on the fragments built there.
	 */
	private void init() {
		products = new ArrayList<String>();
		activitys = new ArrayList<String>();
		coupons = new ArrayList<String>();
		list = new ArrayList<FavoritesDetail>();
		mode = getIntent().getIntExtra("mode", -14);
		id = getIntent().getStringExtra("id");
		frameworkInit();
		setPageOptionStyle(0);
		// -13 表示新建模板
		if(-13 == mode) create();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each resume, for example after returning from a screen opened by a selector
		// item. In create mode the id is still empty on the first resume, so nothing loads until
		// creation succeeds.
		getData();
		// The guide dialog shows on each resume until it is dismissed once; the dismiss listener
		// then stores the flag as true.
		if (!FunctionUtil.getBoolean(this, "First_To_Template_Modify")) {
			new FirstOpenDialog.Builder(this).setScript(R.array.first_open_template_modify)
			.setOnDismissListener(new FirstOpenDialog.OnDismissListener() {
				@Override
				public void onDismiss() {
					FunctionUtil.edit(TemplateModifyActivity.this, "First_To_Template_Modify", true);
				}
			}).Build().show();
		}
	}
	
	private void create() {
		SKApiManager.createStorage(getResources().getString(R.string.default_template_name), new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				showToastOnMain("创建失败");
			}
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					// A status of 0 means success; favId then becomes the id used by later loads,
					// by save() and by the pages' deletes.
					if(0 == json.getShort("status")){
						id = json.getString("favId");
						merchandiseForStorageFragment.setId(id);
						couponForStorageFragment.setId(id);
						getData();
					}else{
						showToastOnMain("创建失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToastOnMain("创建失败");
				}
			}
		});
	}
	
	/**
	 * 获得数据
	 */
	private void getData() {
		// No request is sent while no id is known.
		if(TextUtils.isEmpty(id)) return;
		SKApiManager.queryMyStorageDetail(id, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				fail();
			}
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if(0 == json.getShort("status")){
						// result is nested as a string and is parsed a second time.
						result = JSON.parseObject(json.getString("result"));
						handler.sendEmptyMessage(-2);
					}else{
						fail();
					}
				} catch (Exception e) {
					e.printStackTrace();
					fail();
				}
			}
		});
	}
	
	/**
	 * Shared by the load and rename callbacks, so both report failure with the same load-failure
	 * text.
	 */
	private void fail(){
		showAlertDialogOnMain("数据加载失败。");
	}
	
	/**
	 * 架构初始化
	 */
	private void frameworkInit() {
		addHeader();
		setNameLayout();
		addSelector();
		setViewPager();
	}
	
	private void setNameLayout() {
		// EditText初始化
		rlp = (RelativeLayout.LayoutParams) name.getLayoutParams();
		// Sizes scale with the scale factor; for example, scale 1.5 gives a 105 px tall field with
		// 30 px side margins.
		rlp.setMargins((int) (scale * 20f), 0, (int) (scale * 20f), 0);
		rlp.height = (int) (scale * 70f);
		name.setLayoutParams(rlp);
		// 内边距
		name.setPadding((int) (scale * 6f), (int) (scale * 6f),
				(int) (scale * 6f), (int) (scale * 6f));
		// 输入字体大小
		TextUtil.setTextSize(name, scale * 30f);

		// 父控件内边距
		((View) name.getParent()).setPadding(0, (int) (scale * 10f), 0,
				(int) (scale * 10f));
		
		// 保存按钮初始化
		rlp = (RelativeLayout.LayoutParams)save.getLayoutParams();
		rlp.height = (int)(scale * 70f);
		rlp.rightMargin = (int)(scale * 20f);
		save.setLayoutParams(rlp);
		// 保存按钮内边距
		save.setPadding((int)(scale * 20f), 0, (int)(scale * 20f), 0);
		// 保存按钮字体大小
		TextUtil.setTextSize(save, 26f * scale);
		// 保存按钮监听器
		save.setOnClickListener(this);
	}
	
	private void setViewPager() {
		// A limit of 3 is above the two pages, so both fragments stay attached.
		viewPager.setOffscreenPageLimit(3);
		// In create mode id is still null here; create() later passes the real id through setId.
		merchandiseForStorageFragment = MerchandiseForStorageFragment.getInstance(true, id);
		couponForStorageFragment = CouponForStorageFragment.getInstance(true, id);
		fragmentList.add(merchandiseForStorageFragment);
		fragmentList.add(couponForStorageFragment);
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int index) {
				setPageOptionStyle(index);
			}
		});
	}
	
	private void setPageOptionStyle(int index) {
		Resources res = getResources();
		// Only the child at position index gets the red gap; for example, with index 1 the second
		// child is red and all others use the gap color.
		for(int i = 0; i < layout.getChildCount(); i++){
			View child = layout.getChildAt(i);
			if(index == i){
				child.findViewById(R.id.gap).setBackgroundColor(res.getColor(R.color.belrovik_red));
			}else{
				child.findViewById(R.id.gap).setBackgroundColor(res.getColor(R.color.gap));
			}
		}
		// Any exception from switching pages is silently ignored.
		try {
			viewPager.setCurrentItem(index);
		} catch (Exception e) {}
	}
	
	private void addSelector(){
		layout.removeAllViews();
		// names and icons are parallel arrays; names sets the item count, and icons is read at the
		// same index.
		String[] names = getResources().getStringArray(R.array.template_add_name);
		String[] icons = getResources().getStringArray(R.array.template_add_icon);
		for(int i = 0; i < names.length; i++){
			View itemView = View.inflate(this, R.layout.layout_item_template_add_selector, null);
			
			ImageView img = (ImageView)itemView.findViewById(R.id.image);
			llp = (LinearLayout.LayoutParams)img.getLayoutParams();
			llp.width = (int)(scale * 60f);
			llp.height = (int)(scale * 60f);
			llp.topMargin = (int)(scale * 10f);
			img.setLayoutParams(llp);
			// The icon is looked up by drawable name in this app's package.
			img.setImageResource(
					getResources().getIdentifier(
							icons[i], 
							"drawable", 
							getApplicationInfo().packageName));
			TextView tv = (TextView)itemView.findViewById(R.id.text);
			tv.setText(names[i]);
			TextUtil.setTextSize(tv, scale * 26f);
			tv.setPadding(0, (int)(scale * 10f), 0, (int)(scale * 10f));
			
			// A zero width with weight 1 gives every selector item an equal share of the row.
			llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.weight = 1f;
			itemView.setLayoutParams(llp);
			
			layout.addView(itemView);
			// The view id carries the position i, which the click listener reads back both as
			// index and as an index into template_clazz.
			itemView.setId(i);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						index = view.getId();
						// The class name comes from a third parallel array. Any failure to look it
						// up or start it is swallowed, so the click does nothing.
						Class<?> clazz = Class.forName(getResources().getStringArray(R.array.template_clazz)[view.getId()]);
						if(null != clazz){
                            Intent intent = new Intent(TemplateModifyActivity.this, clazz);
                            // Tells the opened screen which class started it and which class it
                            // is.
                            intent.putExtra("from", getClassName());
                            intent.putExtra("to", clazz.getName());
                            sAR(intent, 0);
                        }
					} catch (Exception e) {
					}
				}
			});
		}
	}
	
	/**
	 * 添加头
	 */
	private void addHeader() {
		((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil
				.createHeader(this, 0));
		// 背景颜色
		V(R.id.header).setBackgroundColor(0xFFC40D26);

		// The header ids come from the view that createHeader adds to mainView, so it must be
		// added before these lookups.
		title = (TextView) V(R.id.HEADER_TITLE_ID);
		// 标题颜色
		title.setTextColor(0xFFFFFFFF);
		title.setText(R.string.storage_manager);
		// 左按钮
		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Both the back button and save register this activity as their listener.
		switch (v.getId()) {
		case R.id.HEADER_LEFT_BTN_ID:// 返回按钮
			toBack();
			break;
		case R.id.save:// 保存按钮
			save();
			break;
		}
	}
	
	private void save(){
		String newName = name.getText().toString();
		// Rejects an empty name or one over 10 characters; an 11-character name shows the alert
		// and sends no request.
		if(TextUtils.isEmpty(newName) || 10 < newName.length()){
			showAlertDialogOnMain("模板名字不能为空，且不能多于10个字。");
			return;
		}
		hideKeyboard();
		// Renames the storage under the current id; success shows a toast through message -6.
		SKApiManager.changeStorageName(id, newName, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				fail();
			}
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if(0 == json.getShort("status")){
						handler.sendEmptyMessage(-6);
					}else{
						fail();
					}
				} catch (Exception e) {
					e.printStackTrace();
					fail();
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// The back key goes through toBack, so it also sets RESULT_OK, like the header button.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			toBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * 返回
	 */
	private void toBack() {
		// The result is OK on every exit, whether or not anything was saved.
		setResult(RESULT_OK);
		exit();
	}

}
