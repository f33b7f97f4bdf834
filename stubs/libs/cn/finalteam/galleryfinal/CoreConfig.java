// Stands in for GalleryFinal's CoreConfig (cn.finalteam.galleryfinal), a UI library that no registry serves.
package cn.finalteam.galleryfinal;

import android.content.Context;

import java.io.File;

/**
 * Process-wide picker setup, given once to GalleryFinal.init. The edit cache folder is kept as given;
 * this replacement has no edit screen.
 */
public class CoreConfig {
    private final Context context;
    private final ImageLoader imageLoader;
    private final ThemeConfig themeConfig;
    private final File takePhotoFolder;
    private final File editPhotoCacheFolder;
    private final FunctionConfig functionConfig;
    private final boolean noAnimcation;

    private CoreConfig(Builder builder) {
        context = builder.context;
        imageLoader = builder.imageLoader;
        themeConfig = builder.themeConfig;
        takePhotoFolder = builder.takePhotoFolder;
        editPhotoCacheFolder = builder.editPhotoCacheFolder;
        functionConfig = builder.functionConfig;
        noAnimcation = builder.noAnimcation;
    }

    Context getContext() {
        return context;
    }

    ImageLoader getImageLoader() {
        return imageLoader;
    }

    ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    /** 拍照保存的目录，相册列出的也是这里的图片 */
    File getTakePhotoFolder() {
        return takePhotoFolder;
    }

    FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    boolean isNoAnimcation() {
        return noAnimcation;
    }

    public static class Builder {
        private final Context context;
        private final ImageLoader imageLoader;
        private final ThemeConfig themeConfig;
        private File takePhotoFolder;
        private File editPhotoCacheFolder;
        private FunctionConfig functionConfig;
        private boolean noAnimcation;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.imageLoader = imageLoader;
            this.themeConfig = themeConfig != null ? themeConfig : new ThemeConfig.Builder().build();
        }

        public Builder setTakePhotoFolder(File takePhotoFolder) {
            this.takePhotoFolder = takePhotoFolder;
            return this;
        }

        public Builder setEditPhotoCacheFolder(File editPhotoCacheFolder) {
            this.editPhotoCacheFolder = editPhotoCacheFolder;
            return this;
        }

        /** 打开时未给出功能配置则用这一份 */
        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            this.functionConfig = functionConfig;
            return this;
        }

        /** 为true时打开和关闭选择界面不带动画 */
        public Builder setNoAnimcation(boolean noAnimcation) {
            this.noAnimcation = noAnimcation;
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
