/*
 * Runs a single share of a link through ShareSDK and then closes itself. onCreate hands off to
 * init, which reads the url and mode extras from the starting intent and maps modes 0 to 4 onto
 * Sina Weibo, WeChat, WeChat Moments, QQ and QZone. Any other mode, including a missing one,
 * leaves at once. share fills that platform's parameters from the url and the current user's name,
 * registers a listener and starts the share. Each listener outcome shows a message and leaves
 * through toBack, which sets result code 0 before exit.
 */
package tech.belrovik.shuangkuai.share;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;

public class ShareActivity extends BaseActivity{

    /**
     * 默认
     */
    private static final int DEFAULT=-4;

//==============================================global variables declare start===================================================

    /**
     * 分享的url
     */
    private String url;
    /**
     * 分享的模式
     */
    private int mode;

//==============================================global variables declare end===================================================

//==============================================onCreate override start===================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
//==============================================onCreate override end===================================================

//==============================================init start===================================================

    private void init() {
        // The SDK is set up before any platform lookup, since share later calls
        // ShareSDK.getPlatform with this activity.
        ShareSDK.initSDK(this);
        url=this.getIntent().getStringExtra("url");
        // When the intent carries no mode extra, DEFAULT is read instead; no case matches it, so
        // the screen closes without sharing.
        mode=this.getIntent().getIntExtra("mode",DEFAULT);
        switch (mode){
            case 0:
                share(new SinaWeibo.ShareParams(), SinaWeibo.NAME);
                break;
            case 1:
                share(new Wechat.ShareParams(),Wechat.NAME);
                break;
            case 2:
                share(new WechatMoments.ShareParams(),WechatMoments.NAME);
                break;
            case 3:
                share(new QQ.ShareParams(),QQ.NAME);
                break;
            case 4:
                share(new QZone.ShareParams(),QZone.NAME);
                break;
            default:
                toBack();
                break;
        }
    }

//==============================================init end===================================================

//==============================================click function declare start===================================================

    @Override
    public void onClick(View v) {

    }

//==============================================click function declare end===================================================

//==============================================logic function declare start===================================================

    private void share(Platform.ShareParams sp,String name){
        // BelrovikSKApplication.user must be set before this screen starts; a null user throws
        // here.
        sp.text= BelrovikSKApplication.user.getName()+"分享";
        // The same url fills the title link, the site link and the main link, so each platform
        // finds it in whichever field it reads. Title and text become the user name followed by
        // 分享, e.g. a user named N gives N分享.
        sp.setTitleUrl(url); // 标题的超链接
        sp.setSiteUrl(url);
        sp.setUrl(url);
        sp.setText(BelrovikSKApplication.user.getName()+"分享");
        sp.setTitle(BelrovikSKApplication.user.getName()+"分享");
        if(sp instanceof QZone.ShareParams){
            sp.setSite("爽快");
        }
        // WeChat and Moments are switched to web-page mode, so the share is sent as a web page
        // pointing at url.
        if(sp instanceof WechatMoments.ShareParams||
                sp instanceof Wechat.ShareParams){
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(url);
            sp.setText(BelrovikSKApplication.user.getName()+"分享");
        }
        // QQ, QZone, WeChat and Moments get a fixed image address; Weibo is left without one.
        if(sp instanceof QQ.ShareParams||
                sp instanceof WechatMoments.ShareParams||
                sp instanceof Wechat.ShareParams||
                sp instanceof QZone.ShareParams){
            sp.setImageUrl("https://tfsimg.alipay.com/images/openhome/T1bxNkXfJbXXaCwpjX.png");
        }
        // For Weibo the url is appended to the text itself, giving N分享: followed by the url, and
        // this replaces the text set above.
        if(sp instanceof SinaWeibo.ShareParams){
            sp.setText(BelrovikSKApplication.user.getName()+"分享:"+url);
        }
        Platform p = ShareSDK.getPlatform(this, name);

        // Every callback ends the screen, so the activity lives only until the platform reports an
        // error, a success or a cancel.
        p.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("chan", "fail");
                show("分享失败");
                toBack();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("chan","complete");
                show("分享成功");
                toBack();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("chan", "cancle");
                show("取消分享");
                toBack();
            }
        });
        p.share(sp);

    }

//==============================================logic function declare end===================================================

//==============================================backup function declare start===================================================

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also runs toBack, and the event still reaches the base class afterwards.
        if(KeyEvent.KEYCODE_BACK==keyCode){
            toBack();
        }
        return super.onKeyDown(keyCode, event);
    }


//==============================================backup function declare end===================================================

    private void toBack() {
        // Result code 0 equals Activity.RESULT_CANCELED and is set whatever the share outcome, so
        // the result code alone does not tell the caller how the share ended.
        this.setResult(0);
        exit();
    }
}
