/*
 * Shows one image in a pinch-zoom child view, with a centered progress drawable beneath it while
 * loading. setUrl treats any string not starting with http: or https: as a local path and loads it
 * through ImageLoader without caching. For remote URLs it appends the screen size and a quality
 * value as query parameters and names a cache file by the MD5 of that URL. It then decodes the
 * cached file if one exists, or else downloads the image, writes it to the cache and shows it.
 * setImage is the only place the zoom view is made visible.
 */
package tech.belrovik.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.tools.AbMd5;
import tech.belrovik.tools.FileUtil;
import tech.belrovik.tools.SKApplication;
import tech.belrovik.tools.StaticInformation;

public class UrlTouchImageView extends RelativeLayout {

    protected Context mContext;
    protected TouchImageView mImageView;
    private ImageView imageView;

    public UrlTouchImageView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public UrlTouchImageView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        init();
    }

    public TouchImageView getImageView() {
        return mImageView;
    }

    protected void init() {
        mImageView = new TouchImageView(mContext);
        LayoutParams mPara = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(mPara);
        addView(mImageView);
        // Stays hidden until setImage runs, so a failed or cancelled load leaves only the progress
        // drawable on screen.
        mImageView.setVisibility(View.GONE);

        imageView = new ImageView(mContext);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(lp);
        // Index 0 places the progress drawable first in drawing order, beneath the zoom view.
        addView(imageView,0);
        imageView.setImageResource(R.drawable.progress_circular);
    }

    public void setUrl(String uri) {

        try {

            String url = uri;
            String fileName = null;

            if (url.indexOf("http:") != 0 && url.indexOf("https:") != 0) {
                url = "file://" + url;
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                SKApplication.getHomeActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                url = url + "?w=" + dm.widthPixels + "&h=" + dm.heightPixels + "&q=80";
                // The screen size is part of the hashed URL, so each display size gets its own
                // cache file.
                fileName = AbMd5.MD5(url) + ".jpg";
            }

            if (!TextUtils.isEmpty(fileName)) {
                File ifile = new File(StaticInformation.image_temp_absPath, fileName);
                if (ifile.exists()) {
                    FileInputStream fis = new FileInputStream(ifile);
                    try {
                        // decodeStream returns null for an unreadable file, and setImage then
                        // shows the placeholder.
                        setImage(BitmapFactory.decodeStream(fis));
                    } finally {
                        fis.close();
                    }
                } else {
                    getBitmap(url, fileName);
                }
            }else{
                getBitmap(url, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getBitmap(String url, final String fileName) throws Exception {
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // A failure while saving is caught here, so the downloaded bitmap is still shown
                // at the end.
                try {
                    if (!TextUtils.isEmpty(fileName)) {
                        FileUtil.mkDir(StaticInformation.image_temp_absPath);
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(StaticInformation.image_temp_absPath, fileName)));
                        try {
                            // The JPEG is re-encoded at quality 100 and flushed before the same
                            // file is handed to the media store.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            bos.flush();
                            // Also adds a copy to the system image gallery, using the cache file
                            // name as its title.
                            MediaStore.Images.Media.insertImage(getContext().getContentResolver(), StaticInformation.image_temp_absPath + fileName, fileName, "来自爽快图片");
                        } finally {
                            bos.close();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                setImage(bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    private void setImage(Bitmap bm) {
        if (bm == null) {
            // CENTER shows the placeholder at its own size, while MATRIX draws a real bitmap
            // through the view's image matrix.
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
            Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.none_image_background);
            mImageView.setImageBitmap(defaultBitmap);
        } else {
            mImageView.setScaleType(ImageView.ScaleType.MATRIX);
            mImageView.setImageBitmap(bm);
        }
        mImageView.setVisibility(View.VISIBLE);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Single-finger events are dispatched unchanged, and only multi-finger events toggle the
        // parent-intercept flag.
        int pointerCount = ev.getPointerCount();
        boolean result = false;
        if (pointerCount > 1) {
            // 多指触摸：分发时允许父控件拦截，分发后再禁止父控件拦截
            requestDisallowInterceptTouchEvent(false);
            result = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

}
