/*
 * Shows one order's shipping details and its list of tracking entries, lets the user post a new
 * entry, and lets the user delete any entry that carries an id. init reads the intent extras and
 * styles the layout once, and onResume fetches the track list again each time the screen returns.
 * Network callbacks report back through handler with two codes: -1 carries a new list and redraws
 * it in setState, and -6 clears the input box and re-enables send. The activity's fail() closes
 * the screen with RESULT_CANCELED when the list fetch fails, while a failed post or delete only
 * shows an alert.
 */
package tech.belrovik.shuangkuai.center;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.OrderStatus;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;

public class OrderStateActivity extends BaseActivity {
    @Bind(R.id.layout3)
    LinearLayout stateList;
    @Bind(R.id.order_id)
    TextView order_id;
    @Bind(R.id.send_date)
    TextView send_date;
    @Bind(R.id.express)
    TextView express;
    @Bind(R.id.express_id)
    TextView express_id;
    @Bind(R.id.edit)
    EditText edit;
    @Bind(R.id.send)
    Button send;
    /**
     * sn is the order key passed to every API call and is shown as the order number; id is shown
     * as the express number and com as the carrier.
     */
    private String id, com, sn;
    /**
     * Seconds, not milliseconds; init multiplies by 1000 before formatting.
     */
    private Long date;
    /**
     * Built without a Looper argument, so it runs on the thread that constructs the activity, the
     * main thread; the rows and the shared list are changed only here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message m) {
            switch (m.what) {
                // The list is refilled with the fetched entries, so the rows are rebuilt.
                case -1:
                    list.clear();
                    list.addAll((List<OrderStatus>) m.obj);
                    setState();
                    break;
                // Sent after a post succeeds or fails, this undoes addState's setClickable(false).
                case -6:
                    edit.setText("");
                    send.setClickable(true);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_state);
        init();
    }

    private void init() {
        id = getIntent().getStringExtra("id");
        com = getIntent().getStringExtra("com");
        sn = getIntent().getStringExtra("sn");
        // When the extra is absent, the current time in whole seconds is used instead.
        date = getIntent().getLongExtra("date", System.currentTimeMillis() / 1000);
        System.out.println(id + "," + com);
        frameworkInit();
        order_id.setText(sn);
        express.setText(com);
        // The pattern gives year, month, day, hour and minute in the device's time zone; for
        // example, date 90 becomes 90000 ms before it is formatted.
        send_date.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(date * 1000));
        express_id.setText(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this is the first fetch as well as every later
        // refresh.
        getData();
    }

    private void getData() {
        SKApiManager.queryOrderTrackList(sn, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    // A reply without "status" unboxes a null Short and throws; this, bad JSON and
                    // a null body all end in the catch and then fail().
                    switch (json.getShort("status")) {
                        case 0:
                            // The old entries are replaced on the UI thread. A null
                            // "result" leaves an empty list, which still triggers a redraw.
                            List<OrderStatus> temp = JSON.parseArray(json.getString("result"), OrderStatus.class);
                            handler.obtainMessage(-1, temp != null ? temp : new ArrayList<OrderStatus>()).sendToTarget();
                            break;
                        default:
                            fail();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fail();
                }
            }
        });
    }

    /**
     * Reached only from the list fetch, which includes the refetch after a successful post or
     * delete; it shows a toast and then leaves the screen.
     */
    private void fail() {
        showToastOnMain("未能获取该订单状态。");
        toBack();
    }

    /**
     * Only handler case -1 changes this list, and setState sorts it in place, so OrderStatus must
     * be Comparable.
     */
    private List<OrderStatus> list = new ArrayList<>();

    /**
     * Sizes are design units multiplied by scale and truncated by the int cast; with scale 1.5, 20
     * becomes 30 and 30 becomes 45.
     */
    private void setStateLayout() {
        View v = V(R.id.layout2);
        v.setPadding((int) (scale * 20), 0, 0, 0);
        TextView v1 = (TextView) V(R.id.express_state_text);
        v1.setPadding(0, (int) (scale * 30), 0, (int) (scale * 30));
        TextUtil.setTextSize(v1, scale * 30);
        stateList.removeAllViews();
    }

