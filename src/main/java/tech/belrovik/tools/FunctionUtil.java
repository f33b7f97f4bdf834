package tech.belrovik.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.BigImageActivity;
import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.extras.PersistentCookieStore;
import tech.belrovik.shuangkuai.api.model.Contact;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.shuangkuai.login.LoginActivity;
import tech.belrovik.shuangkuai.merchandise.ActivitiesActivity;
import tech.belrovik.shuangkuai.merchandise.CouponActivity;
import tech.belrovik.shuangkuai.merchandise.ProductActivity;
import tech.belrovik.shuangkuai.qrcode.QrcodeAcitvity;
import tech.belrovik.shuangkuai.receiver.NotificationReceiver;
import tech.belrovik.shuangkuai.service.ChatService;
import tech.belrovik.shuangkuai.service.LiveService;
import tech.belrovik.shuangkuai.share.ShareActivity;

/**
 * Shared helpers: preferences, navigation, dialogs, and the local chat tables.
 * <p>
 * Screens are opened with the caller's sA/sAR when it is a BaseActivity, else with
 * startActivity.
 */
public class FunctionUtil {

    /**
     * 配置文件名，所有设置项都存在这一个文件里
     */
    private static final String PREFERENCES = "sk_config";

    /**
     * 本地广播：有新的聊天消息
     */
    private static final String ACTION_NEW_MESSAGE = "new_message";

    /**
     * 分享平台，顺序即 ShareActivity 的 mode（0 微博，1 微信好友，2 朋友圈，3 QQ，4 QQ空间）
     */
    private static final String[] SHARE_PLATFORMS = {"新浪微博", "微信好友", "微信朋友圈", "QQ", "QQ空间"};

    private static DisplayImageOptions imageOptions;

