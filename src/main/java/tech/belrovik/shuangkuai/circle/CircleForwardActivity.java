/*
 * Shows a tweet passed in the launching intent and lets the user add text and repost it. onCreate
 * sets the layout, then init reads the id and tweet extras, sizes the views through frameworkInit
 * and addHeader, and fills in the quoted tweet. The header's right button sends the text through
 * SKApiManager.repostTweet. The activity exits with RESULT_OK only when the server reports status
 * 0, and with RESULT_CANCELED from the back button or back key.
 */
package tech.belrovik.shuangkuai.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Tweet;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.tools.WindowSizeUtil;

public class CircleForwardActivity extends BaseActivity {
    @Bind(R.id.edit) EditText edit;
    @Bind(R.id.at) TextView at;
    @Bind(R.id.content) TextView content;
    @Bind(R.id.image) ImageView image;
    /**
     * Id of the tweet to repost, read from the intent; it is 0 when the extra is missing, and
     * forward still sends that value.
     */
    private Long id;
    /**
     * Tweet shown below the input, supplying the user name, the content and the first image URL.
     */
    private Tweet tweet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_forward);
        init();
    }

    private void init() {
        id = getIntent().getLongExtra("id", 0);
        tweet = (Tweet) getIntent().getSerializableExtra("tweet");
        frameworkInit();
        // Any exception thrown in this block, for example while reading the data list, hides the
        // image area instead of escaping init.
        try {
            // The first entry of getDatas is used as the image URL; a null or empty list, or an
            // empty first entry, hides the image area.
            if (tweet.getDatas() != null && tweet.getDatas().size() >= 1 && !TextUtils.isEmpty(tweet.getDatas().get(0))) {
                v(R.id.image_layout).setVisibility(View.VISIBLE);
                // This builder is the static one from BaseAdapter, not a copy, so the placeholder
                // settings made here stay on it.
                DisplayImageOptions.Builder b = BaseAdapter.builder;
                b.showImageForEmptyUri(R.drawable.none_image_background);
                b.showImageOnFail(R.drawable.none_image_background);
                b.showImageOnLoading(R.drawable.progress_circular);
                // The image is requested at half the window width in both dimensions; for example,
                // a 1080 px wide window gives size 540 and a URL ending in ?w=540&h=540&q=20.
                int size = (int) (WindowSizeUtil.getWindowWidth(this) / 2.0f);
                ImageLoader.getInstance().displayImage(tweet.getDatas().get(0) + "?w=" + size + "&h=" + size + "&q=20", image, b.build());
            }else {
                v(R.id.image_layout).setVisibility(View.GONE);
            }
        }catch (Exception e){
            v(R.id.image_layout).setVisibility(View.GONE);
        }
        at.setText("@" + tweet.getUserName());
        content.setText(tweet.getContent());
    }

    private void frameworkInit(){
        addHeader();
        // Each size below is a base value multiplied by scale, so scale 1.5 gives 30 px of padding
        // and a 240 px square image area.
        int size = (int) (20 * scale);
        v(R.id.layout).setPadding(size, size, size, 0);
        edit.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (10 * scale));
        TextUtil.setTextSize(edit, 30 * scale);
        TextUtil.setTextSize(at, 28 * scale);
        TextUtil.setTextSize(content, 24 * scale);
        // addHeader, which runs first, also assigns rlp, so each use replaces it with new
        // LayoutParams.
        rlp = new RelativeLayout.LayoutParams((int) (160 * scale), (int) (160 * scale));
        rlp.rightMargin = (int) (20 * scale);
        rlp.setMargins((int) (10 * scale), (int) (10 * scale), (int) (20 * scale), (int) (10 * scale));
        v(R.id.image_layout).setLayoutParams(rlp);
    }

    /**
     * 添加Header视图
     */
    private final void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xffffffff);
        title.setText(R.string.title_activity_circle_forward);

        // 返回
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        // Both header buttons send their clicks to this activity's onClick, which tells them apart
        // by view id.
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        // 发表
        Button right = (Button) V(R.id.HEADER_RIGHT_BTN_ID);
        right.setText(R.string.publish);
        right.setOnClickListener(this);
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The publish button uses WRAP_CONTENT and is centred vertically, and its right padding
        // scales like the other dimensions.
        right.setLayoutParams(rlp);
        right.setPadding(0, 0, (int) (20 * scale), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                String text = edit.getText().toString();
                // The limit counts chars from String.length: 7000 characters are sent, while 7001
                // only shows the count in a message and nothing is sent.
                if(text.length() > 7000){
                    show("你已输入" + text.length() + "个字，转发内容不得多于7000个字。");
                }else{
                    forward(text);
                }
                break;
        }
    }

    private void forward(String text){
        // Failure is reported for a network error and for any reply without status 0. On success
        // the result is set before exit, so the caller sees RESULT_OK.
        SKApiManager.repostTweet(id, text, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("转发失败。");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                Short status = null;
                try {
                    status = JSON.parseObject(body).getShort("status");
                } catch (RuntimeException e) {
                    // A reply that cannot be read as a status is reported as a failure below.
                }
                // Only a parsed status of exactly 0 counts as success; a missing status key leaves
                // status null and takes the failure branch.
                if (status != null && status == 0){
                    setResult(RESULT_OK);
                    exit();
                }else{
                    showAlertDialogOnMain("转发失败。");
                }
            }
        });
    }

    private void toBack(){
        // RESULT_CANCELED is set before exit so the caller can tell leaving apart from a
        // successful repost.
        setResult(RESULT_CANCELED);
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode){
            // The back key also records RESULT_CANCELED through toBack, and the event is then
            // still passed to the base handler.
            toBack();
        }
        return super.onKeyDown(keyCode, event);
    }
}
