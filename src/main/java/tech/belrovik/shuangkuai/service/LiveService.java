/*
 * Runs two update jobs when created: a background thread fetches the friend list and writes it to
 * the database, and a version check asks the server for the latest build unless a reply already
 * came in this process. When the server's version code is higher, the main-thread handler shows a
 * confirm dialog. Accepting starts DownloadTask, which saves the APK to a fixed path and keeps it
 * only if its package name and signatures match this app. A second dialog offers to install, and
 * install opens the package installer and ends the process.
 */
package tech.belrovik.shuangkuai.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tech.belrovik.shuangkuai.HomeActivity;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Contact;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.ProgressDialog;
import tech.belrovik.tools.SKApplication;
import tech.belrovik.tools.StaticInformation;

public class LiveService extends Service {
    /**
     * Static, so it lasts for the process. It is set as soon as any version reply arrives, even
     * one whose status is not 0. A network failure leaves it false, so the next onCreate checks
     * again.
     */
    private static boolean Got = false;
    /**
     * Created on the first bind and returned to every later bind.
     */
    private LiveBinder liveBinder;
    public Thread t1;
    public Thread t2;
    private boolean threadDisable;

    /**
     * The result object of the latest version reply. It is written on the network thread before
     * SHOW_DIALOG is sent, then read by the handler and by the update button.
     */
    private JSONObject json;
    private static final int SHOW_DIALOG = 1;

