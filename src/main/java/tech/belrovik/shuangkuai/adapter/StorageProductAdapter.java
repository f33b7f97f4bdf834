/*
 * Shows products as grid cells with an image, a title, a current price and a struck-through
 * original price, with the commision view hidden. A recycled view is reused only when its
 * ViewHolder has isGrid set; otherwise a fresh cell is inflated and sized by scale.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.Product;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

public class StorageProductAdapter extends BaseAdapter {

	public StorageProductAdapter(Activity act, List<Product> list) {
		this.act = (BaseActivity) act;
		this.list = list;
		getScale();
	}

	private List<Product> list;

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
		// vh is assigned inside the test, so a reused view keeps its own holder and an inflated
		// one gets a new holder below.
		if (view == null || !(vh = (ViewHolder) view.getTag()).isGrid) {
			view = View.inflate(act, R.layout.layout_item_enterprise_home_gridview, null);
			// Cells are 290*scale wide with a 304*scale image area; at scale 1 that is 290 by 304.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams((int) (290 * scale), AbsListView.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			vh = new ViewHolder();
			vh.image = (ImageView) view.findViewById(R.id.image);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (304 * scale));
			view.findViewById(R.id.image_layout).setLayoutParams(rlp);
			vh.title = (TextView) view.findViewById(R.id.title);
			TextUtil.setTextSize(vh.title, 27.5f * scale);
			vh.title.setPadding((int) (7.7 * scale), 0, 0, 0);
			vh.current = (TextView) view.findViewById(R.id.current);
			TextUtil.setTextSize(vh.current, 24.5f * scale);
			vh.current.setPadding((int) (7.7 * scale), 0, 0, 0);
			vh.original = (TextView) view.findViewById(R.id.original);
			TextUtil.setTextSize(vh.original, 21.5f * scale);
			vh.original.setPadding((int) (7.7 * scale), 0, 0, 0);
			vh.original.getPaint().setFlags(vh.original.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			view.findViewById(R.id.commision).setVisibility(View.GONE);
			view.setTag(vh);
		}
		Product item = list.get(location);
		String path = "";
		try {
			// The image path is a JSON array and only its first entry is used; if parsing fails
			// the path stays empty.
			path = JSON.parseArray(item.getImagePath()).getString(0);
		} catch (Exception e) {
		}
		builder.showImageForEmptyUri(R.drawable.none_image_background);
		builder.showImageOnFail(R.drawable.none_image_background);
		builder.showImageOnLoading(R.drawable.progress_circular);
		// Requests a square image 300*scale wide at quality 20, the same query the cart rows use.
		int width = (int) (300 * scale);
		ImageLoader.getInstance().displayImage(path + "?w=" + width + "&h=" + width + "&q=20", vh.image, builder.build());
		vh.title.setText(item.getName());
		vh.current.setText("￥" + item.getFinalPrice());
		vh.original.setText("原价:￥" + item.getPrice());
		return view;
	}

	/**
	 * isGrid is what getView reads to decide whether a recycled view can be reused.
	 */
	protected class ViewHolder {
		ImageView image;
		TextView title;
		TextView current;
		TextView original;
		TextView commision;
		boolean isGrid;
	}
}
