/*
 * Shows one news item fetched by the id passed in the intent. init reads the id, sizes and pads
 * the views by scale, then requests the item. A reply with status 0 stores it in news and posts
 * -2, and the handler fills the title, creation time, content and optional image from that field.
 * A failed request, a non-zero status or an unparsable body only shows an alert, leaving the views
 * empty.
 */
package tech.belrovik.shuangkuai.enterprise;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.News;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;

/**
 * 企业新闻
 */
public class EnterpriseNewsInfoActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.date_creator)
    TextView dateCreator;
    @Bind(R.id.image)
    ImageView image;
    @Bind(R.id.content)
    TextView content;
    @Bind(R.id.join_btn)
    Button joinBtn;
    @Bind(R.id.mainLayout)
    LinearLayout mainLayout;

    /**
     * Written by the reply callback before -2 is posted, and read only when the handler runs that
     * message.
     */
    private News news;
    /**
     * Taken from the intent and passed to queryNews unchanged.
     */
    private String id;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    // Title and content go through Html.fromHtml, so any markup in them is
                    // rendered instead of shown as text.
                    title.setText(Html.fromHtml(news.getTitle()));
                    dateCreator.setText(
                            new SimpleDateFormat("yyyy年MM月dd日 HH:mm")
                                    .format(news.getCreateAt() * 1000L)
                    );
                    content.setText(Html.fromHtml(news.getContent()));
                    // isEmpty is true for null as well as "", so an item with no image path hides
                    // the image view.
                    if (TextUtils.isEmpty(news.getImagePaths())) {
                        image.setVisibility(View.GONE);
                    } else {
                        image.setVisibility(View.VISIBLE);

                        // BaseAdapter.builder is a static shared object. The three placeholders
                        // are set on it before build() produces this call's options.
                        DisplayImageOptions.Builder builder = BaseAdapter.builder;
                        builder.showImageForEmptyUri(R.drawable.none_image_background);
                        builder.showImageOnFail(R.drawable.none_image_background);
                        builder.showImageOnLoading(R.drawable.progress_circular);

                        ImageLoader.getInstance().displayImage(
								news.getImagePaths(),
                                image,
                                builder.build()
                        );
                    }
                    break;
                default:
                    break;
            }
            // Every code returns true, so the Handler's own handleMessage is never called.
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_news_info);
        init();
    }

    private void init() {
        id = getIntent().getStringExtra("id");
        frameworkInit();
        // The views are laid out first, since the -2 message writes into them.
        getData();
    }

    private void getData() {
        SKApiManager.queryNews(id, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    // A non-zero status, like a transport failure, reaches fail().
                    if (json.getShort("status") == 0) {
                        news = json.getObject("result", News.class);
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
     * Only shows the alert. Nothing is retried, and the -2 message is not sent.
     */
    public void fail() {
        showAlertDialogOnMain("加载失败");
    }

    private void frameworkInit() {
        addHeader();
        // Each size is a base value times scale. The layout gets no bottom padding.
        mainLayout.setPadding(
                (int) (20 * scale),
                (int) (20 * scale),
                (int) (20 * scale),
                0
        );
        TextUtil.setTextSize(title, 35 * scale);
        title.setPadding(0, (int) (20 * scale), 0, 0);

        TextUtil.setTextSize(dateCreator, 24 * scale);
        dateCreator.setPadding(0, (int) (20 * scale), 0, (int) (20 * scale));

        TextUtil.setTextSize(content, scale * 28f);
        content.setPadding(
                (int) (15 * scale),
                (int) (40 * scale),
                (int) (15 * scale),
                (int) (60 * scale)
        );


        // The join button is hidden, yet it is still registered with onClick.
        joinBtn.setVisibility(View.GONE);
        joinBtn.setOnClickListener(this);

        // The image gets a fixed 588 by 275 size, scaled the same way, so its proportions stay
        // constant at any scale.
        llp = (LinearLayout.LayoutParams) image.getLayoutParams();
        llp.topMargin = (int) (20 * scale);
        llp.width = (int) (588f * scale);
        llp.height = (int) (275f * scale);
        llp.leftMargin = (int) (6f * scale);
        llp.rightMargin = (int) (6f * scale);
        image.setLayoutParams(llp);
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xffC40D26);

        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);

        ((TextView) V(R.id.HEADER_TITLE_ID)).setText(R.string.title_activity_enterprise_new_info);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                exit();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                show("AA");
                break;
            case R.id.join_btn:
                show("BB");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean  is = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key leaves the same way as the header's back button.
            exit();
            is = true;
        } else {
            is = super.onKeyDown(keyCode, event);
        }
        return is;
    }
}
