/*
 * Builds an order details screen: a colored header with a back button, a result banner with an
 * icon and status text, a consignee, phone and address block, and a pull-to-refresh list. onCreate
 * sets the layout and then runs init, which calls frameworkInit, which runs the four setup steps.
 * Those steps size the bound views by multiplying base pixel values by scale, then fill them with
 * fixed text. The refresh and load callbacks end their animations at once, and both the header
 * back button and the back key set RESULT_CANCELED and call exit.
 */
package tech.belrovik.shuangkuai.storage;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.OrderInfoListViewAdapter;
import tech.belrovik.shuangkuai.api.model.SalesOrder;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class OrderInfoActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    @Bind(R.id.info_layout)
    View info_layout;

    @Bind(R.id.location_icon)
    ImageView location_icon;

    @Bind(R.id.consignee)
    TextView consignee;

    @Bind(R.id.phoneNumber)
    TextView phoneNumber;

    @Bind(R.id.location)
    TextView location;

    @Bind(R.id.result_layout)
    View result_layout;

    @Bind(R.id.result_icon)
    ImageView result_icon;

    @Bind(R.id.result_text)
    TextView result_text;

    private AbPullToRefreshView mAbPullToRefreshView;// 刷新视图
    private ListView mListView;// 列表
    /**
     * Starts empty and is passed to the adapter in setListView.
     */
    private List<SalesOrder> list = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        init();
    }

    private void init() {
        frameworkInit();
    }

    /**
     * Called from onCreate only after setContentView, so the layout these steps size and fill is
     * already in place.
     */
    private void frameworkInit() {
        addHeader();
        setResultLayout();
        setInfoLayout();
        setListView();
    }

    private void setListView() {
        mAbPullToRefreshView = (AbPullToRefreshView) V(R.id.mPullRefreshView);
        mListView = (ListView) V(R.id.mListView);

        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);

        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

        // Created after both refresh listeners are registered, and given the list field as its
        // data.
        adapter = new OrderInfoListViewAdapter(this,list);
        mListView.setAdapter(adapter);
    }


    private void setInfoLayout() {
        rlp = (RelativeLayout.LayoutParams) location_icon.getLayoutParams();
        // Sizes are base pixel values times scale, truncated by the int cast: with scale 1.5 the
        // icon becomes 66 by 66 and its right margin 15.
        rlp.height = (int) (scale * 44);
        rlp.width = (int) (scale * 44);
        rlp.rightMargin = (int) (scale * 10);
        location_icon.setLayoutParams(rlp);

        // Padding is set on the consignee's parent view, not on the consignee itself; with scale
        // 1.5 it is 30 left, 0 right and 37 top and bottom, since 37.5 is truncated.
        View parent = ((View) consignee.getParent());

        parent.setPadding((int) (scale * 20), (int) (scale * 25), 0, (int) (scale * 25));

        consignee.setPadding(0, 0, (int) (scale * 40), (int) (scale * 15));


        TextUtil.setTextSize(consignee, scale * 26);
        TextUtil.setTextSize(phoneNumber, scale * 26);
        TextUtil.setTextSize(location, scale * 22);

        consignee.setText("\ufffd\u057b\ufffd\ufffd\u02e3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        phoneNumber.setText("13333333333");
        location.setText("\ufffd\u057b\ufffd\ufffd\ufffd\u05b7\ufffd\ufffd");
    }

    private void setResultLayout() {
        // The banner gets 45 × scale vertical padding. The icon's params are cast to
        // RelativeLayout.LayoutParams, so the layout must keep result_icon inside a RelativeLayout
        // or the cast throws.
        result_layout.setPadding(0, (int) (scale * 45), 0, (int) (scale * 45));

        rlp = (RelativeLayout.LayoutParams) result_icon.getLayoutParams();
        rlp.height = (int) (scale * 90);
        rlp.width = (int) (scale * 90);
        result_icon.setLayoutParams(rlp);

        result_icon.setImageResource(R.drawable.success_icon);

        TextUtil.setTextSize(result_text, scale * 36);

        result_text.setText(R.string.order_pay_state_success);
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        TextView title = ((TextView) V(R.id.HEADER_TITLE_ID));
        title.setTextColor(Color.WHITE);
        title.setText(R.string.title_activity_order_info);

        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);

        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // In this class only the header back button gets this activity as its click listener; the
        // other two cases pass a fixed message string to show.
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(RESULT_CANCELED);
                exit();
                break;

            case R.id.order_info_btn:
                show("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                break;

            case R.id.back_to_home_btn:
                show("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04b3");
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // RESULT_CANCELED is set before exit so that a caller waiting for a result sees a
                // cancel; the key event is still passed to super.onKeyDown afterwards.
                setResult(RESULT_CANCELED);
                exit();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Ends the footer loading state at once without fetching anything, so the list is not
        // extended.
        view.onFooterLoadFinish();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Likewise ends the header refresh at once and leaves the list unchanged.
        view.onHeaderRefreshFinish();
    }
}