    // ==================== 配置 ====================

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void edit(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    public static void edit(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    /**
     * 未设置时为 false
     */
    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    /**
     * 未设置时为 ""
     */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    // ==================== 跳转 ====================

    private static void start(Activity act, Intent intent, boolean forResult) {
        if (act instanceof BaseActivity) {
            if (forResult) {
                ((BaseActivity) act).sAR(intent, BaseActivity.START_ACTIVITY_FOR_RESULT);
            } else {
                ((BaseActivity) act).sA(intent);
            }
        } else if (forResult) {
            act.startActivityForResult(intent, BaseActivity.START_ACTIVITY_FOR_RESULT);
        } else {
            act.startActivity(intent);
        }
    }

    /**
     * Opens the login screen and closes every other screen, and stops the live service. A null act
     * falls back to the newest live activity; with none left nothing happens.
     */
    public static void toLogin(Activity act) {
        if (act == null) {
            act = SKApplication.getUseableActivity();
        }
        if (act == null) {
            return;
        }
        start(act, new Intent(act, LoginActivity.class), false);
        act.stopService(new Intent(act, LiveService.class));
        List<BaseActivity> activitys = SKApplication.getActivitys();
        for (int i = activitys.size() - 1; i >= 0; i--) {
            SKApplication.finish(i);
        }
        if (!(act instanceof BaseActivity)) {
            act.finish();
        }
    }

    /**
     * 商品详情，mode 为公开/私有等模式的 id（ProductActivity 读取）
     */
    public static void toProductInformation(Activity act, String id, int mode) {
        Intent intent = new Intent(act, ProductActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("mode", mode);
        start(act, intent, true);
    }

    /**
     * 活动详情，mode 为公开/私有模式的 id（ActivitiesActivity 读取）
     */
    public static void toActivityInformation(Activity act, String id, int mode) {
        Intent intent = new Intent(act, ActivitiesActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("mode", mode);
        start(act, intent, true);
    }

    /**
     * 优惠券详情，mode 为公开/私有模式的 id（CouponActivity 读取）
     */
    public static void toCouponInformation(Activity act, String id, int mode) {
        Intent intent = new Intent(act, CouponActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("mode", mode);
        start(act, intent, true);
    }

    /**
     * Asks for the platform, then opens ShareActivity with the url and the chosen "mode". The title
     * heads the picker; ShareActivity builds the shared text itself, so image is not passed on.
     */
    public static void toShare(final Activity act, final String url, String image, String title) {
        new android.app.AlertDialog.Builder(act)
                .setTitle(TextUtils.isEmpty(title) ? "分享到" : "分享：" + title)
                .setItems(SHARE_PLATFORMS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(act, ShareActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("mode", which);
                        start(act, intent, true);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 扫一扫
     */
    public static void toQrcode(Activity act) {
        start(act, new Intent(act, QrcodeAcitvity.class), true);
    }

    /**
     * 搜索，index 为搜索分类的序号（SearchActivity 的 "index"）
     */
    public static void toSearch(Activity act, int index) {
        Intent intent = new Intent(act, SearchActivity.class);
        intent.putExtra("index", index);
        start(act, intent, false);
    }

    /**
     * 查看大图，从第 index 张开始
     */
    public static void showBigImage(Activity act, ArrayList<String> list, int index) {
        Intent intent = new Intent(act, BigImageActivity.class);
        intent.putStringArrayListExtra("list", list);
        intent.putExtra("index", index);
        start(act, intent, false);
    }

    /**
     * Signs out on the server, then, whatever the answer, forgets the session locally (no automatic
     * sign-in, chat client closed, cookies dropped, chat service stopped) and opens the login
     * screen.
     */
    public static void logout(final Activity act) {
        SKApiManager.signOut(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                done();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
                done();
            }

            private void done() {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        edit(act, "isLogin", false);
                        AVImClientManager.getInstance().close();
                        PersistentCookieStore.getInstance(act).removeAll();
                        act.stopService(new Intent(act, ChatService.class));
                        toLogin(act);
                    }
                });
            }
        });
    }

    // ==================== 对话框 ====================

    /**
     * Shows a loading dialog; the back key calls listener (or just closes it when listener is null).
     */
    public static LoadingDialog showLoadingDialog(Activity act, LoadingDialog.UndoListener listener) {
        LoadingDialog dialog = new LoadingDialog(act);
        dialog.setUndoListener(listener);
        if (!act.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 数据已取到（getData 为 true）时关闭加载框，否则保持显示
     */
    public static void dismissLoadingDialog(LoadingDialog dialog, boolean getData) {
        if (dialog != null && getData && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for the feedback text and sends it. Empty text is refused; the dialog closes once the
     * server has taken the text.
     */
    public static void sendFeedBack(final Activity act) {
        final EditDialog dialog = new EditDialog(act, "意见反馈", "请输入您的意见或建议");
        dialog.setOnYesClickListener(new EditDialog.OnYesClickListener() {
            @Override
            public void onClick(EditText edit) {
                String text = edit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    toast(act, "请输入反馈内容。");
                    return;
                }
                SKApiManager.sendFreeBack(text, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        toast(act, "反馈发送失败，请检查网络。");
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            JSONObject json = JSON.parseObject(response.body().string());
                            if (json.getShort("status") == 0) {
                                toast(act, "反馈已发送，感谢您的支持！");
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                toast(act, "反馈发送失败。");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(act, "反馈发送失败。");
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    private static void toast(final Activity act, final String text) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ==================== 图片 ====================

    /**
     * Loads url into view, cached in memory and on disk. Until it arrives the view keeps what it
     * shows; an empty url or a failed load shows the default image.
     */
    public static void setImage(ImageView view, String url) {
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageForEmptyUri(R.drawable.image_default)
                    .showImageOnFail(R.drawable.image_default)
                    .build();
        }
        ImageLoader.getInstance().displayImage(url, view, imageOptions);
    }

    /**
     * Opens the system cropper on uri and writes the result back over the same file. aspect is the
     * width-to-height ratio of the crop box (1 for a square) and the output is outputX x outputY
     * px; the result comes back to act's onActivityResult with requestCode.
     */
    public static void cropImageUri(Activity act, Uri uri, int outputX, int outputY, int aspect, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspect);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        try {
            if (act instanceof BaseActivity) {
                ((BaseActivity) act).sAR(intent, requestCode);
            } else {
                act.startActivityForResult(intent, requestCode);
            }
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
            toast(act, "没有可以裁剪图片的应用。");
        }
    }

    /**
     * Whether the screen has an on-screen navigation bar: the full display is larger than the part
     * the app may use.
     */
    public static boolean hasNavBar(Activity act) {
        Display display = act.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    // ==================== 系统 ====================

    /**
     * 本应用不在前台（没有可见的界面）时为 true
     */
    public static boolean isBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * 发送 "new_message" 广播，通知消息列表刷新
     */
    public static void broadcast(Context context) {
        Intent intent = new Intent(ACTION_NEW_MESSAGE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Sets the reminder alarm again for every schedule of the signed-in user that is not done and
     * whose remind time (seconds in the schedule table) is still ahead, e.g. after the alarms were
     * lost with the process.
     */
    public static void setAlarm(Context context) {
        String sql = "select ID, remind_time from schedule where status<=0 and remind_time>?";
        String[] args;
        if (BelrovikSKApplication.user != null && BelrovikSKApplication.user.getUserid() != null) {
            sql += " and user_id=?";
            args = new String[]{String.valueOf(System.currentTimeMillis() / 1000), BelrovikSKApplication.user.getUserid()};
        } else {
            args = new String[]{String.valueOf(System.currentTimeMillis() / 1000)};
        }
        SQLiteDatabase db = DBUtil.getInstance(context).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                Intent intent = new Intent(context, NotificationReceiver.class);
                intent.putExtra("id", c.getString(0));
                intent.putExtra("class", "LogInformationActivity");
                NotificationUtils.setAlarm(context, c.getLong(1) * 1000L, intent);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Empties the settings except "phone" and "password", the image cache (memory and disk) and the
     * files in the external cache folder.
     */
    public static void clearCache(Context context) {
        SharedPreferences sp = preferences(context);
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            if (!"phone".equals(entry.getKey()) && !"password".equals(entry.getKey())) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        }
        File dir = context.getExternalCacheDir();
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteFile(file);
                }
            }
        }
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Asks the server to text a verification code to BelrovikSKApplication.phone. When that fails
     * a toast says so and handler gets message -6, which ends the resend countdown at once.
     */
    public static void getSmsRequestVerify(final Handler handler) {
        SKApiManager.smsRequestVerify(BelrovikSKApplication.phone, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    if (json.getShort("status") != 0) {
                        fail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fail();
                }
            }

            private void fail() {
                handler.sendEmptyMessage(-6);
                BaseActivity act = SKApplication.getUseableActivity();
                if (act != null) {
                    act.showToastOnMain("验证码发送失败，请稍后重试。");
                }
            }
        });
    }

    // ==================== 数据 ====================

    /**
     * 省级行政区代码（身份证前两位）
     */
    private static final String[] ID_AREA_CODES = {"11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51",
            "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91"};
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * Checks a Chinese resident ID number: 15 digits, or 17 digits and a check digit (0-9 or X);
     * a known province code; a real birth date (yyMMdd in 19xx for 15 digits, yyyyMMdd for 18) that
     * is not in the future; and, for 18 digits, the check digit of GB 11643 (weights 7 9 10 5 8 4
     * 2 1 6 3 7 9 10 5 8 4 2, sum mod 11 indexing "10X98765432"). Returns "" when valid, else the
     * reason to show, e.g. "身份证无效，校验码错误。".
     */
    public static String IDCardValidate(String idCard) throws ParseException {
        String id = idCard == null ? "" : idCard.trim().toUpperCase(Locale.US);
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码长度应该为15位或18位。";
        }
        String body = id.length() == 18 ? id.substring(0, 17) : id.substring(0, 6) + "19" + id.substring(6);
        if (!body.matches("\\d+") || (id.length() == 18 && !id.substring(17).matches("[0-9X]"))) {
            return "身份证号码15位应全为数字，18位除最后一位外都应为数字。";
        }
        String area = body.substring(0, 2);
        boolean areaOk = false;
        for (String code : ID_AREA_CODES) {
            if (code.equals(area)) {
                areaOk = true;
                break;
            }
        }
        if (!areaOk) {
            return "身份证地区编码错误。";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        Date birth;
        try {
            birth = format.parse(body.substring(6, 14));
        } catch (ParseException e) {
            return "身份证生日无效。";
        }
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.YEAR, -150);
        if (birth.after(new Date()) || birth.before(earliest.getTime())) {
            return "身份证生日不在有效范围。";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (body.charAt(i) - '0') * ID_WEIGHTS[i];
            }
            if (ID_CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
                return "身份证无效，校验码错误。";
            }
        }
        return "";
    }

    /**
     * Stores or updates the buddies in Chat_User (user_id, name, portrait, rtc_key, phone), where
     * the chat screens look up names and portraits by rtc_key. Buddies without an id are skipped.
     */
    public static void writeFriendToDB(Context context, List<Contact> list) {
        if (list == null) {
            return;
        }
        SQLiteDatabase db = DBUtil.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for (Contact contact : list) {
                if (contact.getId() == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("user_id", contact.getId());
                values.put("name", contact.getName());
                values.put("portrait", contact.getPortrait());
                values.put("rtc_key", contact.getRtcKey());
                values.put("phone", contact.getPhone());
                db.insertWithOnConflict("Chat_User", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores a chat message in Chat, where the message lists and the message search read it:
     * content is the message's JSON ({"_lctext":..., "_lctype":...}), rebuilt from the text when a
     * text message carries none; type is its _lctype; create_at is in seconds; receiver_Id lists
     * the other members, comma-separated. A message id already stored is replaced.
     */
    public static void writeMessage(AVIMTypedMessage message, AVIMConversation conversation) {
        try {
            JSONObject content = null;
            try {
                content = JSON.parseObject(message.getContent());
            } catch (Exception e) {
                // not JSON: rebuilt below
            }
            if (content == null || (message instanceof AVIMTextMessage && !content.containsKey("_lctext"))) {
                content = new JSONObject();
                if (message instanceof AVIMTextMessage) {
                    content.put("_lctext", ((AVIMTextMessage) message).getText());
                    content.put("_lctype", -1);
                } else {
                    content.put("_lctext", message.getContent() == null ? "" : message.getContent());
                    content.put("_lctype", 0);
                }
            }
            StringBuilder receivers = new StringBuilder();
            List<String> members = conversation.getMembers();
            if (members != null) {
                for (String member : members) {
                    if (member != null && !member.equals(message.getFrom())) {
                        if (receivers.length() > 0) {
                            receivers.append(",");
                        }
                        receivers.append(member);
                    }
                }
            }
            ContentValues values = new ContentValues();
            values.put("message_Id", message.getMessageId());
            values.put("sent_Id", message.getFrom());
            values.put("receiver_Id", receivers.toString());
            values.put("content", content.toJSONString());
            values.put("conversation_Id", conversation.getConversationId());
            values.put("type", content.getIntValue("_lctype"));
            values.put("create_at", message.getTimestamp() / 1000);
            // The helper exists once the first activity has opened it; the context is only used
            // the first time.
            SQLiteDatabase db = DBUtil.getInstance(SKApplication.getUseableActivity()).getWritableDatabase();
            db.delete("Chat", "message_Id=?", new String[]{message.getMessageId()});
            db.insert("Chat", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
