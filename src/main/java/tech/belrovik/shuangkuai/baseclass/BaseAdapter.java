/*
 * Abstract list adapter base that holds the owning BaseActivity, a scale value, an arbitrary tag
 * and an integer tag id. A static block configures one shared image-loading options builder with
 * memory and disk caching, RGB_565 decoding, EXIF handling and placeholder drawables for empty,
 * failed and loading images. Its handler marks and unmarks positions in BindViewMap through the
 * same -101 and -102 messages as BaseActivity. The start-activity helpers delegate to act with a
 * fade transition.
 */
package tech.belrovik.shuangkuai.baseclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.tools.WindowSizeUtil;

public abstract class BaseAdapter extends android.widget.BaseAdapter implements BindView{
	/**
	 * Not assigned in this class; sA, sAR and getScale need a subclass to set it first, and show
	 * swallows whatever exception a missing context causes.
	 */
	protected BaseActivity act;
	/**
	 * Public and static, so every adapter shares one builder, and changes to it affect images
	 * loaded afterwards in all adapters.
	 */
	public static DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
	protected float scale;
	private Object tag;
	private int tagId;
	static {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// inScaled lets BitmapFactory scale decoded bitmaps for the screen density.
		opt.inScaled = true;
		// RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888, which halves bitmap
		// memory but drops alpha.
		builder.cacheInMemory(true).cacheOnDisk(true).decodingOptions(opt).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.none_image_background)
				.showImageOnFail(R.drawable.none_image_background).showImageOnLoading(R.drawable.progress_circular)
				.resetViewBeforeLoading(true);// 在加载前重置
	}

	/** 展示Toast */
	public final void show(String text) {
		try {
			Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTag(Object obj) {
		tag = obj;

	}

	public Object getTag() {
		return tag;
	}

	public void setTagId(int i) {
		tagId = i;
	}

	public int getTagId() {
		return tagId;
	}

	@Override
	public abstract int getCount();

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	protected final void sA(Intent intent) {
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	protected final void sAR(Intent intent, Integer rCode) {
		act.startActivityForResult(intent, rCode);
		act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	protected final void getScale() {
		// Unlike BaseActivity's static scale, this value is recomputed on every call and stored
		// per adapter.
		scale = WindowSizeUtil.getWindowScale(act, 640);
	}

	private Handler h = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean isOK = true;
			switch (msg.what) {
			case -101:
				BindViewMap.put(msg.arg1, null);
				break;
			case -102:
				BindViewMap.remove(msg.arg1);
				break;
			default:
				isOK = false;
				break;
			}
			return isOK;
		}
	});

	// 在主线程中标记或取消标记某个位置
	@Override
	public boolean isBind(int location) {
		return BindViewMap.containsKey(location);
	}

	@Override
	public void bindView(int location) {
		Message m = h.obtainMessage();
		m.what = -101;
		m.arg1 = location;
		h.sendMessage(m);
	}

	@Override
	public void unbindView(int location) {
		Message m = h.obtainMessage();
		m.what = -102;
		m.arg1 = location;
		h.sendMessage(m);
	}
}
