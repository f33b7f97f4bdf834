/*
 * Feeds a list of activity records into list rows, each showing a banner image above an
 * HTML-formatted title. A row is inflated once, its image height, text padding and text size are
 * multiplied by the shared scale factor, and it is cached in a ViewHolder tag so recycled rows
 * only receive new content. The banner is the first entry of the record's JSON array of image
 * paths, handed to the image loader with placeholder images.
 */
package tech.belrovik.shuangkuai.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.Activity;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

/**
 * 全部活动 ListView 适配器
 */
public class AllActivityAdapter extends BaseAdapter {
	private List<Activity> list;

	public AllActivityAdapter(android.app.Activity act,
			List<Activity> list) {
		this.act = (BaseActivity) act;
		this.list = list;
		getScale();
	}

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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int location, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			view = View.inflate(act,
					R.layout.layout_item_all_activity_listview, null);
			vh = new ViewHolder();
			
			vh.image = (ImageView) view.findViewById(R.id.image);
			// Width -1 is MATCH_PARENT; the height is 256 design units times scale, truncated by
			// the cast, e.g. scale 1.5 gives 384 pixels.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1,
					(int) (256 * scale));
			vh.image.setLayoutParams(llp);

			vh.text = (TextView) view.findViewById(R.id.text);
			vh.text.setPadding((int) (20 * scale), (int) (6 * scale),
					(int) (20 * scale), (int) (6 * scale));
			
			
			TextUtil.setTextSize(vh.text, scale * 24);
			
		
			
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		

		final Activity item = list.get(location);
		// 取图片路径数组中的第一张，解析失败时为空串
		String str = "";
		// Any exception while parsing the array or reading index 0 leaves str as the empty string,
		// so the loader shows the empty-URI placeholder set below.
		try {
			str = JSON.parseArray(item.getImagePaths()).getString(0);
		} catch (Exception e) {
			
		}
		// The placeholders are set on the shared builder on every call, before build(), so each
		// row's options carry these three images.
		builder.showImageForEmptyUri(R.drawable.none_image_background);
		builder.showImageOnFail(R.drawable.none_image_background);
		builder.showImageOnLoading(R.drawable.progress_circular);
		ImageLoader.getInstance().displayImage(str,
				vh.image, builder.build());
		vh.text.setText(Html.fromHtml(item.getTitle()));

		return view;
	}

	/**
	 * ListView持有的视图
	 */
	private class ViewHolder {
		ImageView image;
	
		TextView text;
	}
	

}
