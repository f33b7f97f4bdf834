/*
 * Lets the user compose a post from text, an optional location and up to nine images, then uploads
 * it and returns a tweet bundle to the caller. The grid's list keeps the "add" placeholder as its
 * last entry, so indices below size minus one are image paths. Images arrive through GalleryFinal
 * camera or gallery callbacks, and the location arrives through onActivityResult. Publishing runs
 * an AsyncTask whose network callback either sets RESULT_OK and exits or calls fail. Handler
 * message -6 closes the progress dialog and re-enables the publish button on both paths.
 */
package tech.belrovik.shuangkuai.circle;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.BottomListViewDialogAdapter;
import tech.belrovik.shuangkuai.adapter.CirclePublishImageAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.communicate.LocationSearchActivity;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FileUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.StaticInformation;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.NoScroolGridView;

public class CirclePublishActivity extends BaseActivity {
    /**
     * dialog is rebuilt on each add-image tap, while progressDialog and bottomDialog are created
     * once and reused across later shows.
     */
    private AlertDialog dialog, progressDialog, bottomDialog;
    private Button right;
    private BaseAdapter adapter;
    @Bind(R.id.edit)
    EditText edit;
    @Bind(R.id.location_text)
    TextView location;
    @Bind(R.id.gridView)
    NoScroolGridView gridView;
    private BottomListViewDialogAdapter bottomAdapter;
    private ListView bottomListView;
    private Window window;
    private final static int MODE_FROM_ALBUM = 1;
    private final static int MODE_TAKE_PHOTO = 0;
    private final static int REQUEST_CODE_GALLERY = 14;
    private final static int REQUEST_CODE_CAMERA = 15;
    /**
     * Grid position of the image last tapped or long-pressed. The delete and preview actions read
     * it later, so it must be set before either dialog is shown.
     */
    private int selection;
    /**
     * Shared layout padding in pixels, scaled from a 20-unit design value: with scale 1.5 it is 30
     * pixels. It is evaluated once when the activity object is constructed, not in onCreate.
     */
    private int padding = (int) (20 * scale);
    /**
     * Cleared before each add-image choice. onActivityResult uses it as the image path only when
     * it is non-null; otherwise it reads the path from the returned Uri.
     */
    private String imagePath;
    /**
     * Backs the image grid: image paths come first, then the "add" placeholder added in
     * setGridView as the last element.
     */
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * Cached on the first resume so the memory-class log runs only once.
     */
    private ActivityManager mActivityManager;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_publish);
        init();
    }

    private void init() {
        frameworkInit();
    }

    /**
     * Each step scales padding, view sizes and text by the inherited scale factor.
     */
    private void frameworkInit() {
        addHeader();
        setEditLayout();
        setGridView();
        setLocationLayout();
    }

    private void setLocationLayout() {
        // The layout is also registered as a click target, and onClick opens location search with
        // request code 0 for it.
        v(R.id.location_layout).setPadding(padding, padding, 0, padding);
        v(R.id.location_layout).setOnClickListener(this);
        // rlp is an inherited field reused for each view's layout params and is reassigned before
        // every use here.
        rlp = (RelativeLayout.LayoutParams) v(R.id.icon).getLayoutParams();
        rlp.width = (int) (45 * scale);
        // Icon is 45 units square, e.g. 90 pixels at scale 2.
        rlp.height = (int) (45 * scale);
        rlp.rightMargin = padding;
        v(R.id.icon).setLayoutParams(rlp);
        rlp = (RelativeLayout.LayoutParams) v(R.id.to_icon).getLayoutParams();
        rlp.width = (int) (30 * scale);
        rlp.height = (int) (30 * scale);
        rlp.rightMargin = padding;
        v(R.id.to_icon).setLayoutParams(rlp);
        TextUtil.setTextSize(location, 30 * scale);
    }

    private void setGridView() {
        // Placeholder tile that must stay last. Its text is only a marker, and every image is
        // inserted before it.
        list.add("add");
        adapter = new CirclePublishImageAdapter(this, list);
        gridView.setAdapter(adapter);
        gridView.setHorizontalSpacing((int) (10 * scale));
        gridView.setVerticalSpacing((int) (10 * scale));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the add tile. Size 10 means nine images plus the
                // placeholder, which is the same cap passed to the gallery picker.
                if (position == list.size() - 1) {
                    if (list.size() >= 10) {
                        show("图片数9张已满");
                    } else showAlertDialog();
                } else {
                    // Any other tile is an image, so its position is remembered and preview or
                    // delete is offered.
                    selection = position;
                    showBottomDialog();
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false on the add tile leaves the long press unhandled, so the
                // placeholder cannot be deleted.
                if (position == list.size() - 1)
                    return false;
                selection = position;
                showDeleteDialog();
                return true;
            }
        });
    }

    /**
     * Camera results are appended to the existing images rather than replacing them, unlike the
     * gallery path.
     */
    private void takePhoto() {
        //设置功能参数
        FunctionConfig config = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnablePreview(true)
                .setEnableEdit(true)
                .build();
        //开启相机
        GalleryFinal.openCamera(REQUEST_CODE_CAMERA, config, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                for (PhotoInfo item : resultList) {
                    System.out.println(item.getPhotoPath());
                    // Inserting at size minus one places the new path just before the placeholder;
                    // for example, [a, add] becomes [a, new, add].
                    list.add(list.size() - 1, item.getPhotoPath());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                show("添加失败");
            }
        });
    }

    private void openAlbum() {
        // The copy drops the placeholder so only real paths are marked as preselected in the
        // gallery.
        ArrayList<String> temp = new ArrayList<String>(list);
        temp.remove(temp.size() - 1);
        for (String item : temp)
            System.out.println(item);
        //设置功能参数
        FunctionConfig config = new FunctionConfig.Builder()
                .setSelected(temp)
                .setMutiSelectMaxSize(9)
                .build();
        GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, config, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                // The gallery returns the full selection, not just additions. Existing images are
                // therefore dropped and rebuilt from the result, with the placeholder kept as the
                // sole starting entry.
                String key = list.get(list.size() - 1);
                list.clear();
                list.add(key);
                for (PhotoInfo item : resultList) {
                    System.out.println(item.getPhotoPath());
                    list.add(list.size() - 1, item.getPhotoPath());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                show("添加失败");
            }
        });
    }

    private void showDeleteDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this, "删除", "确定删除该图片？");
        dialog.show();
        dialog.setButton("删除", "取消");
        dialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selection indexes an image, never the placeholder, because both paths into this
                // dialog come from non-last grid positions.
                list.remove(selection);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showBottomDialog() {
        // Built once and reused; later calls just show it again. window is kept so the list can be
        // rebound on each call.
        if (bottomDialog == null) {
            bottomDialog = new AlertDialog.Builder(this).create();
            bottomDialog.show();
            window = bottomDialog.getWindow();
            window.setContentView(R.layout.dialog_bottom_listview);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.AnimBottom);
            View layoutView = window.findViewById(R.id.layout);
            rlp = (RelativeLayout.LayoutParams) layoutView.getLayoutParams();
            // Fixed panel height of 560 scaled units, e.g. 280 pixels at scale 0.5.
            rlp.height = (int) (560 * scale);
            layoutView.setLayoutParams(rlp);
            bottomListView = (ListView) window.findViewById(R.id.listView);
            bottomAdapter = new BottomListViewDialogAdapter(this);
            bottomListView.setAdapter(bottomAdapter);
        } else bottomDialog.show();
        // Without a window the list views are absent, so the dialog is closed instead.
        if (window == null) bottomDialog.dismiss();
        else {
            // Option 0 previews and option 1 deletes, by position in the select_image array.
            bottomAdapter.setList(Arrays.asList(getResources().getStringArray(R.array.select_image)));
            bottomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    bottomDialog.dismiss();
                    switch (position) {
                        case 0:
                            ArrayList<String> temp = new ArrayList<String>();
                            for (int i = 0; i < list.size() - 1; i++)
                                temp.add("file://" + list.get(i));
                            System.out.println(temp);
                            FunctionUtil.showBigImage(CirclePublishActivity.this, temp, (selection));
                            break;
                        case 1:
                            showDeleteDialog();
                            break;
                    }
                }
            });
        }
    }

    private void showAlertDialog() {
        // A new dialog is built on every call, so its option rows are added fresh each time.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_mission_planning_change_state);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.AnimBottom);
        LinearLayout layout = (LinearLayout) window.findViewById(R.id.list);
        // Inside the loop and click handler, this local array shadows the image list field.
        final String[] list = getResources().getStringArray(R.array.add_image);
        for (int id = 0; id < list.length; id++) {
            TextView tv = new TextView(this);
            tv.setText(list[id]);
            tv.setGravity(Gravity.CENTER);
            TextUtil.setTextSize(tv, 30 * scale);
            tv.setPadding(0, (int) (20 * scale), 0, (int) (20 * scale));
            tv.setTextColor(Color.BLACK);
            // The view id is the option's index in the add_image array.
            tv.setId(id);
            tv.setBackgroundColor(Color.WHITE);
            layout.addView(tv);
            View gap = new View(this);
            gap.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (2 * scale)));
            gap.setBackgroundColor(0xffc5c5c5);
            layout.addView(gap);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any open chooser is dismissed and imagePath is cleared before the chosen
                    // picker starts.
                    if (dialog != null)
                        dialog.dismiss();
                    imagePath = null;
                    String key = ((TextView) v).getText().toString();
                    // The tapped option is matched by its text against array entries 0 (take
                    // photo) and 1 (album).
                    if (list[MODE_TAKE_PHOTO].equals(key)) {
                        takePhoto();
                    } else if (list[MODE_FROM_ALBUM].equals(key)) {
                        openAlbum();
                    }
                }
            });
        }
    }

    private void setEditLayout() {
        v(R.id.layout).setPadding(padding, padding, padding, padding);
        edit.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (10 * scale));
        TextUtil.setTextSize(edit, 30 * scale);
        TextUtil.setTextSize(v(R.id.image_hint), 24 * scale);
        v(R.id.image_hint).setPadding(padding, padding, padding, padding);
    }

    /**
     * createHeader adds the header views that the following V lookups find, so it must run before
     * them.
     */
    private final void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xffffffff);
        title.setText(R.string.title_activity_circle_publish);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        right = (Button) V(R.id.HEADER_RIGHT_BTN_ID);
        right.setText(R.string.publish);
        right.setOnClickListener(this);
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        right.setLayoutParams(rlp);
        right.setPadding(0, 0, (int) (20 * scale), 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(RESULT_CANCELED);
                exit();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                String content = edit.getText().toString();
                // More than 7000 characters is rejected; exactly 7000 passes.
                if (content.length() > 7000) {
                    show("内容不得多于7000个字");
                } else if (content.length() < 1 && list.size() < 2) {
                    show("请填写内容或添加图片");
                } else {
                    try {
                        // publish only starts the upload. Exceptions caught here come from
                        // preparing it, while upload failures surface through fail.
                        publish(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showAlertDialog("发布失败");
                    }
                }
                break;
            case R.id.location_layout:
                // The chosen place comes back in onActivityResult as a select extra.
                sAR(new Intent(this, LocationSearchActivity.class), 0);
                break;
        }
    }

    private void publish(String content) throws Exception {
        String loc;
        // If the label still shows the hint text, no location was chosen, so an empty string is
        // sent.
        if (getResources().getString(R.string.location_hint).equals(location.getText().toString()))
            loc = "";
        else loc = location.getText().toString();
        // 创建图片保存根目录
        FileUtil.mkDir(StaticInformation.image_temp_absPath);
        new Async().execute(content, loc);
    }

    private void fail() {
        // This runs on the network callback's thread; the Handler carries the dialog cleanup onto
        // the thread that created it.
        handler.sendEmptyMessage(-6);
        showAlertDialogOnMain("发布失败。");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_CANCELED);
            exit();
            // Returns true so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mActivityManager == null) {
            // 通过将服务名　转为ActivityManager 类型来得到ActivityManager的对象
            mActivityManager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
            // 获得一个标记值 ， 判断我们应用程序最大内存
            int glmc = mActivityManager.getLargeMemoryClass();
            System.out.println("getLargeMemoryClass:" + glmc);
        }
    }

    private class Async extends AsyncTask<String, Void, Void> {
        private ArrayList<File> files = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            hideKeyboard();
            // Disabled to block a second publish while one is running; only handler message -6
            // turns it back on.
            right.setClickable(false);
            if (progressDialog == null) {
                progressDialog = new AlertDialog.Builder(CirclePublishActivity.this).create();
                progressDialog.show();
                // Made non-cancelable so the user waits for the upload outcome.
                progressDialog.setCancelable(false);
                Window window = progressDialog.getWindow();
                window.setContentView(R.layout.dialog_progress);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextUtil.setTextSize(window.findViewById(R.id.text), 24 * scale);
            }
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            final String content = params[0];
            final String address = params[1];
            try {
                System.out.println("list:::" + list.size());
                // The placeholder is excluded: for [a, b, add], files gets a and b.
                for (int i = 0; i < list.size() - 1; i++) {
                    files.add(new File(list.get(i)));
                }
                // The outcome of the request is handled in this callback rather than in
                // onPostExecute.
                SKApiManager.publishTweet(content, address, files, new Callback() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            JSONObject json = JSON.parseObject(response.body().string());
                            System.out.println(json.toJSONString());
                            // A status of 0 counts as success; any other value, or a parse error,
                            // goes to fail.
                            if (json.getShort("status") == 0) {
                                ArrayList<String> temp = new ArrayList<String>();
                                for (int i = 0; i < list.size() - 1; i++) {
                                    temp.add(list.get(i));
                                }
                                // Reuses the launching intent as the result, adding a tweet bundle
                                // that mirrors the new post with zero counters and the server's
                                // result as its id.
                                Intent intent = getIntent();
                                intent.putExtra("from", getClassName());
                                Bundle bundle = new Bundle();
                                bundle.putLong("id", json.getLongValue("result"));
                                bundle.putString("userId", BelrovikSKApplication.user.getUserid());
                                bundle.putString("userName", BelrovikSKApplication.user.getName());
                                bundle.putString("content", content);
                                bundle.putInt("upvote", 0);
                                bundle.putInt("comments", 0);
                                bundle.putInt("reposts", 0);
                                bundle.putString("repostFrom", null);
                                bundle.putInt("type", 0);
                                bundle.putInt("status", 0);
                                bundle.putStringArrayList("datas", temp);
                                bundle.putLong("repostFromId", 0);
                                bundle.putString("portrait", BelrovikSKApplication.user.getPortrait());
                                bundle.putString("address", address);
                                // createAt is in seconds: 12345 ms becomes 12.
                                bundle.putLong("createAt", System.currentTimeMillis() / 1000);
                                intent.putExtra("tweet", bundle);
                                setResult(RESULT_OK, intent);
                                // Closes the progress dialog and re-enables publishing before
                                // leaving.
                                handler.sendEmptyMessage(-6);
                                exit();
                            } else {
                                fail();
                            }
                        } catch (Exception e) {
                            System.out.println("返回数据异常:" + e.getMessage());
                            fail();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException exception) {
                        System.out.println("发布失败:" + exception.getMessage());
                        fail();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Created while the activity is constructed, so handleMessage runs on that thread's looper. -6
     * is the only message acted on, and every message is reported as consumed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -6:
                    SKApiManager.reSetHttpClientTimeout();
                    progressDialog.dismiss();
                    right.setClickable(true);
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so cancelled location or image picks leave the screen
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                // A select extra marks a reply from location search; anything else is treated as
                // an image result.
                if (data != null && data.hasExtra("select")) {
                    location.setText(data.getStringExtra("select"));
                } else {
                    String path = null;
                    // Without a stored path, the Uri's DATA column gives the file path. A Uri with
                    // no authority yields no path, so nothing is added.
                    if (imagePath == null) {
                        Uri uri = data.getData();
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            //查询选择图片
                            Cursor cursor = getContentResolver().query(
                                    uri,
                                    new String[]{MediaStore.Images.Media.DATA},
                                    null,
                                    null,
                                    null);
                            //返回 没找到选择图片
                            if (null == cursor) return;
                            //光标移动至开头 获取图片路径
                            cursor.moveToFirst();
                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();
                        }
                    } else {
                        path = imagePath;
                    }
                    if (path != null) {
                        Log.i("", path);
                        // The new path goes before the placeholder, like the camera results.
                        list.add(list.size() - 1, path);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }
}
