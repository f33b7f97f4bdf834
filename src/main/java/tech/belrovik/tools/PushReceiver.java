/*
 * Handles push broadcasts that carry an int action in the extras. Action 10001 brings a payload:
 * "WR" starts a background sign-in with the stored phone and password, and "401" shows a dialog
 * saying the account is signed in on another device, then opens the login screen. Action 10002
 * brings a client id, which is sent to the server with SKApiManager.bindClientID. Sign-ins that
 * fail on the network or while parsing are retried every 500 ms through the handler.
 */
package tech.belrovik.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.User;
import tech.belrovik.shuangkuai.debug.DebugActivity;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Message -0xf runs login() on this handler's looper; reLogin reposts the same message, so
     * every sign-in attempt goes through this queue.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -0xf:
                    try {
                        login();
                    } catch (Exception e) {
                        e.printStackTrace();
                        reLogin();
                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    });
    public static StringBuilder payloadData = new StringBuilder();
    /**
     * Saved on each onReceive so login() can read the stored credentials later.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        System.out.println("GetuiSdkDemo==onReceive() action="
                + bundle.getInt("action"));

        StringBuilder sb = new StringBuilder();
        Intent debug = new Intent(context, DebugActivity.class);
        sb.append("GetuiSdkDemo==onReceive() action=" + bundle.getInt("action")
                + "\n");
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Decodes the payload bytes with the platform default charset.
                    String data = new String(payload);
                    if ("WR".equals(data)) {
                        handler.sendEmptyMessage(-0xf);
                    } else if ("401".equals(data)) {
                        try {
                            // The try block catches and logs any failure while building or showing
                            // the dialog, so onReceive still completes.
                            final AlertDialog dialog = new AlertDialog(
                                    SKApplication.getUseableActivity(), "重新登陆",
                                    "该账号已在其它设备中登录,\n请重新登陆。", "知道了");
                            dialog.show();
                            dialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The dialog is dismissed before the login screen opens.
                                    dialog.dismiss();
                                    FunctionUtil.toLogin(SKApplication.getUseableActivity());
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("GetuiSdkDemo", "Got Payload:" + data);
                    System.out.println("taskid:" + taskid + ",messageid:"
                            + messageid + ",Got Payload:" + data);
                    sb.append("taskid:" + taskid + ",messageid:" + messageid
                            + ",\nGot Payload:" + data + "\n");
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                sb.append("clientid:" + cid);
                // The server response is only printed; a failure is logged and not retried.
                SKApiManager.bindClientID(cid, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        System.out.println(response.body().string());
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Removing a pending message first keeps at most one retry queued; the next attempt runs 500
     * ms later.
     */
    private void reLogin() {
        handler.removeMessages(-0xf);
        handler.sendEmptyMessageDelayed(-0xf, 500);

    }

    /**
     * Credentials come from FunctionUtil.getString under the keys phone and password. The OkHttp
     * callbacks run off the main thread, and reLogin posts the next attempt back to the handler.
     */
    private void login() throws Exception {
        SKApiManager.signIn(FunctionUtil.getString(context, "phone"),
                FunctionUtil.getString(context, "password"), new Callback() {

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            JSONObject json = JSON.parseObject(response
                                    .body().string());
                            System.out.println(json.toJSONString());
                            // Status 0 stores the parsed user in BelrovikSKApplication.user; any
                            // other status is only logged, which ends the retry cycle.
                            if (json.getShort("status") == 0) {
                                BelrovikSKApplication.user = JSON.parseObject(json.getString("user"),
                                        User.class);
                            } else {
                                Log.d("GetuiSdkDemo", "signIn rejected, status=" + json.getString("status"));
                            }
                        } catch (Exception e) {
                            // Any exception while reading or parsing the body, such as a body that
                            // is not JSON, schedules another attempt.
                            reLogin();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        e.printStackTrace();
                        reLogin();

                    }
                });
    }
}
