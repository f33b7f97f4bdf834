/*
 * Shows the about-us screen: onCreate inflates the layout, then init adds a header and scales the
 * three bound text views. AboutUsActivity$$ViewBinder fills those fields, so they must be bound
 * before setTextLayout runs. Leaving by the header's left button or by the back key both go
 * through toBack, which reports RESULT_CANCELED before exit.
 */
package tech.belrovik.shuangkuai.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;

public class AboutUsActivity extends BaseActivity {
    @Bind(R.id.text)
    TextView text;
    @Bind(R.id.copyright)
    TextView copyright;
    @Bind(R.id.company_name)
    TextView company_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        init();
    }

    private void init() {
        frameworkInit();
    }

    private void frameworkInit() {
        addHeader();
        setTextLayout();
    }

    private void setTextLayout() {
        // Padding and text size grow with scale; with scale 1.5 the padding is (int) 30.0 = 30 and
        // the text size 36, and the cast drops any fraction from the padding.
        int padding = (int) (20 * scale);
        TextUtil.setTextSize(text, 24 * scale);
        text.setPadding(padding, padding, padding, padding);

        TextUtil.setTextSize(copyright, 24 * scale);
        copyright.setPadding(padding, padding, padding, padding);

        TextUtil.setTextSize(company_name, 24 * scale);
        company_name.setPadding(padding, padding, padding, padding);
    }

    /**
     * Styling follows addView so that the header's title and left button are in the view tree when
     * they are looked up; the activity itself receives the left button's clicks.
     */
    private final void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xffffffff);
        title.setText(R.string.about_us);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            default:
                break;
        }
    }

    private void toBack() {
        setResult(RESULT_CANCELED);
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // The back key is consumed by returning true, so super does not handle it again; every
        // other key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
}
