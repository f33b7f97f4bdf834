/*
 * Shows one product's details and lets the user put it on or take it off their shelves, or add it
 * to the shopping cart. Loading starts when onResume posts a reload message. getData then fires
 * three requests whose OkHttp callbacks hand results back through handler messages or posted
 * Runnables, so inList, toList and the views change only on the main thread. Message -2 renders
 * the product, the banner and the SKU rows, and -1 sets the bottom buttons from the two shelf
 * lists. Bottom-bar taps check stock first, then open a reused shelf dialog whose operationMode
 * decides what submit sends.
 */
package tech.belrovik.shuangkuai.merchandise;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.TemplateChooseAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Favorites;
import tech.belrovik.shuangkuai.api.model.Product;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.storage.ShoppingCartActivity;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.FirstOpenDialog;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.LoadingDialog;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbListViewFooter;
import tech.belrovik.view.AbListViewHeader;
import tech.belrovik.view.AbPullToRefreshView;
import tech.belrovik.view.FlowLayout;
import tech.belrovik.view.TagAdapter;
import tech.belrovik.view.TagFlowLayout;

public class ProductActivity extends BaseActivity {
	@Bind(R.id.specifications_layout)
	LinearLayout specifications_layout;
	@Bind(R.id.specifications)
	TextView specifications_text;
	@Bind(R.id.to_storage)
	View to_storage;
	@Bind(R.id.insert)
	View insert;
	@Bind(R.id.delete)
	View delete;
	@Bind(R.id.top)
	Button top;
	@Bind(R.id.shopping_cart)
	View shopping_cart;
	@Bind(R.id.name)
	TextView name;
	@Bind(R.id.c_price)
	TextView c_price;
	@Bind(R.id.o_price_text)
	TextView o_price_text;
	@Bind(R.id.o_price)
	TextView o_price;
	@Bind(R.id.shippingFee)
	TextView shippingFee;
	@Bind(R.id.commission)
	TextView commission;
	@Bind(R.id.stock)
	TextView stock;
	@Bind(R.id.sales)
	TextView sales;
	@Bind(R.id.image)
	ImageView image;
	@Bind(R.id.company)
	TextView company;
	@Bind(R.id.mPullRefreshView)
	AbPullToRefreshView mPullRefreshView;
	@Bind(R.id.scrollView)
	ScrollView scrollView;
	@Bind(R.id.unfold)
	View unfold;
	@Bind(R.id.exchange)
	TextView exchange;
	@Bind(R.id.description_webView)
	WebView description_webView;
	@Bind(R.id.information_text)
	TextView information_text;
	@Bind(R.id.convenientBanner)
	ConvenientBanner convenientBanner;
	/**
	 * Last parsed product. It is assigned on an OkHttp callback thread in getData, read after the
	 * -2 message, and stays null until the first successful load.
	 */
	private Product product;
	/**
	 * SKU groups from result.sku, each with an id, a text and a propList of option strings. Left
	 * unchanged when that field fails to parse.
	 */
	private JSONArray specifications;
	/**
	 * Maps each SKU group id to its full propList so preselection can turn a selected value into
	 * its position.
	 */
	private Map<String, JSONArray> specificationsMap;
	private String id;
	/**
	 * False while a load is in flight and true once the product has parsed. It is handed to
	 * FunctionUtil.dismissLoadingDialog on every -1 message.
	 */
	private boolean getData;
	/**
	 * Shelf-choosing dialog, created on first use by showTemplateList and then reused. window is
	 * its window, kept for finding the OK button again.
	 */
	private AlertDialog dialog;
	private Window window;
	/**
	 * One of the Product_Information_Mode ids. It defaults to the public mode when the Intent
	 * carries no mode extra.
	 */
	private int mode;
	private TemplateChooseAdapter adapter;
	private LoadingDialog loadingDialog;
	/**
	 * Network callbacks reach the UI through this Handler, which is built with the activity on the
	 * main thread. -2 renders, -18 reloads, -15 adds to the cart, -6 opens the cart, -1 refreshes
	 * the bottom buttons and -5 opens the shelf list for adding. Any other what returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean ret = true;
			switch (msg.what) {
			case -2:
				try {
					// imagePath holds a JSON array of image URLs. If it cannot be parsed into one,
					// the banner is hidden instead of left empty.
					setAD(JSON.parseArray(product.getImagePath()));
				} catch (Exception e) {
					convenientBanner.setVisibility(View.GONE);
				}
				setInfo();
				setSpecifications();
				// Sent after product is set, so the button update also takes the product's stock
				// into account.
				handler.sendEmptyMessage(-1);
				// The walkthrough for the current mode shows until the user dismisses it, because
				// the flag is saved only on dismiss. Each -2 re-checks it, including the -2 sent
				// after a stock check.
				if (!FunctionUtil.getBoolean(ProductActivity.this, "First_To_Product_Public") && mode == R.id.Product_Information_Mode_Public) {
					new FirstOpenDialog.Builder(ProductActivity.this).setScript(R.array.first_open_product_public).setOnDismissListener(new FirstOpenDialog.OnDismissListener() {
						@Override
						public void onDismiss() {
							FunctionUtil.edit(ProductActivity.this, "First_To_Product_Public", true);
						}
					}).Build().show();
				} else if (!FunctionUtil.getBoolean(ProductActivity.this, "First_To_Product_Private") && mode == R.id.Product_Information_Mode_Private) {
					new FirstOpenDialog.Builder(ProductActivity.this).setScript(R.array.first_open_product_private).setOnDismissListener(new FirstOpenDialog.OnDismissListener() {
						@Override
						public void onDismiss() {
							FunctionUtil.edit(ProductActivity.this, "First_To_Product_Private", true);
						}
					}).Build().show();
				}
				break;
			case -18:
				getData();
				break;
			case -15:
				add2ShoppintCart();
				break;
			case -6: {
				// Reached only from add2ShoppintCart after the server confirms the item was added.
				Intent intent = new Intent(ProductActivity.this, ShoppingCartActivity.class);
				sAR(intent, 0);
				break;
			}
			case -1: //根据货架状态更新底部按钮
				// && binds tighter than ||, so delete is disabled when the product is on no shelf,
				// or when the product is loaded and its stock is below 1. A product still null
				// does not disable it by stock alone. While disabled, tapping to_storage shows a
				// prompt instead of the shelf dialog.
				if (inList.size() < 1 || product != null && product.getStock() < 1) {
					delete.setClickable(false);
					delete.setBackgroundColor(getResources().getColor(R.color.hint));
					to_storage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							showAlertDialogOnMain("请先上架该商品。");
						}
					});
				} else {
					delete.setClickable(true);
					delete.setBackgroundColor(getResources().getColor(R.color.belrovik_orange));
					to_storage.setOnClickListener(ProductActivity.this);
				}
				// Adding needs at least one shelf to add to, and those come from the full shelf
				// list toList.
				if (toList.size() < 1) {
					insert.setClickable(false);
					insert.setBackgroundColor(getResources().getColor(R.color.hint));
				} else {
					insert.setClickable(true);
					insert.setBackgroundColor(getResources().getColor(R.color.belrovik_red));
				}
				// Runs after each shelf-list response and after each render, each time passing
				// getData, which is true only once the product has parsed.
				FunctionUtil.dismissLoadingDialog(loadingDialog, getData);
				break;
			case -5:
				// The shelf dialog opens in add mode only when there is a shelf to choose.
				// Otherwise the message is dropped without feedback.
				if (toList.size() > 0) {
					operationMode = R.id.Add_to_Template;
					try {
						showTemplateList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				ret = false;
			}
			return ret;
		}
	});
	/**
	 * toList holds every shelf of the user, and inList the shelves that already hold this product.
	 * Both are replaced only inside Runnables posted to the handler.
	 */
	private List<Favorites> toList = new ArrayList<>();
	private List<Favorites> inList = new ArrayList<>();
	/**
	 * Ids of the shelves ticked in the dialog, rebuilt on each OK press and sent by add or delete.
	 */
	private List<String> selectList = new ArrayList<>();
	/**
	 * Add_to_Template, Delete_for_Template or Change_to_Template. It is set just before
	 * showTemplateList and read by it and by submit.
	 */
	private int operationMode = R.id.Add_to_Template;
	/**
	 * The list instance given to the dialog's adapter. It is refilled in place from toList or
	 * inList each time the dialog opens.
	 */
	private List<Favorites> list = new ArrayList<>();
	/**
	 * Server-side preselected options, each entry an id plus a propList of chosen values.
	 */
	private JSONArray skuSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		// Only builds and sizes the views. The product is fetched when onResume posts the reload
		// message.
		init();
	}

	private void init() {
		id = getIntent().getStringExtra("id");
		System.out.println(id);
		// Without a product id nothing can be loaded, so a message is shown and the activity exits
		// with result 0.
		if (TextUtils.isEmpty(id)) {
			show("无法获取该商品的信息");
			toBack();
		} else {
			mode = getIntent().getIntExtra("mode", R.id.Product_Information_Mode_Public);
			frameworkInit();
		}
	}

	private void showConfigDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(this, "提醒", "是否跳转至购物车？");
		dialog.show();
		dialog.setButton("立即跳转", "稍后跳转");
		dialog.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(ProductActivity.this, ShoppingCartActivity.class);
				sAR(intent, 0);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Rebuilds the SKU section from specifications, then marks the options listed in skuSelected.
	 * Rows are cleared first because this runs on every -2. Each row is tagged with its group id,
	 * and its TagFlowLayout is tagged with its adapter; the second loop needs both to find the row
	 * and mark selections. With no groups, the whole section is hidden.
	 */
	private void setSpecifications() {
		if (specifications != null && specifications.size() >= 1) {
			specificationsMap = new HashMap<>();
			int p = (int) (20 * scale);
			specifications_text.setPadding(p, p, p, p);
			TextUtil.setTextSize(specifications_text, 30f * scale);
			specifications_layout.removeAllViews();
			specifications_layout.setPadding(p, 0, 0, 0);
			for (int i = 0; i < specifications.size(); i++) {
				JSONObject json = specifications.getJSONObject(i);
				final View v = View.inflate(this, R.layout.layout_item_specifications, null);
				// The gap under the last row is hidden. For 3 groups, rows 0 and 1 keep it and row
				// 2 drops it.
				if (i >= specifications.size() - 1) {
					v.findViewById(R.id.gap).setVisibility(View.GONE);
				}
				specificationsMap.put(json.getString("id"), json.getJSONArray("propList"));
				v.setTag(json.getString("id"));
				TextView name = (TextView) v.findViewById(R.id.name);
				name.setText(json.getString("text"));
				TextUtil.setTextSize(name, 30f * scale);
				TagFlowLayout flowlayout = (TagFlowLayout) v.findViewById(R.id.flowlayout);
				final List<String> list = new ArrayList<>();
				JSONArray arr = json.getJSONArray("propList");
				for (int j = 0; j < arr.size(); j++) {
					list.add(arr.getString(j));
				}
				TagAdapter<String> adapter = new TagAdapter<String>(list) {
					@Override
					public View getView(FlowLayout parent, int position, String s) {
						View view = View.inflate(ProductActivity.this, R.layout.layout_item_product_specifications, null);
						TextView tv = (TextView) view.findViewById(R.id.tv);
						tv.setMinWidth((int) (200 * scale));
						int p = (int) (15 * scale);
						tv.setPadding(p, p, p, p);
						tv.setText(s);
						tv.setMinWidth((int) (60 * scale));
						return tv;
					}
				};
				flowlayout.setTag(adapter);
				flowlayout.setAdapter(adapter);
				v.setTag(json.getString("id"));
				specifications_layout.addView(v);
			}
			// Example: a group propList of [S, M, L] and a selected propList of [M] give a max
			// select count of 1 and mark index 1. A value missing from the group gives -1 and is
			// skipped. An entry whose id matches no row throws and is caught, and the remaining
			// entries are still processed.
			for (int i = 0; skuSelected != null && i < skuSelected.size(); i++) {
				try {
					JSONObject json = skuSelected.getJSONObject(i);
					final TagFlowLayout flowlayout = (TagFlowLayout) specifications_layout.findViewWithTag(json.getString("id")).findViewById(R.id.flowlayout);
					JSONArray arr = json.getJSONArray("propList");
					flowlayout.setMaxSelectCount(arr.size());
					JSONArray src = specificationsMap.get(json.getString("id"));
					// subList over the full range gives a List view of the group's values, so
					// indexOf can match a selected value by equals.
					List<Object> tempList = src.subList(0, src.size());
					TagAdapter adapter = (TagAdapter) flowlayout.getTag();
					for (int j = 0; j < arr.size(); j++) {
						int index = tempList.indexOf(arr.get(j));
						if (index >= 0) {
							adapter.setSelectedList(index);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			v(R.id.layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Null prices fall back to 0. The conditional mixes float and double, so its result is a
	 * double: a missing final price shows ￥0.0 and a final price of 12.5 shows ￥12.5. Any
	 * exception, such as product being null, stops the remaining updates and shows a data error
	 * alert.
	 */
	private void setInfo() {
		try {
			name.setText(product.getName());
			c_price.setText("￥" + (product.getFinalPrice() == null ? 0f : product.getFinalPrice().doubleValue()));
			o_price.setText(String.valueOf(product.getPrice() == null ? 0.0 : product.getPrice().doubleValue()));
			shippingFee.setText(getResources().getString(R.string.post) + (product.getShippingFee() == null ? 0.0 : product.getShippingFee().doubleValue()));
			commission.setText(TextUtil.getHtmlText(new String[]{getResources().getString(R.string.commission) + "￥", "#000000"}, new String[]{String.valueOf(product.getCommission() == null ? 0f : product.getCommission().doubleValue()), "#c40d26"}));
			stock.setText(getResources().getString(R.string.stock) + product.getStock() + getResources().getString(R.string.sales_unit));
			sales.setText(getResources().getString(R.string.sales) + product.getSales() + getResources().getString(R.string.sales_unit));
			company.setText(getResources().getString(R.string.product_src) + product.getCompanyName());
			FunctionUtil.setImage(image, product.getCompanyLogoPath());
			// The return/exchange badge appears only when the flag equals exactly 1.
			if (product.getIsReturnCommit() == 1) {
				exchange.setVisibility(View.VISIBLE);
			} else {
				exchange.setVisibility(View.GONE);
			}
			// The description HTML is given to the WebView with an explicit UTF-8 charset so
			// non-ASCII text decodes correctly.
			description_webView.loadData(TextUtil.getHtmlData(product.getDescr()), "text/html; charset=utf-8", "utf-8");
		} catch (Exception e) {
			showAlertDialogOnMain("数据异常。");
		}
	}

	/**
	 * All four steps run before any data arrives. They size views by scale and wire click
	 * listeners, and setAD here only styles the empty banner.
	 */
	private void frameworkInit() {
		layoutInit();
		setAD();
		infoLayoutInit();
		bottomBar();
	}

	//底部操作区
	private void bottomBar() {
		// Cart mode shows neither action bar. Public mode shows the shelf actions, and every other
		// mode shows the single add-to-cart button. The back-to-top button below is set up in all
		// modes.
		if (mode != R.id.Product_Information_Mode_For_Cart) {
			if (mode == R.id.Product_Information_Mode_Public) {
				View v = v(R.id.public_layout);
				v.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) v.getLayoutParams();
				// Sizes are design values multiplied by scale; with scale 1.5 this bar is (int)(80
				// * 1.5) = 120 pixels high.
				flp.height = (int) (80 * scale);
				v.setLayoutParams(flp);
				TextUtil.setTextSize(insert, 30f * scale);
				TextUtil.setTextSize(delete, 30f * scale);

				View img = to_storage.findViewById(R.id.to_storage_image);
				llp = (LinearLayout.LayoutParams) img.getLayoutParams();
				llp.width = (int) (40 * scale);
				llp.height = (int) (40 * scale);
				img.setLayoutParams(llp);
				TextUtil.setTextSize(to_storage.findViewById(R.id.to_storage_text), 22f * scale);
				to_storage.setPadding((int) (20 * scale), 0, (int) (20 * scale), 0);
				to_storage.setOnClickListener(this);
				insert.setOnClickListener(this);
				delete.setOnClickListener(this);
			} else {
				v(R.id.private_layout).setVisibility(View.VISIBLE);
				llp = (LinearLayout.LayoutParams) shopping_cart.getLayoutParams();
				llp.width = (int) (540 * scale);
				llp.height = (int) (80 * scale);
				llp.topMargin = (int) (10 * scale);
				llp.bottomMargin = (int) (10 * scale);
				shopping_cart.setLayoutParams(llp);
				TextUtil.setTextSize(shopping_cart, 30f * scale);
				shopping_cart.setOnClickListener(this);
			}
		}
		int p = (int) (20 * scale);
		rlp = (RelativeLayout.LayoutParams) top.getLayoutParams();
		rlp.width = (int) (80 * scale);
		rlp.height = (int) (80 * scale);
		rlp.setMargins(p, p, p, p);
		top.setLayoutParams(rlp);
		top.setPadding(0, 0, 0, (int) (10 * scale));
		TextUtil.setTextSize(top, 20f * scale);
		top.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void infoLayoutInit() {
		int p = (int) (20 * scale);
		TextUtil.setTextSize(name, 26f * scale);
		name.setPadding(p / 2, p / 2, p / 2, p / 2);
		TextUtil.setTextSize(c_price, 26f * scale);
		c_price.setPadding(p / 2, 0, p / 2, p / 2);
		TextUtil.setTextSize(o_price_text, 22f * scale);
		o_price_text.setPadding(p / 2, 0, p / 2, p / 2);
		TextUtil.setTextSize(o_price, 22f * scale);
		o_price.setPadding(p / 2, 0, p / 2, p / 2);
		// Adds the strike-through flag to the original price while keeping the paint's other
		// flags.
		o_price.getPaint().setFlags(o_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		TextUtil.setTextSize(shippingFee, 22f * scale);
		shippingFee.setPadding(p / 2, 0, p / 2, p / 2);
		TextUtil.setTextSize(commission, 28f * scale);
		commission.setPadding(p / 2, 0, p / 2, p / 2);
		TextUtil.setTextSize(stock, 22f * scale);
		stock.setPadding(p / 2, 0, p / 2, p / 2);
		TextUtil.setTextSize(sales, 22f * scale);
		sales.setPadding(p / 2, 0, p / 2, p / 2);
		TextUtil.setTextSize(company, 30f * scale);
		information_text.setPadding(p, p, p, p);
		TextUtil.setTextSize(information_text, 30f * scale);

		llp = (LinearLayout.LayoutParams) image.getLayoutParams();
		llp.width = (int) (100 * scale);
		llp.height = (int) (100 * scale);
		llp.rightMargin = p;
		llp.leftMargin = p;
		llp.topMargin = p;
		llp.bottomMargin = p;
		image.setLayoutParams(llp);

		rlp = (RelativeLayout.LayoutParams) unfold.getLayoutParams();
		rlp.width = (int) (50 * scale);
		rlp.rightMargin = p;
		unfold.setLayoutParams(rlp);
		v(R.id.unfold_layout).setOnClickListener(this);
		unfold.setOnClickListener(this);

		// Each of the three badges gets 2p of right padding, and its parent container gets p on
		// the left, top and bottom.
		for (int id : new int[]{R.id.authentication, R.id.guarantee, R.id.exchange}) {
			View v = v(id);
			TextUtil.setTextSize(v, 24f * scale);
			v.setPadding(0, 0, p * 2, 0);
			((View) v.getParent()).setPadding(p, p, 0, p);
		}

		// The header and footer are emptied and pull-to-refresh is turned off. Both listeners
		// finish at once, so any pull that still triggers them ends without loading.
		AbListViewHeader header = mPullRefreshView.getHeaderView();
		header.removeAllViewsInLayout();
		header.setBackgroundColor(getResources().getColor(R.color.background));

		AbListViewFooter footer = mPullRefreshView.getFooterView();
		footer.removeAllViewsInLayout();
		footer.setBackgroundColor(getResources().getColor(R.color.background));

		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				mPullRefreshView.onFooterLoadFinish();
			}
		});

		mPullRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				mPullRefreshView.onHeaderRefreshFinish();
			}
		});

		// JavaScript is enabled for the description HTML. API 19 and up use text autosizing, and
		// older versions use the normal layout.
		description_webView.getSettings().setDefaultTextEncodingName("utf-8");
		description_webView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= 19) {
			description_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			description_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
	}

	/**
	 * The back and share buttons are made 90 design units square and routed to onClick.
	 */
	private void layoutInit() {
		for (int id : new int[]{R.id.back, R.id.share}) {
			View v = v(id);
			rlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			rlp.width = (int) (90 * scale);
			rlp.height = (int) (90 * scale);
			v.setLayoutParams(rlp);
			v.setOnClickListener(this);
		}
	}

	/**
	 * Copies the JSON array of URLs into strings and hands them to the banner, which makes one
	 * LocalImageHolderView per page. A null array throws here, and the -2 handler catches it.
	 */
	private void setAD(JSONArray ja) throws Exception {
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < ja.size(); i++) {
			list.add(ja.getString(i));
		}
		convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
			@Override
			public LocalImageHolderView createHolder() {
				return new LocalImageHolderView();
			}
		}, list);
	}

	/**
	 * Sets only the height, the indicator drawables, centred alignment and looping. Pages come
	 * later from setAD(JSONArray).
	 */
	private void setAD() {
		rlp = (RelativeLayout.LayoutParams) convenientBanner.getLayoutParams();
		rlp.height = (int) (580 * scale);
		convenientBanner.setLayoutParams(rlp);

		convenientBanner.setPageIndicator(new int[]{R.drawable.sliding_page_gray, R.drawable.sliding_page_red})
				.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setCanLoop(true);
	}

	/**
	 * Starts one load: a cancellable loading dialog and three independent requests, for the
	 * product, the shelves holding it and all shelves. Responses can arrive in any order. The
	 * product renders through -2 and each shelf list through -1, so the button states settle once
	 * all have arrived. Cancelling the loading dialog leaves the activity.
	 */
	private void getData() {
		getData = false;
		loadingDialog = FunctionUtil.showLoadingDialog(this, new LoadingDialog.UndoListener() {
			@Override
			public void undo(LoadingDialog loadingDialog) {
				loadingDialog.dismiss();
				toBack();
			}
		});
		SKApiManager.queryProduct(id, new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// A non-zero status, or any exception while reading or parsing the body, ends
					// the activity through fail.
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {
						product = JSON.parseObject(json.getString("result"), Product.class);
						// sku and skuSelected are optional. A parse failure keeps the earlier
						// values, and the product still renders.
						try {
							specifications = JSON.parseArray(json.getJSONObject("result").getString("sku"));
						} catch (Exception e) {
						}
						try {
							skuSelected = JSON.parseArray(json.getJSONObject("result").getString("skuSelected"));
						} catch (Exception e) {
						}
						// Set before posting -2, so the -1 that follows passes the loaded state.
						getData = true;
						handler.sendEmptyMessage(-2);
					} else {
						fail();
					}
				} catch (Exception e) {
					fail();
				}
			}

			// Shows a toast and closes the page with result 0; used for network failure, a bad
			// status and parse errors.
			private void fail() {
				showToastOnMain("网络不稳定或产品已下架");
				setResult(0);
				exit();
			}

			@Override
			public void onFailure(Request request, IOException e) {
				fail();
			}
		});
		SKApiManager.queryStorageByItem(id, new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println("货架信息:" + json.toJSONString());
					if (json.getShort("status") == 0) {
						final List<Favorites> result = JSON.parseArray(json.getString("result"), Favorites.class);
						// The list is parsed off the main thread, but inList is replaced inside a
						// posted Runnable, on the same thread the Handler reads it.
						handler.post(new Runnable() {
							@Override
							public void run() {
								inList.clear();
								inList.addAll(result);
								handler.sendEmptyMessage(-1);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A failed request leaves inList as it was. With an empty list, delete stays disabled.
			@Override
			public void onFailure(Request request, IOException e) {

			}
		});
		//获取货架数据
		SKApiManager.queryStorage(new Callback() {
			// A failed request keeps the previous toList, so insert keeps its last state.
			@Override
			public void onFailure(Request request, IOException e) {

			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println("货架:" + json.toJSONString());
					if (json.getShort("status") == 0) {
						final List<Favorites> result = JSON.parseArray(json.getString("result"), Favorites.class);
						handler.post(new Runnable() {
							@Override
							public void run() {
								toList.clear();
								toList.addAll(result);
								handler.sendEmptyMessage(-1);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void fail() {
		showAlertDialogOnMain("数据加载失败。");
	}

	/**
	 * One click handler for the bottom bar, the back and share buttons, the unfold control and the
	 * dialog's OK and cancel buttons.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.to_storage:      //判断商品是否已经上架，若上架，则弹出Dialog
			// Managing shelves needs the product to be on at least one. With inList empty the tap
			// does nothing, and Change mode opens the list with OK hidden.
			if (inList.size() > 0) {
				operationMode = R.id.Change_to_Template;
				try {
					showTemplateList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.insert:
			// Checks the live stock first. A confirmed stock of 0 or less shows an alert and
			// stops. A failed request, a bad status or a parse error still goes on to -5 with the
			// old stock. A good answer posts -2 before -5, which re-renders the page with the new
			// stock.
			getStock(new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					handler.sendEmptyMessage(-5);
				}

				@Override
				public void onResponse(Response response) throws IOException {
					try {
						JSONObject json = JSON.parseObject(response.body().string());
						System.out.println(json.toJSONString());
						if (json.getShort("status") == 0) {
							product.setStock(json.getInteger("result"));
							handler.sendEmptyMessage(-2);
							if (product.getStock() > 0) {
								handler.sendEmptyMessage(-5);
							} else {
								showAlertDialogOnMain("该商品没有库存了，\n无法添加到货架。");
							}
						} else {
							handler.sendEmptyMessage(-5);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(-5);
					}
				}
			});
			break;
		case R.id.delete:                  //判断商品是否上架，若上架，则弹出Dialog
			if (inList.size() > 0) {
				operationMode = R.id.Delete_for_Template;
				try {
					showTemplateList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.top:
			scrollView.scrollTo(0, 0);
			break;
		case R.id.back:
			toBack();
			break;
		case R.id.share:

			String image = null;
			try {
				// The product's first image is shared. If the image path cannot be read, sharing
				// goes ahead with no image.
				image = JSON.parseArray(product.getImagePath()).getString(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The shared link carries the product id and the current user's id as query
			// parameters.
			FunctionUtil.toShare(this, "http://www.shop.example:1224/app/product_detail.html?pid=" + id + "&sid=" + BelrovikSKApplication.user.getUserid(),
					image, product.getName());
			break;
		case R.id.unfold_layout:
		case R.id.unfold:
			// Toggles the SKU rows and swaps the arrow icon to match.
			if (specifications_layout.getVisibility() == View.GONE) {
				specifications_layout.setVisibility(View.VISIBLE);
				unfold.setBackgroundResource(R.drawable.button_more_icon_9);
			} else {
				specifications_layout.setVisibility(View.GONE);
				unfold.setBackgroundResource(R.drawable.button_to_black_icon_9);
			}
			break;
		case R.id.shopping_cart:
			// Same stock check as insert, but it leads to -15, which adds one unit to the cart.
			getStock(new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					handler.sendEmptyMessage(-15);
				}

				@Override
				public void onResponse(Response response) throws IOException {
					try {
						JSONObject json = JSON.parseObject(response.body().string());
						System.out.println(json.toJSONString());
						if (json.getShort("status") == 0) {
							product.setStock(json.getInteger("result"));
							handler.sendEmptyMessage(-2);
							if (product.getStock() > 0) {
								handler.sendEmptyMessage(-15);
							} else {
								showAlertDialogOnMain("该商品没有库存了，\n无法添加到购物车。");
							}
						} else {
							handler.sendEmptyMessage(-15);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(-15);
					}
				}
			});
			break;
		case R.id.ok:
			// removeAll with the list itself empties it before the ticked shelf ids are collected.
			selectList.removeAll(selectList);
			for (Favorites item : list) {
				if (item.isSelect()) {
					selectList.add(item.getId());
				}
			}
			// With nothing ticked, no request is sent. In every case control falls through to
			// cancel, so OK also closes the dialog.
			if (selectList.size() > 0) {
				submit();
			}
		case R.id.cancel:
			dialog.dismiss();
			break;
		}
	}

	/**
	 * Queries this product's current stock; the answer arrives on the given callback off the main
	 * thread.
	 */
	private void getStock(Callback handler) {
		SKApiManager.queryProductStock(id, handler);
	}

	private void add2ShoppintCart() {
		// Adds a quantity of 1. On success a toast appears and -6 opens the cart.
		SKApiManager.put2Cart(id, 1, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				showAlertDialogOnMain("无法添加至购物车。");
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {
						showToastOnMain("已添加至购物车");
						handler.sendEmptyMessage(-6);
					} else {
						showAlertDialogOnMain("无法添加至购物车。");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showAlertDialogOnMain("无法添加至购物车。");
				}
			}
		});
	}

	/**
	 * Change_to_Template has no case here, so OK in that mode sends nothing; its OK button is
	 * hidden in that mode.
	 */
	private void submit() {
		switch (operationMode) {
		case R.id.Add_to_Template:
			add();
			break;
		case R.id.Delete_for_Template:
			delete();
			break;
		}
	}

	private void add() {
		// On success, -18 reloads the whole page so inList and the buttons show the new shelves. A
		// status of -1 shows the server's own message; other failures show a fixed alert.
		SKApiManager.addItem2MyStorage(id, 0, selectList, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
				showAlertDialogOnMain("上架失败。");
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {
						showToastOnMain("上架成功");
						handler.sendEmptyMessage(-18);
					} else {
						if (json.getShort("status") == -1) {
							showAlertDialogOnMain(json.getString("message"));
						} else {
							showAlertDialogOnMain("上架失败。");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showAlertDialogOnMain("上架失败。");
				}
			}

		});
	}

	private void delete() {
		// Same flow as add but for removal, and every failure shows one fixed alert.
		SKApiManager.removeItemFromMyStorage(id, 0, selectList, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				showAlertDialogOnMain("下架失败。");
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {
						showToastOnMain("下架成功");
						handler.sendEmptyMessage(-18);
					} else {
						showAlertDialogOnMain("下架失败。");
					}
				} catch (Exception e) {
					showAlertDialogOnMain("下架失败。");
				}
			}

		});
	}


	/**
	 * Builds the dialog only on the first call: it is shown before its window content is set, and
	 * OK and cancel route to onClick. Later calls just show it again. Each call then hides OK in
	 * Change mode, refills list from toList for adding or from inList for removing or changing,
	 * and passes the mode to the adapter.
	 */
	private void showTemplateList() throws Exception {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			window = dialog.getWindow();
			window.setContentView(R.layout.dialog_template_choose);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.AnimBottom);

			ListView listView = (ListView) window.findViewById(R.id.listView);


			adapter = new TemplateChooseAdapter(this, list, 0, dialog);
			listView.setAdapter(adapter);
			window.findViewById(R.id.bottom).setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, (int) (80 * scale)));
			for (int id : new int[]{R.id.ok, R.id.cancel}) {
				View v = window.findViewById(id);
				TextUtil.setTextSize(v, 30f * scale);
				v.setOnClickListener(this);
			}
		} else {
			dialog.show();
		}
		// A dialog that has no window is closed again at once.
		if (window == null) {
			dialog.dismiss();
		} else {
			if (operationMode == R.id.Change_to_Template) {
				window.findViewById(R.id.ok).setVisibility(View.GONE);
			} else {
				window.findViewById(R.id.ok).setVisibility(View.VISIBLE);
			}
			list.clear();
			switch (operationMode) {
			case R.id.Add_to_Template:
				list.addAll(toList);
				break;
			case R.id.Delete_for_Template:
			case R.id.Change_to_Template:
				list.addAll(inList);
				break;
			}
			adapter.setMode(operationMode);
		}
	}

	/**
	 * The back key leaves through toBack, so the result is always 0, and the event is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Sets result 0 before exit, matching the result set by fail.
	 */
	private void toBack() {
		setResult(0);
		exit();
	}


	/**
	 * Banner page holder. It creates one ImageView per page and loads that page's URL into it
	 * through the shared ImageLoader.
	 */
	private static class LocalImageHolderView implements Holder<String> {
		private ImageView imageView;

		/**
		 * These static options are shared by all holders and set up once in the static blocks,
		 * before UpdateUI builds them.
		 */
		static BitmapFactory.Options opt = new BitmapFactory.Options();

		static {
			opt.inScaled = true;
		}

		static DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		static {
			// Images are cached in memory and on disk and follow EXIF orientation. They use
			// RGB_565, 2 bytes per pixel instead of 4 for ARGB_8888. The view is reset before each
			// load so a reused page does not show the old image.
			builder.cacheInMemory(true).cacheOnDisk(true).decodingOptions(opt).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true);
		}

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setAdjustViewBounds(true);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, final int position, String data) {
			// Appends width, height and quality query parameters to each URL, so every page
			// requests a reduced image.
			ImageLoader.getInstance().displayImage(data + "?w=800&h=800&q=50", imageView, builder.build());
		}
	}

	/**
	 * Restarts banner paging every 5000 ms and posts -18. The product and shelves therefore load
	 * on the first start and reload on each return, for example after the cart opened by -6.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		convenientBanner.stopTurning();
		convenientBanner.startTurning(5000);
		handler.sendEmptyMessage(-18);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops paging while the page is not in the foreground.
		convenientBanner.stopTurning();
	}
}
