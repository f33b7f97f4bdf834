/*
 * Shows one company's detail screen, keyed by the "id" intent extra. Setup builds the header,
 * sizes the info block, adds the tab strip and attaches five fragment pages. The company query
 * then runs on an OkHttp callback thread, stores the parsed result in `company`, and posts message
 * -2. On the main thread, that message fills in the name, follower count, logo and follow button.
 * The follow toggle uses the same message to redraw. Tab index and pager position are kept equal
 * in both directions.
 */
package tech.belrovik.shuangkuai.enterprise;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Company;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseFragment2;
import tech.belrovik.shuangkuai.baseclass.BaseViewPagerAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.ScrollableViewPager;

public class EnterpriseInfoActivity extends BaseActivity {

    @Bind(R.id.like)
    Button like;
    @Bind(R.id.enterpriseInfo_info_image)
    ImageView enterpriseImage;
    @Bind(R.id.enterpriseInfo_info_name)
    TextView enterpriseName;
    @Bind(R.id.enterpriseInfo_info_like_count)
    TextView enterpriseLikeCount;
    @Bind(R.id.enterpriseInfo_page_choose)
    LinearLayout pageChooseLayout;
    @Bind(R.id.enterpriseInfo_viewPager)
    ScrollableViewPager viewPager;

    private String id;
    private Company company;
    private EditText headerEdit;
    private Button headerSearchBtn;