    /**
     * Built while the service object is constructed on the main thread, so its messages run where
     * dialogs can be shown.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean res = false;
            switch (msg.what){
                case SHOW_DIALOG:
                    // With no usable activity the prompt is skipped and the message returns false;
                    // nothing asks again.
                    Context context = SKApplication.getUseableActivity();
                    if (context != null){
                        DecimalFormat fnum = new DecimalFormat("##0.0");
                        // Only one shared dialog is kept, so an older one is closed before the new
                        // prompt replaces it.
                        if (BelrovikSKApplication.dialog != null){
                            BelrovikSKApplication.dialog.dismiss();
                            BelrovikSKApplication.dialog.cancel();
                            BelrovikSKApplication.dialog = null;
                        }
                        // The size is converted from bytes to MB with one decimal. For example,
                        // 3670016 / 1024 = 3584 as a long, and 3584 / 1024.0f = 3.5, shown as
                        // 3.5Mb. A null changelog makes the body start at the version line.
                        BelrovikSKApplication.dialog = new ConfirmDialog(context, json.getString("name") + " 更新", (json.getString("changelog") == null ? "" : json.getString("changelog") + "\n") + "更新版本号:" + json.getString("versionShort") + "\n安装包大小 约:" + fnum.format(json.getLong("size") / 1024 / 1024.0f) + "Mb");
                        BelrovikSKApplication.dialog.show();
                        BelrovikSKApplication.dialog.setButton("立即更新", "暂不更新");
                        BelrovikSKApplication.dialog.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {	// 立即更新
                                BelrovikSKApplication.dialog.dismiss();
                                // 开始下载
                                try {
                                    // The click runs on the main thread, which AsyncTask.execute
                                    // needs; the download itself runs in doInBackground.
                                    new DownloadTask().execute(json.getString("installUrl"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {		// 取消
                                BelrovikSKApplication.dialog.dismiss();
                            }
                        });
                        res = true;
                    }
                    break;
            }
            return res;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        if (liveBinder == null){
            liveBinder = new LiveBinder();
        }
        return liveBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        t1 = new Thread(new Runnable() {
            @Override
            public void run() {
            }
        });
        t2 = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    getFriend();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        t2.start();
        try{
            // Checks only when no version reply has been seen in this process; errors are logged
            // so creation continues.
            if (!Got) getNewVersion();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 版本更新
    // 检查版本
    private synchronized void getNewVersion() throws Exception {
        SKApiManager.detectVersion(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try{
                    Got = true;
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0){
                        LiveService.this.json = json.getJSONObject("result");
                        // 检查版本
                        int lver = Integer.parseInt(LiveService.this.json.getString("version"));
                        PackageManager manager = LiveService.this.getPackageManager();
                        PackageInfo info = manager.getPackageInfo(LiveService.this.getPackageName(), 0);
                        int ver = info.versionCode;
                        // lver is the server's version field parsed as an integer, and a
                        // non-numeric value throws and is logged. For example, server 12 against
                        // installed 11 shows the dialog, while 11 against 11 does nothing.
                        if (lver > ver){	// 弹出更新窗口
                            // Dialogs need the main thread, so this network callback only sends a
                            // message.
                            handler.sendEmptyMessage(SHOW_DIALOG);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    // 使用下载完成好的APK安装包安装
    private void install(){
        // Checks the file again at install time; a missing or non-matching file makes this click
        // do nothing.
        if (new File(StaticInformation.APK_PATH).exists() && hasOwnSignature(StaticInformation.APK_PATH)){
            //具体安装细节
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + StaticInformation.APK_PATH),	"application/vnd.android.package-archive");
            // The installer is started from the current activity. Then stopping the service,
            // calling SKApplication's close and finish, and killing this process end the running
            // app.
            SKApplication.getUseableActivity().startActivity(intent);
            //关闭当前程序并且自杀
            stopSelf();
            SKApplication.close(HomeActivity.class);
            SKApplication.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    // 安装包需与当前应用同包名、同签名
    private boolean hasOwnSignature(String path){
        // True only if the archive can be read, has this app's package name and at least one
        // signature, and its signature array equals this app's element by element in the same
        // order. An unreadable archive gives false, and a missing own package falls to the catch,
        // which also gives false.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo archive = manager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo own = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && own.signatures != null
                    && Arrays.equals(archive.signatures, own.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 下载APK
    private class DownloadTask extends AsyncTask<String, Void, Boolean> {
        // 用来获取上下文
        private Context context;
        // 进度对话框
        private ProgressDialog progressDialog;
        // 确认对话框
        private ConfirmDialog dialog;

        /**
         * Runs on the main thread before the download, and the context is kept for the later
         * dialogs. The first button only hides the progress dialog while the download goes on. The
         * second button also cancels the task, and a cancelled task's onPostExecute is not called.
         */
        @Override
        protected void onPreExecute() {
            context = SKApplication.getUseableActivity();
            progressDialog = new ProgressDialog(context, "下载", 0);
            progressDialog.show();
            progressDialog.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.dismiss();
                    cancel(true);
                }
            });
        }

        @Override
        protected Boolean doInBackground(String... params) {
            FileOutputStream fileout = null;
            HttpClient client1 = null;
            InputStream is = null;
            try {
                client1 = new DefaultHttpClient();
                HttpGet req = new HttpGet(params[0]);
                HttpResponse res = client1.execute(req);
                HttpEntity entity = res.getEntity();
                long length = entity.getContentLength();
                is = entity.getContent();

                if (is != null) {
                    // The cast binds before the division, so a length of 3145728 bytes gives a
                    // maximum of 3072 KB, while an unknown length of -1 gives 0.
                    progressDialog.setMax((int)length / 1024);
                    File file = new File(StaticInformation.APK_PATH);
                    fileout = new FileOutputStream(file);
                    byte[] bytes = new byte[10240];
                    int ch = -1;
                    int count = 0;
                    while ((ch = is.read(bytes)) != -1) {
                        fileout.write(bytes, 0, ch);
                        count += ch;
                        // count is in bytes and progress in KB: after three full 10240-byte reads,
                        // count is 30720 and progress is 30.
                        progressDialog.setProgress(count / 1024);
                    }
                }
                // When the entity gives no stream, fileout is still null, so this throws and the
                // catch returns false.
                fileout.flush();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // A return inside finally replaces any earlier result. A failed close of the
                // output file, including a null fileout, makes the task report false.
                if (client1 != null) client1.getConnectionManager().shutdown();
                try{
                    if (is != null) is.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    fileout.close();
                }catch (Exception e){
                    e.printStackTrace();
                    return false;
                }
            }
            // The download is checked against this app's signature; a file that fails is deleted
            // and the task reports failure.
            if (!hasOwnSignature(StaticInformation.APK_PATH)) {
                new File(StaticInformation.APK_PATH).delete();
                return false;
            }
            return true;
        }

        /**
         * On success the user can install now, or leave the file at APK_PATH to install by hand.
         * On failure a toast is shown.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (result != null && result){
                dialog = new ConfirmDialog(context, "安装", "是否立即安装最新版本?\n(手动安装请找到 " + StaticInformation.APK_PATH + " 文件进行安装)");
                dialog.show();
                dialog.setButton("立即安装", "手动安装");
                dialog.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        install();
                    }
                },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            }else{
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

    // 更新好友信息
    private void getFriend(){
        // On status 0 the result array is parsed into contacts and written to the database;
        // failures and bad replies are only logged.
        SKApiManager.queryFriend("", new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try{
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0){
                        List<Contact> list = JSON.parseArray(json.getString("result"), Contact.class);
                        // 写入DB
                        FunctionUtil.writeFriendToDB(LiveService.this, list);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Passes through to the base class, which returns false, so onRebind is not called on a
        // later bind.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        stop(t1);
        stop(t2);
        threadDisable = true;
        System.out.println("平息");
        super.onDestroy();
    }

    public synchronized void stop(Thread thread){
        if (thread != null){
            Thread moribund = thread;
            try{
                moribund.interrupt();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * getService returns this binder object itself.
     */
    public class LiveBinder extends Binder {
        public LiveBinder getService(){
            return this;
        }
    }

}
