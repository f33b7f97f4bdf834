/*
 * Boots app-wide services once per process: crash reporting, the LeanCloud client with a single
 * typed-message handler, Universal Image Loader, a persistent default cookie store for java.net
 * connections, push, and GalleryFinal with its theme, features and folders. The static fields hold
 * session state that other classes read; MessageHandler, for example, reads user. All work happens
 * in onCreate in a fixed order, and the image folders are created before GalleryFinal's config
 * points at them.
 */
package tech.belrovik.shuangkuai;

import android.app.Application;
import android.graphics.Bitmap;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import tech.belrovik.shuangkuai.api.extras.PersistentCookieStore;
import tech.belrovik.shuangkuai.api.model.User;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.FileUtil;
import tech.belrovik.tools.StaticInformation;
import tech.belrovik.tools.UILImageLoader;

public class BelrovikSKApplication extends Application {


    /**
     * Current signed-in user. MessageHandler calls getRtcKey on it without a null check once a
     * home activity exists, so it must be set before conversation messages are handled from then
     * on.
     */
    public static User user;
    public static String phone;

    public static boolean first = true;
    public static ConfirmDialog dialog;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");

        // 聊天机制
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new MessageHandler(this));
        // Both caches are capped at 1024x1024. The disk-cache processor hands each bitmap back
        // untouched, so that processing step changes nothing.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .diskCacheExtraOptions(1024, 1024, new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return bitmap;
                    }
                })
                .memoryCacheExtraOptions(1024, 1024)
                .build();


        //初始化图片加载器
        ImageLoader.getInstance().init(configuration);
        // Routes cookies for java.net connections through PersistentCookieStore.
        // ACCEPT_ORIGINAL_SERVER rejects cookies whose domain does not match the host that sent
        // them.
        CookieHandler.setDefault(new CookieManager(PersistentCookieStore.getInstance(this), CookiePolicy.ACCEPT_ORIGINAL_SERVER));

        // 个推
        PushManager.getInstance().initialize(this);

        //配置主题
        ThemeConfig theme = new ThemeConfig.Builder()
                .setIconBack(R.drawable.button_toback_icon)
                .setTitleBarBgColor(getResources().getColor(R.color.belrovik_red))
                .setTitleBarTextColor(getResources().getColor(R.color.white))
                .build();

        //配置功能
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setMutiSelectMaxSize(9)
                .setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(true)
                .setEnablePreview(true)
                .build();

        // Both folders must exist before GalleryFinal.init below, because taken photos and edit
        // caches are written into them. The function config above lets a multi-select pick up to
        // nine images, with camera, edit, crop, rotate and preview enabled.
        FileUtil.mkDir(StaticInformation.image_absPath);
        FileUtil.mkDir(StaticInformation.image_temp_absPath);

        //配置Imageloader
        UILImageLoader imageloader = new UILImageLoader();

//配置核心配置类
        CoreConfig coreConfig = new CoreConfig.Builder(this, imageloader, theme)
                .setTakePhotoFolder(new File(StaticInformation.image_absPath))
                .setEditPhotoCacheFolder(new File(StaticInformation.image_temp_absPath))
                .setFunctionConfig(functionConfig)
                .setNoAnimcation(true)
                .build();
        //初始化
        GalleryFinal.init(coreConfig);
    }
}
