/*
 * Builds the settings screen and handles its actions: a push on/off switch, clearing the cache,
 * opening sub-pages, checking for updates, sending feedback and logging out. onCreate inflates the
 * layout, then init sizes the views by scale, wires click handlers, shows the cache size and
 * starts a version check. The check's response stores versionJson, verName and hasNewVersion, then
 * posts message -17 to handler, which updates the version labels. Tapping the version row while an
 * update exists posts -5, which shows an update dialog. That dialog starts DownloadTask, which
 * saves the APK to StaticInformation.APK_PATH and then offers install().
 */
package tech.belrovik.shuangkuai.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.service.ChatService;
import tech.belrovik.tools.CacheManager;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.ProgressDialog;
import tech.belrovik.tools.SKApplication;
import tech.belrovik.tools.StaticInformation;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.SwitchView;

/**
 * A single onClick serves the header's back button, every settings row and the log-out button,
 * dispatching on the clicked view's id.
 */
public class SettingActivity extends BaseActivity {

    @Bind(R.id.clear_cache)
    TextView clear_cache;
    @Bind(R.id.cache_size)
    TextView cache_size;
    @Bind(R.id.modify_login_password_text)
    TextView modify_login_password_text;
    @Bind(R.id.clear_cache_to_icon)
    ImageView clear_cache_to_icon;
    @Bind(R.id.modify_login_password_to_icon)
    ImageView modify_login_password_to_icon;
    @Bind(R.id.about_us)
    TextView about_us;
    @Bind(R.id.about_us_to_icon)
    ImageView about_us_to_icon;
    @Bind(R.id.version_text)
    TextView version_text;
    @Bind(R.id.version)
    TextView version;
    @Bind(R.id.version_to_icon)
    ImageView version_to_icon;
    @Bind(R.id.log_out)
    Button log_out;
    @Bind(R.id.feedback_text)
    TextView feedback_text;
    @Bind(R.id.feedback_to_icon)
    ImageView feedback_to_icon;
    @Bind(R.id.push)
    TextView push;
    @Bind(R.id.push_SliderBtn)
    SwitchView push_SliderBtn;

    /**
     * Set only by the version check response; until that response arrives it stays false, so
     * tapping the version row does nothing.
     */
    private boolean hasNewVersion;

    /**
     * The "result" object from the version check; it supplies the name, changelog, versionShort,
     * size and installUrl fields read by the -5 dialog.
     */
    private JSONObject versionJson;

    /**
     * The installed app's versionName, appended to the version label when message -17 is handled.
     */
    private String verName;

