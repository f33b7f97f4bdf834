/*
 * Shows the signed-in user's portrait, name and a monthly sign-in count, then lists the sign-in
 * records from the start of last month onward. onCreate inflates the layout and runs addHeader,
 * setInfoLayout and getData in that order, so the count text first reads 0. getData fetches
 * records on an OkHttp background thread and hands the parsed list to the handler, which runs
 * setListLayout on the thread that created the activity. setListLayout rebuilds the list and
 * raises sign_in_count, and the back button and the back key both end the screen with result 0.
 */
package tech.belrovik.shuangkuai.communicate;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.WorkLog;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.DateTimeUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.CircleImageView;

public class SignInStatisticsActivity extends BaseActivity {

    @Bind(R.id.layout2)
    LinearLayout listLayout;

    @Bind(R.id.image)
    CircleImageView image;
    @Bind(R.id.name)
    TextView name;
    @Bind(R.id.count)
    TextView count;

    /**
     * Built when the activity is constructed, so it uses that thread's Looper and setListLayout
     * touches views on the UI thread; what -1 carries the record list, and returning false leaves
     * any other code unhandled.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean b = true;
            switch (msg.what) {
                case -1:
                    setListLayout((List<WorkLog>) msg.obj);
                    break;
                default:
                    b = false;
                    break;
            }
            return b;
        }
    });

    /**
     * Number of records whose time falls in the current month; it is shown as 0 until
     * setListLayout counts the loaded records.
     */
    private int sign_in_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_statistics);
        init();
    }

    private void init() {
        frameworkInit();
    }

    private void frameworkInit() {
        addHeader();
        setInfoLayout();
        getData();
    }

    private void getData() {
        // The callback runs off the UI thread, so results reach views only through the handler or
        // showAlertDialogOnMain.
        SKApiManager.queryPounch(1, 70, new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject object = JSON.parseObject(response.body().string());
                    // Only status 0 counts as success; any other status, a parse error or a
                    // network failure shows the same load-failed dialog.
                    if (object.getShort("status") == 0) {
                        // The records sit in the result field of the nested page object, which is
                        // read as JSON text and parsed a second time.
                        List<WorkLog> list = JSON.parseArray(JSON.parseObject(object.getString("page")).getString("result"), WorkLog.class);
                        Message msg = handler.obtainMessage();
                        msg.what = -1;
                        msg.obj = list;
                        handler.sendMessage(msg);
                    } else {
                        showAlertDialogOnMain("数据加载失败，请稍后重试。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialogOnMain("数据加载失败，请稍后重试。");
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("数据加载失败，请稍后重试。");
            }
        });
    }

    private void setListLayout(List<WorkLog> list) {
        // Clears earlier rows so the list holds only this response.
        listLayout.removeAllViews();
        long date1 = 0;
        long date2 = 0;
        try {
            // date1: first day of this month, date2: first day of last month (month "00" rolls over leniently)
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so adding 1 gives the calendar month; for March,
            // month_int is 3, month becomes "03" and m1 is the year followed by "0301", while
            // last_month_int stays 2 and m2 ends in "0201".
            int month_int = calendar.get(Calendar.MONTH) + 1;
            String month = month_int < 10 ? "0" + month_int : String.valueOf(month_int);
            String m1 = year + month + "01";
            int last_month_int = calendar.get(Calendar.MONTH);
            String last_month = last_month_int < 10 ? "0" + last_month_int : String.valueOf(last_month_int);
            String m2 = year + last_month + "01";
            date1 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(m1).getTime();
            date2 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(m2).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        for (WorkLog item : list) {
            // The server time is in seconds and is converted to milliseconds in place, so 60
            // becomes 60000; both comparisons below and the date shown use the converted value.
            item.setCreateAt(item.getCreateAt() * 1000);
            // Rows cover records from date2 onward; older ones get no row.
            if (item.getCreateAt() >= date2) {
                View view = View.inflate(SignInStatisticsActivity.this, R.layout.layout_item_sign_in, null);
                TextView text1 = (TextView) view.findViewById(R.id.text1);
                TextView text2 = (TextView) view.findViewById(R.id.text2);
                TextUtil.setTextSize(text1, 24 * scale);
                TextUtil.setTextSize(text2, 24 * scale);

                text1.setPadding(0, (int) (20 * scale), 0, 0);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(item.getCreateAt());

                // Setting the zone after the time keeps the same instant and makes DAY_OF_WEEK
                // read in GMT+8.
                calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

                text1.setText(DateTimeUtil.dayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)) + "：" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(new Date(item.getCreateAt())));
                text2.setText(TextUtil.getHtmlText(new String[]{"@", "#c40d26"}, new String[]{item.getAddress(), "#585858"}));
                listLayout.addView(view);
            }
            // A record from this month gets both a row and a count, while one from last month gets
            // only a row.
            if (item.getCreateAt() >= date1) {
                sign_in_count++;
            }
        }
        setCount();
    }

    protected void setCount() {
        count.setText("本月已签到" + sign_in_count + "次");
    }

    private void setInfoLayout() {
        // Each size is a base value multiplied by scale, so with a scale of 1.5 the padding of 20
        // becomes 30.
        v(R.id.layout1).setPadding((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));
        ((View) image.getParent()).setPadding(0, (int) (10 * scale), 0, (int) (10 * scale));
        rlp = (RelativeLayout.LayoutParams) image.getLayoutParams();
        rlp.width = (int) (100 * scale);
        rlp.height = (int) (100 * scale);
        rlp.rightMargin = (int) (20 * scale);
        image.setLayoutParams(rlp);
        TextUtil.setTextSize(name, 30 * scale);
        TextUtil.setTextSize(count, 26 * scale);
        // Expects BelrovikSKApplication.user to be set before this screen opens.
        FunctionUtil.setImage(image, BelrovikSKApplication.user.getPortrait());
        name.setText(BelrovikSKApplication.user.getName());
        // Shows the count before any data arrives, which is 0 at this point.
        setCount();
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(Color.WHITE);
        title.setText(R.string.title_activity_sign_in_statistics);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                // Result 0 is set before exit() so the caller sees the same code whether the
                // screen closes from this button or from the back key.
                setResult(0);
                exit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(0);
            exit();
        }
        // The back key still passes to the superclass after exit() has run.
        return super.onKeyDown(keyCode, event);
    }
}
