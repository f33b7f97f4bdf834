package tech.belrovik.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * GalleryFinal 的图片加载器，交给 Universal Image Loader 加载
 */
public class UILImageLoader implements cn.finalteam.galleryfinal.ImageLoader {

    /**
     * Shows a picker thumbnail. A plain file path such as "/sdcard/a.jpg" is loaded as
     * "file:///sdcard/a.jpg"; a path that already has a scheme is used as it is. The picture is
     * decoded at width x height and is not cached, since the picker only lists local files.
     */
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(defaultDrawable)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .build();
        String uri = path;
        if (path != null && path.startsWith("/")) {
            uri = "file://" + path;
        }
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView), options,
                new ImageSize(width, height), null, null);
    }

    @Override
    public void clearMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
