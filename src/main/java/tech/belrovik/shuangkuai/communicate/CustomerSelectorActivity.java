/*
 * Shows a list of customer status or level options and returns the tapped one to the caller. The
 * "mode" extra picks which string array fills the list and which title the header shows. A tap
 * returns the row's text and position in the result intent. The header back button and the back
 * key return RESULT_CANCELED.
 */
package tech.belrovik.shuangkuai.communicate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.CustomerSelectorAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;

public class CustomerSelectorActivity extends BaseActivity {

    /**
     * Read from the "mode" extra, defaulting to 0 (MODE_STATE); any value other than MODE_LEVEL
     * loads the status array.
     */
    private int mode;

    public static final int MODE_STATE = 0;
    public static final int MODE_LEVEL = 1;

    @Bind(R.id.mListView)
    ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_state_selector);
        init();
    }

    private void init() {
        mode = getIntent().getIntExtra("mode", 0);
        frameworkInit();
    }

    private void frameworkInit() {
        addHeader();
        setListView();
    }

    private void setListView() {
        int srcID = R.array.customer_management_filter_state;
        if (CustomerSelectorActivity.MODE_LEVEL == mode) {
            srcID = R.array.customer_management_filter_level;
        }
        mListView.setAdapter(new CustomerSelectorAdapter(this, srcID));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only rows on screen are children, so this reset reaches the visible rows. Each
                // row is cast to TextView, so the adapter's row views must be TextViews.
                for (int i = 0; i < mListView.getChildCount(); i++) {
                    ((TextView) mListView.getChildAt(i)).setTextColor(Color.BLACK);
                }
                TextView tv = (TextView) view;
                tv.setTextColor(0xffc40d26);
                // Reuses the launching intent, so its extras come back with "select" (the row
                // text) and "selectIndex" (the zero-based position; the third row gives 2).
                Intent intent = getIntent();
                intent.putExtra("select", tv.getText().toString());
                intent.putExtra("selectIndex", position);
                setResult(RESULT_OK, intent);
                exit();
            }
        });
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil
                .createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xffffffff);
        // The title tests mode == MODE_STATE while setListView tests mode == MODE_LEVEL; the two
        // agree for both defined constants.
        if (mode == MODE_STATE) {
            title.setText(R.string.title_activity_customer_management);
        } else {
            title.setText(R.string.title_activity_customer_level_selector);
        }
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(
                R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(RESULT_CANCELED);
                exit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before exit so the caller sees a cancel; the key event still reaches
        // the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_CANCELED);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

}
