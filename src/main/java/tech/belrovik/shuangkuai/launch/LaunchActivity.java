/*
 * Decides where the app goes after the splash screen. init shows a splash image from assets and
 * posts a delayed -6 message, and the skip button can cancel that message to run next at once.
 * next compares the stored app version with the installed one. On a version change, or while the
 * first-run flag is unset, it opens NewVersionActivity; otherwise it signs in with the saved phone
 * and password when logged in and online, or sends LOGIN. Sign-in results arrive on an OkHttp
 * callback and end in either toHome or the handler's LOGIN message.
 */
package tech.belrovik.shuangkuai.launch;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import tech.belrovik.shuangkuai.HomeActivity;
import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.User;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;

public class LaunchActivity extends BaseActivity {
    @Bind(R.id.image)
    ImageView image;
    @Bind(R.id.skip)
    Button skip;
    private static final int LOGIN = -100;

    // -6: continue after the splash delay if online, otherwise go to the login screen
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -6:
                    if (SKApiManager.isNetworkConnected(LaunchActivity.this)) next();
                    else handler.sendEmptyMessage(LOGIN);
                    break;
                case LOGIN:
                    FunctionUtil.toLogin(LaunchActivity.this);
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * savedVersion is read before "Launch_Version" is overwritten with the installed versionName,
     * so the check compares against the previous launch; a saved "1.2" against an installed "1.3"
     * fails it and opens NewVersionActivity.
     */
    private void next() {
        String version = null;
        String savedVersion = FunctionUtil.getString(this, "Launch_Version");
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
            FunctionUtil.edit(this, "Launch_Version", version);
            System.out.println(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            login();
        }
        // "IsFirst" is written by NewVersionActivity when it leaves; auto sign-in further needs
        // the saved "isLogin" flag and a live network.
        if (FunctionUtil.getBoolean(this, "IsFirst") && version != null && version.equals(savedVersion)) {
            if (FunctionUtil.getBoolean(this, "isLogin") && SKApiManager.isNetworkConnected(this))
                login();
            else handler.sendEmptyMessage(LOGIN);
        } else {
            sA(new Intent(this, NewVersionActivity.class));
            exit();
            finish();
        }
    }

    private void init() {
        DBUtil.getInstance(this);
        // Text size and padding follow the base class's scale, e.g. a scale of 1.5 gives text size
        // 45 and padding 30.
        TextUtil.setTextSize(skip, scale * 30);
        skip.setPadding((int) (scale * 20), (int) (scale * 20), (int) (scale * 20), (int) (scale * 20));
        skip.setOnClickListener(this);
        try {
            // The splash asset name comes from a string resource, with a separate image for
            // devices that have a navigation bar.
            if (FunctionUtil.hasNavBar(this))
                image.setImageBitmap(BitmapFactory.decodeStream(this.getAssets().open(getResources().getString(R.string.launch_image_nav_bar))));
            else
                image.setImageBitmap(BitmapFactory.decodeStream(this.getAssets().open(getResources().getString(R.string.launch_image))));
            // Removing pending -6 messages first keeps only one timer; a failed image load moves
            // on after 1 ms instead of 500.
            handler.removeMessages(-6);
            handler.sendEmptyMessageDelayed(-6, 500);
        } catch (IOException e) {
            e.printStackTrace();
            handler.removeMessages(-6);
            handler.sendEmptyMessageDelayed(-6, 1);
        }
    }

    private void login() {
        // A status of 0 stores the parsed "user" object in BelrovikSKApplication.user and goes
        // home; any other status, a parse error or a network failure sends LOGIN.
        SKApiManager.signIn(FunctionUtil.getString(this, "phone"), FunctionUtil.getString(this, "password"), new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0) {
                        BelrovikSKApplication.user = JSON.parseObject(json.getString("user"), User.class);
                        toHome();
                    } else
                        handler.sendEmptyMessage(LOGIN);
                } catch (Exception e) {
                    handler.sendEmptyMessage(LOGIN);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(LOGIN);
            }
        });
    }

    private void toHome() {
        sA(new Intent(this, HomeActivity.class));
        exit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip:
                // Cancelling the timer stops next from running twice, and this path skips the
                // network check done in the -6 case.
                handler.removeMessages(-6);
                next();
                break;
        }
    }
}