    /**
     * Runs on the main thread, so view updates from network callbacks are routed through it. Only
     * -2 does any work. Every message returns true, including ones that match no case.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    //主view
                    enterpriseName.setText(company.getName());
                    // The follower count is followed by a fixed suffix, so 12 followers shows as
                    // "12人关注".
                    enterpriseLikeCount.setText(company.getFollowers() + "人关注");
                    FunctionUtil.setImage(enterpriseImage, company.getLogoPath());
                    setLikeBtn();
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_info);
        init();
    }

    /**
     * A missing or empty "id" closes the screen with a cancelled result before any views are built
     * or any request is sent.
     */
    private void init() {
        id = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            toBack();
        } else {
            System.out.println(id);
            // The views and the pages are set up before the query starts, so the -2 handler always
            // finds the bound views ready.
            frameworkInit();
            getData();
        }
    }

    /**
     * Any of three things ends in fail(): a transport error, a status other than 0, or an
     * exception while parsing the body.
     */
    private void getData() {
        SKApiManager.queryCompany(id, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0) {
                        // `company` is assigned before -2 is sent, so the handler reads the newly
                        // parsed object.
                        company = JSON.parseObject(json.getString("result"), Company.class);
                        handler.sendEmptyMessage(-2);
                    } else {
                        fail();
                    }
                } catch (Exception e) {
                    fail();
                }
            }
        });
    }

    /**
     * Called from OkHttp callback threads, not from the main thread.
     */
    private void fail() {
        showAlertDialogOnMain("数据获取失败。");
    }

    private void setLike() {
        // company data not loaded yet
        if (company == null) {
            return;
        }
        // Sends the opposite of the current state: 0 if already followed, 1 if not. On success the
        // local flag is set to the sent value and redrawn without querying again.
        final int target = company.getIsFollow() ? 0 : 1;
        SKApiManager.followCompany(id, target, new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (JSON.parseObject(response.body().string()).getShort("status") == 0) {
                        company.setIsFollow(target);
                        handler.sendEmptyMessage(-2);
                    } else {
                        // On failure, neither `company` nor the button changes, so the screen
                        // still shows the last confirmed state.
                        operationFail();
                    }
                } catch (Exception e) {
                    operationFail();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                operationFail();
            }
        });
    }

    private void operationFail() {
        showAlertDialogOnMain("操作失败。");
    }

    /**
     * Needs a non-null `company`. It is reached only through the -2 message, which is sent after
     * `company` is set. Followed shows a gray background with the islike text; not followed shows
     * red with the like text.
     */
    private void setLikeBtn() {
        if (company.getIsFollow()) {
            like.setBackgroundResource(R.drawable.like_button_gray_background);
            like.setText(R.string.enterprise_list_item_islike);
        } else {
            like.setBackgroundResource(R.drawable.like_button_red_background);
            like.setText(R.string.enterprise_list_item_like);
        }
    }

    /**
     * The tab strip must exist before the pager gets its page-change listener, because that
     * listener restyles tabs by index.
     */
    private void frameworkInit() {
        addHeader();
        addInfoLayout();
        addPageChooseItem();
        setViewPager();
    }

    private void setViewPager() {
        // A limit of 5 with five pages keeps every page alive once it has been created, so
        // switching tabs does not rebuild fragments.
        viewPager.setOffscreenPageLimit(5);
        // The page order must match the order of the strings in R.array.enterprise_info_choose.
        // Tab i moves the pager to position i, and selecting position i highlights tab i.
        List<BaseFragment2> list = new ArrayList<>();
        list.add(EnterpriseInfoHomeFragment.getInstance(id));
        list.add(EnterpriseInfoMerchandiseFragment.getInstance(id));
        list.add(EnterpriseInfoActivityFragment.getInstance(id));
        list.add(EnterpriseInfoCouponFragment.getInstance(id));
        list.add(EnterpriseInfoNewFragment.getInstance(id));
        viewPager.setAdapter(new BaseViewPagerAdapter(getSupportFragmentManager(), list));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step when the user swipes between pages instead of
                // tapping a tab.
                setPageChooseItemStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void addPageChooseItem() {
        // Clears old tabs first, so a repeated call does not add a second set.
        pageChooseLayout.removeAllViews();
        // Sizes are scaled by `scale`. With scale 1.5, the side padding is 30 px and each tab is
        // 75 px tall.
        pageChooseLayout.setPadding((int) (20 * scale), 0, (int) (20 * scale), 0);
        int index = 0;
        for (String str : getResources().getStringArray(R.array.enterprise_info_choose)) {
            View view = View.inflate(this, R.layout.layout_item_enterprise_page_selector, null);
            TextView tv = (TextView) view.findViewById(R.id.text);
            tv.setText(str);
            TextUtil.setTextSize(tv, 20 * scale);
            // A width of 0 with weight 1 makes every tab share the strip's width equally.
            llp = new LinearLayout.LayoutParams(0, (int) (50 * scale));
            llp.weight = 1;
            view.setLayoutParams(llp);
            // The view id is set to the tab's position (0, 1, 2, …). onClick reads it back as both
            // the tab index and the pager position.
            view.setId(index++);
            pageChooseLayout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setPageChooseItemStyle(view.getId());
                    try {
                        viewPager.setCurrentItem(view.getId());
                    } catch (Exception e) {
                    }
                }
            });
        }
        // The first tab is highlighted from the start to match the pager's initial page 0.
        setPageChooseItemStyle(0);
    }

    /**
     * Resets every tab to black text with a gray underline, then colours only the chosen one red.
     * The index must be a valid child position, or getChildAt returns null and the cast call
     * fails.
     */
    private void setPageChooseItemStyle(int index) {
        for (int i = 0; i < pageChooseLayout.getChildCount(); i++) {
            ((TextView) pageChooseLayout.getChildAt(i).findViewById(R.id.text)).setTextColor(Color.BLACK);
            pageChooseLayout.getChildAt(i).findViewById(R.id.buttom).setBackgroundColor(0xffb8b8b8);
        }
        ((TextView) pageChooseLayout.getChildAt(index).findViewById(R.id.text)).setTextColor(0xffc30d2e);
        pageChooseLayout.getChildAt(index).findViewById(R.id.buttom).setBackgroundColor(0xffc30d2e);
    }

    private void addInfoLayout() {
        // All four paddings are 20 * scale, for example 40 px at scale 2.
        V(R.id.enterpriseInfo_info_layout).setPadding((int) (scale * 20), (int) (scale * 20), (int) (scale * 20), (int) (scale * 20));
        //左侧图片
        rlp = (RelativeLayout.LayoutParams) enterpriseImage.getLayoutParams();
        rlp.width = (int) (scale * 150);
        rlp.height = (int) (scale * 150);
        rlp.rightMargin = (int) (scale * 10);
        enterpriseImage.setLayoutParams(rlp);
        // This local image shows until the -2 handler loads the company's logo path.
        enterpriseImage.setImageResource(R.drawable.enterprise_icon_dianxin);

        //公司名字
        TextUtil.setTextSize(enterpriseName, 24 * scale);
        enterpriseName.setPadding(0, (int) (scale * 10), 0, 0);

        //关注人数
        TextUtil.setTextSize(enterpriseLikeCount, 18 * scale);
        enterpriseLikeCount.setPadding(0, 0, 0, (int) (scale * 10));

        //关注按钮
        rlp = (RelativeLayout.LayoutParams) like.getLayoutParams();
        rlp.width = (int) (scale * 100);
        rlp.height = (int) (scale * 50);
        rlp.topMargin = (int) (scale * 10);
        rlp.rightMargin = (int) (scale * 20);
        like.setLayoutParams(rlp);
        like.setPadding(0, 0, 0, 0);
        TextUtil.setTextSize(like, 20 * scale);
        // Clicks on the like button are routed to onClick, which calls setLike.
        like.setOnClickListener(this);
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        ((TextView) V(R.id.HEADER_TITLE_ID)).setText(R.string.enterprise_info_title);
        V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.header_scanner_icon);
        V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);
    }

    /**
     * Handles back, QR code and follow clicks. Every other id, including the tab ids, falls
     * through to default.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                FunctionUtil.toQrcode(this);
                break;
            case R.id.like:
                setLike();
                break;
            default:
                break;
        }
    }

    private void search() {
        show("搜索:" + headerEdit.getText().toString());
        hideKeyboard();
    }

    /**
     * The back key is consumed here and leaves with a cancelled result. All other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            toBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Sets RESULT_CANCELED before leaving, both for the back key and for a missing id.
     */
    private void toBack() {
        setResult(RESULT_CANCELED);
        exit();
    }

}
