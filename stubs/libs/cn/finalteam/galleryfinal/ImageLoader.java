// Stands in for GalleryFinal's ImageLoader (cn.finalteam.galleryfinal), a UI library that no registry serves.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Loads the thumbnails the picker shows; the app supplies it through CoreConfig.
 */
public interface ImageLoader extends java.io.Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height);
    void clearMemoryCache();
}
