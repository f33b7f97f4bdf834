/*
 * Shows a grid of products for one storage, identified by id. The grid is built lazily, once the
 * view is inflated and the fragment is visible. setList queries SKApiManager and sends the parsed
 * products to the fragment's Handler. The Handler replaces the list and refreshes the adapter,
 * retrying until setGridView has created it. With fromManager true, a tap opens product details in
 * public mode and a long press offers deletion through a confirm dialog; otherwise a tap opens
 * private mode. fromManager and id are kept in both fields and the arguments Bundle, so they can
 * be read back when the view is created.
 */
package tech.belrovik.shuangkuai.storage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.StorageProductAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Product;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseFragment3;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.WindowSizeUtil;

public class MerchandiseForStorageFragment extends BaseFragment3 {

	/**
	 * Non-null once setGridView has run; lazyLoad checks this so the grid is set up only once.
	 */
	private GridView mGridView = null;
	private StorageProductAdapter adapter;
	/**
	 * Given to the adapter, and changed only inside Handler callbacks, so list changes and adapter
	 * refreshes happen on one thread.
	 */
	private List<Product> list = new ArrayList<Product>();
	/**
	 * Built once and reused; its tag carries the grid position to delete.
	 */
	private ConfirmDialog dialog;  
	private boolean fromManager;
	/**
	 * Storage id sent with each delete request.
	 */
	private String id;

	public static MerchandiseForStorageFragment getInstance(boolean fromManager, String id) {
		MerchandiseForStorageFragment fragment = new MerchandiseForStorageFragment();
		fragment.fromManager = fromManager;
		fragment.id = id;
		Bundle args = new Bundle();
		args.putBoolean("fromManager", fromManager);
		args.putString("id", id);
		fragment.setArguments(args);
		return fragment;
	}

	/** A counter created after this page is made gets its id here. */
	public void setId(String id) {
		this.id = id;
		if (getArguments() != null) getArguments().putString("id", id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mainView is reused when the view is created again, so arguments are read, the layout
		// inflated and lazyLoad tried only the first time.
		if (mainView == null) {
			Bundle args = getArguments();
			if (args != null) {
				fromManager = args.getBoolean("fromManager");
				id = args.getString("id");
			}
			mainView = inflater.inflate(R.layout.fragment_all_merchandise_for_storage, container, false);
			act = getActivity();
			// Sizes below are scaled against a 640-unit reference width.
			scale = WindowSizeUtil.getWindowScale(act, 640f);
			this.isPrepared = true;
			this.lazyLoad();
		}
		return mainView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void lazyLoad() {

		// Needs all three: a prepared view, visibility, and no grid yet.
		if (!isPrepared || !isVisible || mGridView != null) return;
		this.setGridView();
	}
	private void setGridView() {
		this.mGridView = (GridView) mainView.findViewById(R.id.mGridView);
		this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View container, int position, long id) {
				// The R.id values serve only as mode flags for the details screen.
				if (fromManager)
					FunctionUtil.toProductInformation((BaseActivity) act, list.get(position).getId(), R.id.Product_Information_Mode_Public);
				else
					FunctionUtil.toProductInformation((BaseActivity) act, list.get(position).getId(), R.id.Product_Information_Mode_Private);

			}

		});

		this.mGridView.setVerticalSpacing((int) (scale * 20f));
		this.mGridView.setHorizontalSpacing((int) (scale * 20f));
		this.mGridView.setPadding((int) (scale * 20f), 0, (int) (scale * 20f), (int) (scale * 5f));

		adapter = new StorageProductAdapter(act, this.list);
		mGridView.setAdapter(adapter);

		// Only manager mode gets long-press deletion.
		if(fromManager)
			this.mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View container, int position, long id) {
					showDialog(position);
					// Returning true consumes the long press, so the normal tap handler does not
					// also fire.
					return true;
				}
			});

	}

	private void showDialog(int tag) {
		if (dialog == null) {  
		    dialog = new ConfirmDialog(act, "删除","确认删除该产品？");  
		    dialog.show();  
		    dialog.setButton(getString(R.string.delete), getString(R.string.cancel));  
		    dialog.setListener(new View.OnClickListener(){  
		  
		        @Override  
		        public void onClick(View v) {  
		            dialog.dismiss();
		            // Reads the tag when the button is clicked, so the reused dialog deletes the
		            // most recently pressed position.
		            delete((Integer) dialog.getTag());
		  
		        }  
		  
		    },new View.OnClickListener(){  
		  
		        @Override  
		        public void onClick(View v) {  
		            dialog.dismiss(); 
		          
		        }  
		  
		    });  
		  
		}  
		// Updated on every call, including the first, before the dialog is shown again.
		dialog.setTag(tag);
		dialog.show();

	}
	
	/**
	 * Removes the product that was at position when the request was sent, once the server agrees.
	 */
	private void delete(final int position) {
		// The item is captured now and later removed by object, not by index. If the list was
		// replaced meanwhile, the removal finds nothing and changes no entries.
		final Product item = this.list.get(position);
		ArrayList<String> temp = new ArrayList<String>();
		// The request carries a one-element list holding this storage's id.
		temp.add(this.id);
		SKApiManager.removeItemFromMyStorage(item.getId(), 0, temp, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				showAlertDialogOnMain("删除失败。");
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject json = JSON.parseObject(response.body().string());
					System.out.println(json.toJSONString());
					if (json.getShort("status") == 0) {
						showToastOnMain("删除成功");
						// Removal is posted to the Handler, so it runs on the same thread as every
						// other list change, followed by a refresh.
						handler.post(new Runnable() {
							@Override
							public void run() {
								list.remove(item);
								handler.sendEmptyMessage(-6);
							}
						});

					} else {
						showAlertDialogOnMain("删除失败。");
					}
				} catch (Exception e) {
					showAlertDialogOnMain("删除失败。");
				}

			}
		});

	}

	// -1: replace the list with msg.obj; -6: refresh the adapter, retrying until it exists
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Replaces the whole list. A message with no obj, as sent by fail, clears it and
			// leaves the grid empty.
			case -1:
				list.clear();
				List<Product> temp = (List<Product>) msg.obj;
				if (temp != null) list.addAll(temp);
				handler.sendEmptyMessage(-6);
				break;
			case -6:
				if (adapter == null) {
					// The adapter only exists after setGridView, so the refresh retries every 500
					// ms until it does.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(-6);
						}
					}, 500);

				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				return false;
			}
			return true;
		}
	});

	/**
	 * The given strings go to queryObject. A successful result replaces the grid's products
	 * through message -1, and any failure empties it.
	 */
	public void setList(List<String> list) {
		SKApiManager.queryObject(list, 0, new Callback() {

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
						List<Product> list; 
					list = JSON.parseArray(json.getString("result"),Product.class);
						Message msg = handler.obtainMessage();
						msg.obj = list;
						msg.what = -1;
						handler.sendMessage(msg);
					} else {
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
	 * Sends -1 with no list, so the Handler clears the products shown.
	 */
	private void fail() {
		handler.sendEmptyMessage(-1);
	}
}
