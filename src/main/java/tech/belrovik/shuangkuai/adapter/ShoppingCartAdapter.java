/*
 * Shows each cart entry as a list row with a selection checkbox, a delete button, a product image
 * that opens the product page, prices and a quantity with add and minus buttons. Each row control
 * carries its row index as a tag, and the shared listeners use that tag to find the Cart in the
 * list. Checkbox changes, deletions and quantity changes all end in a -2 message, which redraws
 * the list and tells the registered OnDataSetChangeListener. Deletions and quantity changes first
 * ask the server, and their callbacks pass the list change to the handler before touching the
 * list.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Cart;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.merchandise.ProductActivity;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.TextUtil;

public class ShoppingCartAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Bound to the looper of the thread that builds the adapter, so list changes posted here from
	 * network callbacks run on that thread. Message -2 means the data changed: it queues -1 and
	 * then calls the listener, so the listener runs before the redraw does. Message -1 only
	 * redraws.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				handler.sendEmptyMessage(-1);
				if (onDataSetChangeListener != null) {
					onDataSetChangeListener.onDataSetChange();
				}
				break;
			case -1:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * The activity is cast to BaseActivity, so it must be one; getScale runs here so scale is
	 * ready before any row is built.
	 */
	public ShoppingCartAdapter(Activity act, List<Cart> list) {
		this.act = (BaseActivity) act;
		this.list = list;
		getScale();
	}

	/**
	 * Backing data shared with the caller: rows read and write its Cart objects directly, and
	 * deletion removes from it.
	 */
	private List<Cart> list;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		ViewHolder vh = null;
		// Controls are looked up, sized and given listeners only when a row is first inflated; a
		// recycled row reuses its ViewHolder and is only rebound below.
		if (view == null) {
			view = View.inflate(act, R.layout.layout_item_shopping_cart_listview, null);
			vh = new ViewHolder();
			vh.select = (CheckBox) view.findViewById(R.id.select);
			// One listener is made per inflated row, so it finds its Cart through the tag set
			// during binding, not a captured position. Any exception, such as a stale index, is
			// printed and the change is dropped.
			vh.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						list.get((Integer) buttonView.getTag()).setSelect(isChecked);
						handler.sendEmptyMessage(-2);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			vh.delete = (Button) view.findViewById(R.id.delete_btn);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vh.select.getLayoutParams();
			// Sizes are design pixels times scale; with scale 1.5 the checkbox becomes 90 by 90
			// with side margins of 15.
			rlp.width = (int) (60 * scale);
			rlp.height = (int) (60 * scale);
			rlp.leftMargin = (int) (10 * scale);
			rlp.rightMargin = (int) (10 * scale);
			vh.select.setLayoutParams(rlp);
			vh.select.setOnClickListener(this);
			rlp = (RelativeLayout.LayoutParams) vh.delete.getLayoutParams();
			rlp.width = (int) (50 * scale);
			rlp.height = (int) (50 * scale);
			rlp.bottomMargin = (int) (20 * scale);
			rlp.rightMargin = (int) (20 * scale);
			vh.delete.setLayoutParams(rlp);
			vh.delete.setOnClickListener(this);
			vh.image = (ImageView) view.findViewById(R.id.image);
			rlp = (RelativeLayout.LayoutParams) view.findViewById(R.id.image_layout).getLayoutParams();
			rlp.width = (int) (200 * scale);
			rlp.height = (int) (200 * scale);
			rlp.rightMargin = (int) (10 * scale);
			view.findViewById(R.id.image_layout).setLayoutParams(rlp);
			vh.image.setOnClickListener(this);
			vh.title = (TextView) view.findViewById(R.id.title);
			TextUtil.setTextSize(vh.title, 30 * scale);
			vh.currentPrice = (TextView) view.findViewById(R.id.current);
			TextUtil.setTextSize(vh.currentPrice, 30 * scale);
			vh.originalCost = (TextView) view.findViewById(R.id.original);
			TextUtil.setTextSize(vh.originalCost, 22 * scale);
			vh.originalCost.getPaint().setFlags(vh.originalCost.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			vh.count = (TextView) view.findViewById(R.id.count);
			vh.count.setPadding((int) (10 * scale), 0, (int) (10 * scale), 0);
			TextUtil.setTextSize(vh.count, 30 * scale);
			vh.add = (Button) view.findViewById(R.id.add_btn);
			vh.minus = (Button) view.findViewById(R.id.minus_btn);
			vh.add.setOnTouchListener(this);
			vh.minus.setOnTouchListener(this);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int) (60 * scale), (int) (50 * scale));
			vh.add.setLayoutParams(llp);
			vh.minus.setLayoutParams(llp);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		try {
			Cart item = list.get(location);
			String path = "";
			// The builder is shared, so its placeholder images are set again on every bind before
			// build is called.
			builder.showImageForEmptyUri(R.drawable.none_image_background);
			builder.showImageOnFail(R.drawable.none_image_background);
			builder.showImageOnLoading(R.drawable.progress_circular);
			try {
				// The image path is a JSON array and only its first entry is shown; if parsing
				// fails the path stays empty and only the query string is passed on.
				path = JSON.parseArray(item.getImagePath()).getString(0);
			} catch (Exception e) {
			}
			// Asks for a square image; with scale 1 the URL ends in ?w=300&h=300&q=20.
			int width = (int) (300 * scale);
			ImageLoader.getInstance().displayImage(path + "?w=" + width + "&h=" + width + "&q=20", vh.image, builder.build());
			vh.title.setText(item.getProductName());
			vh.currentPrice.setText("现价:￥" + item.getProductFinalPrice());
			vh.originalCost.setText("原价:￥" + item.getProductPrice());
			vh.count.setText(String.valueOf(item.getAmount()));
			// Index tags let the shared listeners find this row's Cart; the image instead carries
			// the product id, which onClick passes to the product page.
			vh.select.setTag(location);
			vh.delete.setTag(location);
			vh.add.setTag(location);
			vh.minus.setTag(location);
			vh.image.setTag(item.getProductId());
			// Set after the tag, so a change it reports (and the total it asks for) is this row's.
			vh.select.setChecked(item.isSelect());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public class ViewHolder {
		CheckBox select;
		TextView title;
		Button delete;
		ImageView image;
		TextView currentPrice;
		TextView originalCost;
		TextView count;
		Button add;
		Button minus;
	}

	@Override
	public void onClick(View view) {
		// Only delete and image clicks act here; other views, including the checkbox, fall to the
		// default.
		switch (view.getId()) {
		case R.id.delete_btn:
			showDialog(view.getTag());
			break;
		case R.id.image:
			Intent intent = new Intent(act, ProductActivity.class);
			intent.putExtra("id", (String) view.getTag());
			intent.putExtra("mode", R.id.Product_Information_Mode_For_Cart);
			sA(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Holds the open confirmation so its confirm listener can read the row index back through its
	 * tag; each call replaces it.
	 */
	private ConfirmDialog dialog;

	private void showDialog(Object tag) {
		dialog = new ConfirmDialog(act, "删除", "确定从购物车中删除该商品?");
		dialog.show();
		dialog.setButton("删除", "取消");
		dialog.setTag(tag);
		dialog.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				int position = (Integer) dialog.getTag();
				delete(position);
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The Cart is captured now, so a successful removal targets this object even if rows shift
	 * meanwhile; the server gets a one-element list holding its cart id.
	 */
	private void delete(final int location) {
		final List<String> temp = new ArrayList<String>();
		final Cart item = list.get(location);
		temp.add(item.getId());
		SKApiManager.removeMyCartItem(temp, new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				// A network failure, a non-zero status and an unparsable reply all show the same
				// alert and leave the list untouched.
				act.showAlertDialogOnMain("删除失败。");
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {
						// The item itself is removed, on the main thread, as rows above it may
						// have gone meanwhile. Any pending redraw is dropped first; -2 redraws and
						// has the total computed again without the removed row.
						handler.post(new Runnable() {
							@Override
							public void run() {
								list.remove(item);
								handler.removeMessages(-1);
								handler.sendEmptyMessage(-2);
							}
						});
					} else {
						act.showAlertDialogOnMain("删除失败。");
					}
				} catch (Exception e) {
					act.showAlertDialogOnMain("删除失败。");
				}
			}
		});
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		v.performClick();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.add_btn:
			case R.id.minus_btn:
				final Cart item = list.get((Integer) v.getTag());
				// The stock is fetched first so the add button can cap the quantity at the value
				// the server returns under result.
				getStock(item.getProductId(), new Callback() {

					@Override
					public void onFailure(Request request, IOException e) {
						act.showToastOnMain("修改失败");
					}

					@Override
					public void onResponse(Response response) throws IOException {
						try {
							final JSONObject json = JSON.parseObject(response.body().string());
							System.out.println(json.toJSONString());
							if (json.getShort("status") == 0) {
								// The quantity is read from the tapped item and changed on the main
								// thread, so quick taps add up and a recycled row changes nothing.
								handler.post(new Runnable() {
									@Override
									public void run() {
										int count = item.getAmount();
										if (R.id.add_btn == v.getId()) {
											count++;
											try {
												// With amount 5 and stock 5, count becomes 6, is cut
												// back to 5 and the toast is shown; if reading
												// result throws, the empty catch leaves the
												// increment in place.
												if (count > json.getShort("result")) {
													count = json.getShort("result");
													act.showToastOnMain("已是最大库存量了");
												}
											} catch (Exception e) {
											}
										} else {
											// Minus never goes below zero: amount 1 becomes 0 and
											// amount 0 stays 0.
											if (count <= 0) {
												count = 0;
											} else {
												count--;
											}
										}
										System.out.println(count);
										item.setAmount(count);
										// Sends -2 so the row shows the new amount and the
										// listener can recompute.
										handler.sendEmptyMessage(-2);
									}
								});
							} else {
								act.showToastOnMain("修改失败");
							}
						} catch (Exception e) {
							act.showToastOnMain("修改失败");
						}
					}
				});
				break;
			default:
				break;
			}
		} else if (MotionEvent.ACTION_UP == event.getAction()) {
		}
		return true;
	}

	private void getStock(String id, Callback callback) {
		SKApiManager.queryProductStock(id, callback);
	}

	/**
	 * Optional; when null, -2 messages only redraw.
	 */
	private OnDataSetChangeListener onDataSetChangeListener;

	public void setOnDataSetChangeListener(OnDataSetChangeListener onDataSetChangeListener) {
		this.onDataSetChangeListener = onDataSetChangeListener;
	}

	/**
	 * Called on the handler's thread after each selection, quantity or deletion change, before the
	 * matching redraw.
	 */
	public interface OnDataSetChangeListener {
		public void onDataSetChange();
	}
}
