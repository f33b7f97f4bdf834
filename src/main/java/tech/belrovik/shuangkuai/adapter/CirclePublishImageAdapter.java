package tech.belrovik.shuangkuai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.BitmapUtil;
import tech.belrovik.tools.WindowSizeUtil;

@SuppressLint("ViewHolder")
public class CirclePublishImageAdapter extends BaseAdapter {
	private List<String> list;

	public CirclePublishImageAdapter(Activity act, List<String> list) {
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

	@Override
	public View getView(int location, View view, ViewGroup parent) {
		View itemView = View.inflate(act, R.layout.layout_item_circle_publish_image, null);
		int mWindowWidth = WindowSizeUtil.getWindowWidth(act);
		// Cell side is a quarter of the width left after three 10 * scale gaps and two 20 * scale
		// margins. With 1080 px and scale 1.5 this gives 1080 - 45 - 60 = 975, so each side is 243
		// px.
		mWindowWidth = mWindowWidth - (int) (10 * scale) * 3 - (int) (20 * scale) * 2;
		itemView.setLayoutParams(new AbsListView.LayoutParams(mWindowWidth / 4, mWindowWidth / 4));
		ImageView image = (ImageView) itemView.findViewById(R.id.image);
		// "add" is a marker entry, not a path, and is drawn from a bundled drawable cropped square
		// to 140 * scale.
		if ("add".equals(list.get(location))) {
			image.setImageBitmap(BitmapUtil.centerSquareScaleBitmap(BitmapFactory.decodeResource(act.getResources(), R.drawable.add_image_icon), (int) (140 * scale)));
		} else {
			builder.showImageOnLoading(R.drawable.progress_circular);
			ImageLoader.getInstance().displayImage("file://" + list.get(location), image, builder.build());
		}
		return itemView;
	}

}