    private void setState() {
        // Clearing first keeps repeated fetches from stacking duplicate rows; an empty list leaves
        // no rows at all.
        stateList.removeAllViews();
        // The order comes from OrderStatus.compareTo, and the entry that sorts first gets the
        // large red icon.
        Collections.sort(list);
        for (int i = 0; i < list.size(); i++) {
            {
                View v = View.inflate(this, R.layout.layout_item_express_state_list, null);
                View v1 = v.findViewById(R.id.line_layout);
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) v1.getLayoutParams();
                llp.width = (int) (scale * 65);
                v1.setLayoutParams(llp);
                // v1 is reset so that only a line chosen by the branch below is hidden.
                v1 = null;
                ImageView v2 = (ImageView) v.findViewById(R.id.icon);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v2.getLayoutParams();
                // Example with three entries: row 0 is red at 22 with top_line hidden; row 1 is
                // gray at 15 with both lines; row 2 is gray at 15, with bottom_line hidden and
                // bottom_gap gone.
                if (i > 0) {
                    v2.setImageResource(R.drawable.express_state_gray_icon);
                    rlp.width = (int) (scale * 15);
                    rlp.height = (int) (scale * 15);
                    if (i >= list.size() - 1) {
                        v1 = v.findViewById(R.id.bottom_line);
                        v.findViewById(R.id.bottom_gap).setVisibility(View.GONE);
                    }
                } else {
                    v2.setImageResource(R.drawable.express_state_red_icon);
                    rlp.width = (int) (scale * 22);
                    rlp.height = (int) (scale * 22);
                    v1 = v.findViewById(R.id.top_line);
                }
                v2.setLayoutParams(rlp);
                // This repeats the i > 0 case but also covers a single entry, where row 0 is both
                // first and last.
                if (i >= list.size() - 1) v.findViewById(R.id.bottom_gap).setVisibility(View.GONE);
                // With one entry, bottom_line goes here and top_line goes below, so a lone row
                // draws no connecting line.
                if (list.size() <= 1) v.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                // INVISIBLE keeps the line's space so the icon column stays aligned; GONE would
                // collapse it.
                if (v1 != null) v1.setVisibility(View.INVISIBLE);
                v1 = v.findViewById(R.id.date);
                TextUtil.setTextSize((TextView) v1, scale * 24);
                v1.setPadding((int) (scale * 20), (int) (scale * 30), (int) (scale * 20), (int) (scale * 30));
                ((TextView) v1).setText(list.get(i).getTime());
                v1 = v.findViewById(R.id.content);
                TextUtil.setTextSize((TextView) v1, scale * 28);
                v1.setPadding((int) (scale * 20), 0, (int) (scale * 20), (int) (scale * 30));
                ((TextView) v1).setText(list.get(i).getContext());
                v1 = v.findViewById(R.id.delete);
                // Only entries with an id can be deleted; other rows hide the button and keep a
                // null tag.
                if (list.get(i).getId() != null) {
                    v1.setVisibility(View.VISIBLE);
                    rlp = (RelativeLayout.LayoutParams) v1.getLayoutParams();
                    rlp.width = (int) (scale * 60);
                    rlp.height = (int) (scale * 60);
                    rlp.setMargins(0, (int) (scale * 20), (int) (scale * 20), 0);
                    v1.setLayoutParams(rlp);
                } else {
                    v1.setVisibility(View.GONE);
                }
                v1.setOnClickListener(this);
                // The tag carries the entry id to onClick, where the confirm listener casts it to
                // Long.
                v1.setTag(list.get(i).getId());
                stateList.addView(v);
            }
        }
    }

    private void setOrderInfoLayout() {
        View v = V(R.id.layout1);
        v.setPadding((int) (scale * 20), 0, 0, 0);

        // Labels get no right padding; the value views below get 20 units so text keeps clear of
        // the edge.
        for (int i : new int[]{R.id.order_id_text, R.id.send_date_text, R.id.express_text, R.id.express_id_text}) {
            TextView v1 = (TextView) V(i);
            v1.setPadding(0, (int) (scale * 30), 0, (int) (scale * 30));
            TextUtil.setTextSize(v1, scale * 30);
        }

        for (TextView v1 : new TextView[]{order_id, express, send_date, express_id}) {
            v1.setPadding(0, (int) (scale * 30), (int) (scale * 20), (int) (scale * 30));
            TextUtil.setTextSize(v1, scale * 30);
        }
    }

    /**
     * The header is added first; the other steps only restyle views that are already in the
     * inflated layout.
     */
    private void frameworkInit() {
        addHeader();
        setOrderInfoLayout();
        setStateLayout();
        setEditLayout();
    }

    /**
     * The edit box and the send button share the same 70-unit height so they line up in one row.
     */
    private void setEditLayout() {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) edit.getLayoutParams();
        rlp.setMargins((int) (scale * 20), 0, (int) (scale * 20), 0);
        rlp.height = (int) (scale * 70);
        edit.setLayoutParams(rlp);
        edit.setPadding((int) (scale * 6), (int) (scale * 6), (int) (scale * 6), (int) (scale * 6));
        TextUtil.setTextSize(edit, scale * 30);
        ((View) edit.getParent()).setPadding(0, (int) (scale * 10), 0, (int) (scale * 10));

        rlp = (RelativeLayout.LayoutParams) send.getLayoutParams();
        rlp.height = (int) (scale * 70);
        rlp.rightMargin = (int) (scale * 20);
        send.setLayoutParams(rlp);
        send.setPadding((int) (scale * 20), 0, (int) (scale * 20), 0);
        TextUtil.setTextSize(send, scale * 26);

        // Clicks on send reach onClick, which skips input that is blank after trimming.
        send.setOnClickListener(this);
    }

    private void addState(String s) {
        // Disabled until handler gets -6, so a second tap cannot post while a request is still
        // pending.
        send.setClickable(false);
        SKApiManager.fillOrderTrackInfo(sn, s, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            // Inside this callback, this fail() hides the activity's fail(), so a failed post
            // shows an alert and re-enables send instead of closing the screen.
            private void fail() {
                showAlertDialogOnMain("订单状态发布失败。");
                handler.sendEmptyMessage(-6);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    switch (json.getShort("status")) {
                        case 0:
                            // The input is cleared before the refetch; if that refetch fails, the
                            // activity's fail() still closes the screen.
                            handler.sendEmptyMessage(-6);
                            getData();
                            break;
                        default:
                            fail();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fail();
                }
            }
        });
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        TextView tv = (TextView) V(R.id.HEADER_TITLE_ID);
        tv.setTextColor(0xffffffff);
        tv.setText(R.string.title_activity_order_state);

        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        // The activity is the listener for the back button, the send button and every delete
        // button, and onClick sorts them out by view id.
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.send:
                hideKeyboard();
                // Input that is empty after trimming is skipped.
                if (!TextUtils.isEmpty(edit.getText().toString().trim())) addState(edit.getText().toString().trim());
                break;
            case R.id.delete:
                // Rows without an id have a null tag, so a tap on them does nothing.
                if (v.getTag() != null) {
                    final ConfirmDialog dialog = new ConfirmDialog(this, "删除", "确认删除该状态?");
                    dialog.show();
                    // The dialog keeps the id so the confirm listener can read it later; the id is
                    // cast to Long and then unboxed into deleteState's long.
                    dialog.setTag(v.getTag());
                    dialog.setButton("删除", "取消");
                    dialog.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            deleteState((Long) dialog.getTag());
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * On status 0 the list is fetched again and redrawn; any other result only shows this
     * callback's own alert and keeps the screen open.
     */
    private void deleteState(long tag) {
        SKApiManager.removeOrderTrackInfo(sn, tag, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    switch (json.getShort("status")) {
                        case 0:
                            getData();
                            break;
                        default:
                            fail();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fail();
                }
            }

            private void fail() {
                showAlertDialogOnMain("状态删除失败");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key calls toBack first, and the event is then still passed to super.onKeyDown.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            toBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used by the header button, the back key and a failed list fetch; each of these reports
     * RESULT_CANCELED to the caller.
     */
    private void toBack() {
        setResult(RESULT_CANCELED);
        exit();
    }
}
