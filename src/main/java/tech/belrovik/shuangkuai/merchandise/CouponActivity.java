/*
 * Shows one coupon, loaded by the "id" intent extra, and lets the user add it to storages, move
 * it, or remove it from them. Every resume sends message -18, whose handler runs getData().
 * getData() fires four asynchronous requests: the coupon itself, its share id, the storages
 * already holding it (inList) and all of the user's storages (toList). Network callbacks run off
 * the main thread, so they pass results to the main-thread handler, by message or by a posted
 * Runnable, and the handler updates the views and the bottom buttons. A bottom button sets
 * operationMode and opens a shared choice dialog filled from toList or inList. Its ok button
 * collects the ticked ids, add() or delete() sends them, and a -18 message then reloads
 * everything.
 */
package tech.belrovik.shuangkuai.merchandise;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.CouponAdapter;
import tech.belrovik.shuangkuai.adapter.TemplateChooseAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Coupon;
import tech.belrovik.shuangkuai.api.model.Favorites;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.LoadingDialog;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbListViewFooter;
import tech.belrovik.view.AbListViewHeader;
import tech.belrovik.view.AbPullToRefreshView;

public class CouponActivity extends BaseActivity {
    @Bind(R.id.description)
    TextView desc;
    @Bind(R.id.mPullRefreshView)
    AbPullToRefreshView mPullRefreshView;
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.to_storage)
    View to_storage;
    @Bind(R.id.insert)
    View insert;
    @Bind(R.id.delete)
    View delete;

    @Bind(R.id.top)
    Button top;

    /**
     * Adapter over list, created in frameworkInit; it has to exist before any -2 message calls
     * notifyDataSetChanged on it.
     */
    private BaseAdapter adapter;
    /**
     * Holds at most the one loaded coupon: message -2 empties it and adds coupon, so repeated
     * reloads never duplicate the entry.
     */
    private List<Coupon> list = new ArrayList<>();
    private Coupon coupon;
    /**
     * Coupon id from the "id" intent extra; the requests in getData, add and delete all send it.
     */
    private String id;
    /**
     * Share id returned by shareCoupon. It goes into the share link and title, and whether it is
     * empty decides if message -15 reveals the share element.
     */
    private String couponId;
    /**
     * Display mode from the intent, defaulting to the public mode; bottomBar shows and wires the
     * bottom bar only in that mode.
     */
    private int mode;

    /**
     * Created on the main thread together with the activity, so handleMessage and posted Runnables
     * run there; network callbacks use it to reach views and the shared lists.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // -1: both storage queries send this, and each send re-reads both lists, so the
                // buttons reflect whichever lists have arrived so far. Example: inList empty and
                // toList of 3 gives a grey, unclickable delete, a to_storage that only shows an
                // alert, and an enabled insert.
                case -1:
                    if (inList.size() < 1) {
                        delete.setClickable(false);
                        delete.setBackgroundColor(getResources().getColor(R.color.hint));
                        // Replaces the activity listener that bottomBar set on to_storage; the
                        // else branch restores it once the coupon sits in at least one storage.
                        to_storage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAlertDialogOnMain("请先上架该优惠券。");
                            }
                        });
                    } else {
                        delete.setClickable(true);
                        delete.setBackgroundColor(getResources().getColor(R.color.belrovik_orange));
                        to_storage.setOnClickListener(CouponActivity.this);
                    }
                    if (toList.size() < 1) {
                        insert.setClickable(false);
                        insert.setBackgroundColor(getResources().getColor(R.color.hint));
                    } else {
                        insert.setClickable(true);
                        insert.setBackgroundColor(getResources().getColor(R.color.belrovik_red));
                    }
                    break;
                // -2: coupon was parsed on the callback thread. Here it replaces the single list
                // entry and fills the description as HTML, with a fallback text when the
                // description is null.
                case -2:
                    list.removeAll(list);
                    list.add(coupon);
                    adapter.notifyDataSetChanged();
                    desc.setText(Html.fromHtml(coupon.getDescr() == null ? "暂无描述" : coupon.getDescr()));
                    // getData was set to true by onResponse before it sent -2.
                    FunctionUtil.dismissLoadingDialog(loadingDialog, getData);
                    break;

                // -15: the HEADER_RIGHT_BTN_ID element becomes visible only when shareCoupon
                // produced a non-empty couponId, which the share link needs.
                case -15:
                    if (!TextUtils.isEmpty(couponId)) {
                        V(R.id.HEADER_RIGHT_BTN_ID).setVisibility(View.VISIBLE);
                    }
                    break;

                // -18: reload, sent from onResume and after a successful add or delete; going
                // through the handler keeps getData on the main thread.
                case -18:
                    getData();
                    break;

                // Returning false for unknown codes lets the Handler pass them on to its own
                // handleMessage.
                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * All of the user's storages, filled by queryStorage; these are the targets offered when
     * adding the coupon.
     */
    private List<Favorites> toList = new ArrayList<>();
    /**
     * Storages that already hold this coupon, filled by queryStorageByItem; these are offered when
     * moving or removing it.
     */
    private List<Favorites> inList = new ArrayList<>();
    private TemplateChooseAdapter fadapter;
    private Window window;
    private AlertDialog dialog;
    /**
     * Ids of the rows ticked in the dialog, rebuilt on each ok press and sent by add and delete.
     */
    private List<String> selectList = new ArrayList<>();
    /**
     * The dialog action in progress. A bottom button sets it before showTemplateList, which reads
     * it, and submit reads it again.
     */
    private int operationMode = R.id.Add_to_Template;
    /**
     * Backing list of fadapter, cleared and refilled from toList or inList each time the dialog
     * opens.
     */
    private List<Favorites> flist = new ArrayList<>();

    /**
     * False while a coupon load is pending and true once the coupon has parsed; it is handed to
     * dismissLoadingDialog.
     */
    private boolean getData;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        init();
    }

    private void init() {
        id = getIntent().getStringExtra("id");
        mode = getIntent().getIntExtra("mode", R.id.Coupon_Information_Mode_Public);
        frameworkInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate; sending a message
        // defers getData until onResume has returned.
        handler.sendEmptyMessage(-18);
    }

    private void getData() {
        // Reset first, so the flag turns true only after this load's coupon has arrived.
        getData = false;
        // Cancelling the loading dialog dismisses it and leaves the activity with RESULT_CANCELED
        // through toBack.
        loadingDialog = FunctionUtil.showLoadingDialog(this, new LoadingDialog.UndoListener() {
            @Override
            public void undo(LoadingDialog loadingDialog) {
                loadingDialog.dismiss();
                toBack();
            }
        });

        // The four requests below run in parallel and may finish in any order; each result reaches
        // views and lists only through handler.
        SKApiManager.queryCouponById(id, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // This calls the callback's own fail() further down, which shadows the activity's
                // fail(), so a failed coupon load closes the page instead of only showing an
                // alert.
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject object = JSON.parseObject(response.body().string());
                    System.out.println(object.toJSONString());
                    // A non-zero status, a missing field or a parse error all end in fail(),
                    // because the catch also covers the status check.
                    if (object.getShort("status") == 0) {
                        coupon = JSON.parseObject(object.getString("result"), Coupon.class);
                        getData = true;
                        handler.sendEmptyMessage(-2);
                    } else {
                        fail();
                    }
                } catch (Exception e) {
                    fail();
                }
            }

            private void fail() {
                showToastOnMain("网络不稳定或优惠券已下架");
                toBack();
            }

        });


        // Hidden before the share request, so the element stays hidden if that request fails or
        // returns no id.
        V(R.id.HEADER_RIGHT_BTN_ID).setVisibility(View.GONE);
        // Failures here are ignored: without a couponId, message -15 is never sent and sharing
        // stays unavailable.
        SKApiManager.shareCoupon(id, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject object = JSON.parseObject(response.body().string());
                    System.out.println(object.toJSONString());
                    if (object.getShort("status") == 0) {
                        couponId = object.getString("result");
                        handler.sendEmptyMessage(-15);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        SKApiManager.queryStorageByItem(id, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject object = JSON.parseObject(response.body().string());
                    System.out.println("货架信息:" + object.toJSONString());
                    if (object.getShort("status") == 0) {
                        // The list is emptied before adding, on the main thread, so repeated
                        // reloads replace the contents instead of appending.
                        final List<Favorites> result = JSON.parseArray(object.getString("result"), Favorites.class);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                inList.removeAll(inList);
                                inList.addAll(result);
                                handler.sendEmptyMessage(-1);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Fills toList the same way inList is filled above, then sends -1 so the insert button
        // reflects whether any storage exists.
        SKApiManager.queryStorage(new com.squareup.okhttp.Callback() {
                                      @Override
                                      public void onFailure(Request request, IOException e) {
                                      }

                                      @Override
                                      public void onResponse(Response response) throws IOException {
                                          try {
                                              JSONObject object = JSON.parseObject(response.body().string());
                                              System.out.println("货架:" + object.toJSONString());
                                              if (object.getShort("status") == 0) {
                                                  final List<Favorites> result = JSON.parseArray(object.getString("result"), Favorites.class);
                                                  handler.post(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          toList.removeAll(toList);
                                                          toList.addAll(result);
                                                          handler.sendEmptyMessage(-1);
                                                      }
                                                  });
                                              }
                                          } catch (Exception e) {
                                              e.printStackTrace();
                                          }
                                      }
                                  }
        );

    }

    /**
     * Reports cancellation to the caller before closing. The back button, the back key, a
     * cancelled loading dialog and a failed coupon load all use it.
     */
    private void toBack() {
        setResult(RESULT_CANCELED);
        exit();
    }

    private void fail() {
        showAlertDialogOnMain("数据加载失败。");
    }

    private void frameworkInit() {
        addHeader();
        int size;
        // Lengths are design units multiplied by scale. For example, with scale 1.5, size is 30
        // px, which is used for the list's top padding and for all four description paddings.
        size = (int) (20 * scale);
        adapter = new CouponAdapter(this, list);
        listView.setAdapter(adapter);

        listView.setPadding((int) (10 * scale), size, (int) (10 * scale), 0);
        TextUtil.setTextSize(desc, 26 * scale);
        desc.setPadding(size, size, size, size);

        // The pull view's header and footer are both emptied, and the two listeners below finish
        // at once, so a pull only bounces and never loads data.
        AbListViewHeader mAbListViewHeader = mPullRefreshView.getHeaderView();
        mAbListViewHeader.removeAllViewsInLayout();
        mAbListViewHeader.setBackgroundColor(getResources().getColor(R.color.background));
        AbListViewFooter mAbListViewFooter = mPullRefreshView.getFooterView();
        mAbListViewFooter.removeAllViewsInLayout();
        mAbListViewFooter.setBackgroundColor(getResources().getColor(R.color.background));

        mPullRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                mPullRefreshView.onFooterLoadFinish();
            }
        });

        mPullRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                mPullRefreshView.onHeaderRefreshFinish();
            }
        });

        // Reads mode, which init sets before it calls frameworkInit.
        bottomBar();
    }

    private void bottomBar() {
        FrameLayout.LayoutParams flp;
        int size;
        // Outside public mode the bottom bar keeps its layout visibility, and insert, delete and
        // to_storage get no listener here; message -1 may still set one on to_storage.
        if (mode == R.id.Coupon_Information_Mode_Public) {
            View public_layout = v(R.id.public_layout);
            public_layout.setVisibility(View.VISIBLE);
            flp = (FrameLayout.LayoutParams) public_layout.getLayoutParams();
            // 80 design units tall; with scale 2 that is 160 px.
            flp.height = (int) (80 * scale);
            public_layout.setLayoutParams(flp);
            TextUtil.setTextSize(insert, 30 * scale);
            TextUtil.setTextSize(delete, 30 * scale);
            View to_storage_image = to_storage.findViewById(R.id.to_storage_image);
            // The storage icon is sized as a 40-unit square.
            llp = (LinearLayout.LayoutParams) to_storage_image.getLayoutParams();
            llp.width = (int) (40 * scale);
            llp.height = (int) (40 * scale);
            to_storage_image.setLayoutParams(llp);
            TextUtil.setTextSize(to_storage.findViewById(R.id.to_storage_text), 22 * scale);
            to_storage.setPadding((int) (20 * scale), 0, (int) (20 * scale), 0);
            to_storage.setOnClickListener(this);
            insert.setOnClickListener(this);
            delete.setOnClickListener(this);
        }
        // The scroll-to-top button is set up in every mode.
        size = (int) (20 * scale);
        rlp = (RelativeLayout.LayoutParams) top.getLayoutParams();
        rlp.width = (int) (80 * scale);
        rlp.height = (int) (80 * scale);
        rlp.setMargins(size, size, size, size);
        top.setLayoutParams(rlp);
        top.setPadding(0, 0, 0, (int) (10 * scale));
        TextUtil.setTextSize(top, 20 * scale);
        top.setOnClickListener(this);

    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xFFFFFFFF);
        title.setText(R.string.title_activity_coupon);

        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        // Wired here, but its visibility is controlled by getData, which hides it, and by message
        // -15, which shows it.
        V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.share_like_bar_share_icon);
        V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                // The share link carries couponId and the current user's id; couponId comes from
                // shareCoupon and the title from the loaded coupon.
                FunctionUtil.toShare(this, "http://www.share-server.example:1224/app/sk_coupon_detail.html?cid=" + couponId + "&sid=" + BelrovikSKApplication.user.getUserid(), "SK-COUPON:" + couponId, coupon.getName());
                break;


            // Opens the dialog in Change_to_Template mode only when the coupon already sits in
            // some storage; message -1 also guards this by swapping the listener.
            case R.id.to_storage:
                if (inList.size() > 0) {
                    operationMode = R.id.Change_to_Template;
                    try {
                        showTemplateList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Each bottom button sets operationMode before showTemplateList, which uses it to pick
            // the list and decide whether ok is shown; exceptions while building the dialog are
            // printed and ignored.
            case R.id.insert:
                if (toList.size() > 0) {
                    operationMode = R.id.Add_to_Template;
                    try {
                        showTemplateList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.delete:
                System.out.println("delete");
                if (inList.size() > 0) {
                    operationMode = R.id.Delete_for_Template;
                    try {
                        showTemplateList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.top:
                scrollView.scrollTo(0, 0);
                break;
            // Collects the ids of the ticked rows. With nothing ticked no request is sent, but the
            // dialog still closes.
            case R.id.ok:
                selectList.removeAll(selectList);
                for (Favorites item : flist) {
                    if (item.isSelect()) {
                        selectList.add(item.getId());
                    }
                }
                if (selectList.size() > 0) {
                    submit();
                }
                // falls through: the dialog is closed after submitting
            case R.id.cancel:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Change_to_Template has no branch here, and showTemplateList hides ok in that mode, so a
     * visible ok never brings it here.
     */
    private void submit() {
        switch (operationMode) {
            case R.id.Add_to_Template:
                add();
                break;
            case R.id.Delete_for_Template:
                delete();
                break;
        }
    }

    private void showTemplateList() throws Exception {

        // The dialog is built once and reused; later calls only show it again and refill its list.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
            // show() comes before setContentView because AlertDialog installs its own content when
            // first shown, which would replace a layout set earlier.
            dialog.show();
            window = dialog.getWindow();

            window.setContentView(R.layout.dialog_template_choose);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with a height that fits the
            // content.
            window.setLayout(-1, -2);
            window.setWindowAnimations(R.style.AnimBottom);
            ListView listView = (ListView) window.findViewById(R.id.listView);
            // The adapter is bound to flist itself, so refilling flist below changes what the
            // dialog lists.
            fadapter = new TemplateChooseAdapter(this, flist, 2, dialog);
            listView.setAdapter(fadapter);

            View bottom = window.findViewById(R.id.bottom);
            bottom.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (80 * scale)));

            int[] ids = {R.id.ok, R.id.cancel};

            View v;
            // ok and cancel both route to onClick, which tells them apart by id.
            for (int id : ids) {
                v = window.findViewById(id);
                TextUtil.setTextSize(v, 30 * scale);
                v.setOnClickListener(this);
            }
        } else {
            dialog.show();
        }

        // If getWindow returned no window, the dialog is closed and nothing is filled.
        if (window == null) {
            dialog.dismiss();
        } else {

            if (operationMode == R.id.Change_to_Template) {
                window.findViewById(R.id.ok).setVisibility(View.GONE);
            } else {
                window.findViewById(R.id.ok).setVisibility(View.VISIBLE);
            }

            // Add lists all storages, while Change and Delete list only the storages that already
            // hold the coupon.
            flist.clear();
            switch (operationMode) {
                case R.id.Add_to_Template:
                    flist.addAll(toList);
                    break;

                case R.id.Change_to_Template:
                case R.id.Delete_for_Template:
                    flist.addAll(inList);
                    break;
            }
            // Called after flist holds the new rows, so the adapter switches mode over the current
            // contents.
            fadapter.setMode(operationMode);
        }


    }


    /**
     * Sends selectList for this coupon. Status 0 reloads everything through -18, status -1 shows
     * the server's message, and any other status or error shows a generic alert.
     */
    private void add() {
        SKApiManager.addItem2MyStorage(id, 2, selectList, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("上架失败。");
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                try {
                    JSONObject object = JSON.parseObject(response.body().string());
                    if (object.getShort("status") == 0) {
                        showToastOnMain("上架成功");
                        handler.sendEmptyMessage(-18);
                    } else if (object.getShort("status") == -1) {
                        showAlertDialogOnMain(object.getString("message"));
                    } else {
                        showAlertDialogOnMain("上架失败。");
                    }
                } catch (Exception e) {
                    showAlertDialogOnMain("上架失败。");
                }
            }
        });
    }


    /**
     * Same flow as add but for removal; every non-zero status or error gets the generic alert.
     */
    private void delete() {
        SKApiManager.removeItemFromMyStorage(id, 2, selectList, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("下架失败。");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject object = JSON.parseObject(response.body().string());
                    System.out.println(object.toJSONString());
                    if (object.getShort("status") == 0) {
                        showToastOnMain("下架成功");
                        handler.sendEmptyMessage(-18);
                    } else {
                        showAlertDialogOnMain("下架失败。");
                    }
                } catch (Exception e) {
                    showAlertDialogOnMain("下架失败。");
                }
            }
        });
    }


    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed and handled like the header back button; other keys get the default
        // handling.
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                toBack();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
}
