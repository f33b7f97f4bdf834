// Stands in for GalleryFinal (cn.finalteam.galleryfinal), a photo picker UI library that no registry serves.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Entry point: init once with a CoreConfig, then open the album picker or the camera. Both work on
 * the CoreConfig's take-photo folder. The camera is a device, so openCamera hands back the image it
 * is given there: the newest image in that folder.
 */
public class GalleryFinal {
    private static CoreConfig mCoreConfig;
    private static FunctionConfig mCurrentFunctionConfig;
    private static OnHanlderResultCallback mCallback;
    private static int mRequestCode;

    public static void init(CoreConfig coreConfig) {
        mCoreConfig = coreConfig;
    }

    /**
     * 打开相册多选：列出拍照目录中的图片，选好后以PhotoInfo交给callback。
     */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (mCoreConfig == null || mCoreConfig.getTakePhotoFolder() == null) {
            if (callback != null) {
                callback.onHanlderFailure(requestCode, "请先初始化GalleryFinal");
            }
            return;
        }
        if (config == null) {
            config = mCoreConfig.getFunctionConfig();
        }
        if (config == null || config.getMaxSize() <= 0) {
            if (callback != null) {
                callback.onHanlderFailure(requestCode, "最多可选张数必须大于0");
            }
            return;
        }
        mRequestCode = requestCode;
        mCallback = callback;
        mCurrentFunctionConfig = config;

        Context context = mCoreConfig.getContext();
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mCoreConfig.isNoAnimcation()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        context.startActivity(intent);
    }

    /**
     * 拍照：交回拍照目录中最新的图片，目录中没有图片时回调失败。
     */
    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (mCoreConfig == null || mCoreConfig.getTakePhotoFolder() == null) {
            callback.onHanlderFailure(requestCode, "请先初始化GalleryFinal");
            return;
        }
        List<File> photos = listPhotos(mCoreConfig.getTakePhotoFolder());
        if (photos.isEmpty()) {
            callback.onHanlderFailure(requestCode, "没有拍到照片");
            return;
        }
        List<PhotoInfo> result = new ArrayList<PhotoInfo>();
        result.add(new PhotoInfo(photos.get(0).getAbsolutePath()));
        callback.onHanlderSuccess(requestCode, result);
    }

    static CoreConfig getCoreConfig() {
        return mCoreConfig;
    }

    static FunctionConfig getFunctionConfig() {
        return mCurrentFunctionConfig;
    }

    static int getRequestCode() {
        return mRequestCode;
    }

    static OnHanlderResultCallback getCallback() {
        return mCallback;
    }

    /**
     * The image files directly inside folder, newest first.
     */
    static List<File> listPhotos(File folder) {
        List<File> photos = new ArrayList<File>();
        File[] files = folder.listFiles();
        if (files == null) {
            return photos;
        }
        for (File file : files) {
            if (file.isFile() && isImage(file.getName())) {
                photos.add(file);
            }
        }
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long diff = b.lastModified() - a.lastModified();
                if (diff != 0) {
                    return diff > 0 ? 1 : -1;
                }
                return a.getName().compareTo(b.getName());
            }
        });
        return photos;
    }

    static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    /**
     * 处理结果回调
     */
    public interface OnHanlderResultCallback {
        /** 处理成功 */
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        /** 处理失败或取消 */
        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