    /**
     * Runs on the thread that created the activity, which lets the version callback hand its
     * results over by message code instead of touching views itself.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -5:
                    // Shows the dialog on whatever activity SKApplication reports as usable; if
                    // there is none, the message is reported as unhandled and nothing is shown.
                    Context context = SKApplication.getUseableActivity();
                    if (context != null) {
                        // size is in bytes; the long division by 1024 truncates before the float
                        // division. For 5,500,000 bytes: 5,500,000/1024 = 5371, 5371/1024F ≈
                        // 5.245, formatted as "5.2". A null changelog becomes an empty string
                        // rather than the text "null".
                        DecimalFormat fnum = new DecimalFormat("##0.0");
                        dialog = new ConfirmDialog(context,
                                versionJson.getString("name") + " 更新",
                                (versionJson.getString("changelog") == null ? "" : versionJson.getString("changelog")) + "\n更新版本号:" + versionJson.getString("versionShort")
                                        + "\n安装包大小 约:" + fnum.format(versionJson.getLong("size") / 1024 / 1024F) + "Mb");
                        dialog.show();
                        dialog.setButton("立即更新", "暂不更新");
                        dialog.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                try {
                                    // Any failure to read installUrl or to start the task is
                                    // printed and swallowed, so the dialog simply closes.
                                    new DownloadTask().execute(versionJson.getString("installUrl"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        return false;
                    }
                    break;
                case -17:
                    // Both labels are written only after verName and hasNewVersion have been set
                    // by the response handler.
                    version_text.setText(getString(R.string.version_text) + verName);
                    if (hasNewVersion) {
                        version.setText(R.string.version_text_hint_1);
                    } else {
                        version.setText(R.string.version_text_hint_0);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    });
    /**
     * Shared by both dialog click listeners so each can dismiss the dialog it belongs to; a later
     * -5 message replaces it.
     */
    private ConfirmDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init and its helpers look up views and use
        // the bound fields.
        setContentView(R.layout.activity_setting);
        init();
    }

    private void init() {
        frameworkInit();
        // The switch starts from the stored "IsPush" preference, which the switch listener keeps
        // in step.
        push_SliderBtn.setOpened(FunctionUtil.getBoolean(this, "IsPush"));
        getCache();
        // A failing version check is only logged, so the screen still opens with the version
        // labels left unchanged.
        try {
            getNewVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getCache() {
        try {
            // Exceptions are ignored, so on failure the label keeps whatever text it had before.
            cache_size.setText(CacheManager.getCacheSize(getExternalCacheDir()));
        } catch (Exception e) {

        }
    }

    private void frameworkInit() {
        addHeader();
        setPushLayout();
        setOtherLayout();
    }

    private void setOtherLayout() {
        // Every size below is scale times a design value; for example, with scale 1.5 a 20 padding
        // becomes 30 pixels.
        V(R.id.layout1).setPadding((int) (scale * 20), 0, 0, 0);
        TextView[] tvs = new TextView[]{clear_cache, cache_size, modify_login_password_text, about_us, version_text, version, feedback_text};
        for (TextView tv : tvs) {
            TextUtil.setTextSize(tv, scale * 30);
            tv.setPadding((int) (scale * 20), (int) (scale * 30), (int) (scale * 20), (int) (scale * 30));
        }
        TextView tips = (TextView) V(R.id.push_tips);
        tips.setPadding((int) (scale * 15), (int) (scale * 15), (int) (scale * 15), (int) (scale * 15));
        TextUtil.setTextSize(tips, scale * 24);
        ImageView[] icons = new ImageView[]{clear_cache_to_icon, modify_login_password_to_icon, about_us_to_icon, version_to_icon, feedback_to_icon};
        for (ImageView icon : icons) {
            // rlp is a shared field that is reused for each icon; each params object is changed
            // and then set back on its own icon.
            rlp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            rlp.width = (int) (scale * 30);
            rlp.height = (int) (scale * 30);
            rlp.rightMargin = (int) (scale * 20);
            icon.setLayoutParams(rlp);
            ((View) icon.getParent()).setOnClickListener(this);
        }

        llp = (LinearLayout.LayoutParams) log_out.getLayoutParams();
        llp.height = (int) (scale * 80);
        llp.width = (int) (scale * 540);
        llp.topMargin = (int) (scale * 50);
        llp.bottomMargin = (int) (scale * 30);
        log_out.setLayoutParams(llp);
        TextUtil.setTextSize(log_out, scale * 30);
        log_out.setOnClickListener(this);
        // This row is wired on its own because it has no arrow icon in the list above.
        V(R.id.account_security_layout).setOnClickListener(this);
    }

    private void setPushLayout() {
        TextUtil.setTextSize(push, scale * 30);
        push.setPadding((int) (scale * 20), (int) (scale * 30), 0, (int) (scale * 30));
        rlp = (RelativeLayout.LayoutParams) push_SliderBtn.getLayoutParams();
        rlp.width = (int) (scale * 90);
        rlp.height = (int) (scale * 40);
        rlp.rightMargin = (int) (scale * 20);
        push_SliderBtn.setLayoutParams(rlp);
        // Each toggle keeps three things in step: the stored "IsPush" flag, the ChatService
        // (started or stopped) and the Getui PushManager push state.
        push_SliderBtn.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                push_SliderBtn.setOpened(true);
                FunctionUtil.edit(SettingActivity.this, "IsPush", true);
                startService(new Intent(getApplicationContext(), ChatService.class));
                PushManager.getInstance().turnOnPush(getApplicationContext());
            }

            @Override
            public void toggleToOff(View view) {
                push_SliderBtn.setOpened(false);
                FunctionUtil.edit(SettingActivity.this, "IsPush", false);
                stopService(new Intent(getApplicationContext(), ChatService.class));
                PushManager.getInstance().turnOffPush(getApplicationContext());
            }
        });
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xFFFFFFFF);
        title.setText(R.string.title_activity_setting);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        // The back button is routed to onClick, where it sets result 0 and leaves, the same as the
        // hardware back key.
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cases that open a screen only set intent; the shared block at the end launches it, so
        // cases that leave it null open nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                this.setResult(0);
                exit();
                break;
            case R.id.modify_login_password_layout:
                intent = new Intent(this, PasswordModifyActivity.class);
                break;
            case R.id.account_security_layout:
                intent = new Intent(this, AccountSecurityActivity.class);
                break;
            case R.id.clear_cache_layout:
                // The phone and password are read before clearCache and written back afterwards,
                // so clearing the cache does not also remove the saved login.
                String phone = FunctionUtil.getString(this, "phone");
                String password = FunctionUtil.getString(this, "password");
                //clear cache
                FunctionUtil.clearCache(this);
                //restore login credentials
                FunctionUtil.edit(this, "phone", phone);
                FunctionUtil.edit(this, "password", password);
                // Recomputes the label after clearing so it shows the new size.
                getCache();
                break;
            case R.id.about_us_layout:
                intent = new Intent(this, AboutUsActivity.class);
                break;
            case R.id.version_layout:
                // An update dialog appears only when the last check found a newer version;
                // otherwise the method returns at once.
                if (hasNewVersion) {
                    handler.sendEmptyMessage(-5);
                }else{
                    return;
                }
                break;
            case R.id.feedback_layout:
                FunctionUtil.sendFeedBack(this);
                break;
            case R.id.log_out:
                FunctionUtil.logout(this);
                break;
        }
        if (intent != null) {
            sAR(intent, 0);
        }
    }

    /**
     * The response handler stores the version data and posts -17 only when status is 0; a failed
     * request, a failed parse or another status is just printed and leaves the labels as they
     * were.
     */
    private void getNewVersion() throws Exception {
        SKApiManager.detectVersion(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    // The package manager is reached through the usable activity reported by
                    // SKApplication, not through this activity.
                    Context context = SKApplication.getUseableActivity();
                    if (json.getShort("status") == 0) {
                        versionJson = json.getJSONObject("result");
                        // The remote "version" is parsed as an integer and compared with the
                        // installed versionCode; for example, remote "12" against installed 11
                        // gives hasNewVersion true. A value that is not numeric throws and lands
                        // in the generic catch below.
                        int lver = Integer.parseInt(versionJson.getString("version"));
                        PackageManager manager = context.getPackageManager();
                        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                        int ver = info.versionCode;
                        verName = info.versionName;
                        hasNewVersion = lver > ver;
                        handler.sendEmptyMessage(-17);
                    }
                } catch (IOException e) {
                    // IOException is rethrown so it reaches the OkHttp callback caller instead of
                    // being swallowed like other errors.
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing if the downloaded file is missing; otherwise it opens the APK with the
     * package-archive MIME type and then kills this process.
     */
    private void install() {
        if (new File(StaticInformation.APK_PATH).exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + StaticInformation.APK_PATH), "application/vnd.android.package-archive");
            SKApplication.getUseableActivity().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Takes the download URL as params[0] and yields true only if the file was written and closed
     * without an exception.
     */
    private class DownloadTask extends AsyncTask<String, Void, Boolean> {
        private Context context;
        private ProgressDialog progressDialog;
        private ConfirmDialog dialog;

        @Override
        protected void onPreExecute() {
            context = SKApplication.getUseableActivity();
            progressDialog = new ProgressDialog(context, "下载", 0);
            progressDialog.show();
            // Both buttons close the progress dialog; only the second also cancels the task, and
            // cancel(true) may interrupt the running download.
            progressDialog.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.dismiss();
                    DownloadTask.this.cancel(true);
                }
            });
        }

        @Override
        protected Boolean doInBackground(String... params) {
            FileOutputStream fos = null;
            HttpClient client = null;
            InputStream is = null;
            try {
                client = new DefaultHttpClient();
                HttpGet get = new HttpGet(params[0]);
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                // The cast binds before the division, so the maximum is in KB; for 3,145,728 bytes
                // it is 3072. An unknown length of -1 gives -1/1024 = 0.
                long length = entity.getContentLength();
                is = entity.getContent();
                if (is != null) {
                    progressDialog.setMax((int) length / 1024);
                    File file = new File(StaticInformation.APK_PATH);
                    fos = new FileOutputStream(file);
                    // The buffer holds 10 KB per read; progress is the running byte total in KB,
                    // so after 20,480 bytes it reads 20.
                    byte[] buf = new byte[10240];
                    int ch = -1;
                    int count = 0;
                    while ((ch = is.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                        count += ch;
                        progressDialog.setProgress(count / 1024);
                    }
                }
                fos.flush();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // Offers to install now or to leave the file at APK_PATH for manual install; a false
            // or null result shows a download-failed toast instead.
            if (result != null && result) {
                dialog = new ConfirmDialog(context, "安装", "是否立即安装最新版本?\n(手动安装请找到 " + StaticInformation.APK_PATH + " 文件进行安装)");
                dialog.show();
                dialog.setButton("立即安装", "手动安装");
                dialog.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        install();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets result 0 and leaves through exit(), then still passes the event on to
        // super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.setResult(0);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
