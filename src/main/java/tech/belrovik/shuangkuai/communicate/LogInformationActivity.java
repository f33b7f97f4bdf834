/*
 * Shows one work-log entry read from the local work_log table by the "id" extra: title, content,
 * creation time and the signed-in user's portrait, with a header title picked by the entry's type.
 * init reads the id, then frameworkInit builds the header, which sets the title field, and the
 * layout, and only then getData queries and fills the views, since it writes to title. When no row
 * matches, the activity leaves with RESULT_CANCELED, as the header button and back key also do.
 */
package tech.belrovik.shuangkuai.communicate;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.text.SimpleDateFormat;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.model.WorkLog;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.CircleImageView;

public class LogInformationActivity extends BaseActivity {

    @Bind(R.id.image)
    CircleImageView image;
    @Bind(R.id.text1)
    TextView text1;
    @Bind(R.id.text2)
    TextView text2;
    @Bind(R.id.text3)
    TextView text3;

    private SQLiteDatabase db;
    private String id;
    private WorkLog wl;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_log_information);
        init();
    }

    private void init() {
        id = getIntent().getStringExtra("id");
        frameworkInit();
        getData();
    }

    private void getData() {
        db = DBUtil.getInstance(this).getWritableDatabase();
        String sql = "select * from work_log where ID=?";
        // String.valueOf on a null id yields "null", so a missing extra queries for that text and
        // normally finds no row.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(id)});
        // Only the first matching row is used.
        if (c.moveToFirst()) {
            wl = new WorkLog();
            wl.setId(c.getString(c.getColumnIndex("ID")));
            wl.setTitle(c.getString(c.getColumnIndex("title")));
            wl.setCreateAt(c.getLong(c.getColumnIndex("create_at")));
            wl.setContent(c.getString(c.getColumnIndex("content")));
            wl.setObjectId(c.getString(c.getColumnIndex("object_id")));
            wl.setUserId(c.getString(c.getColumnIndex("user_id")));
            wl.setType(c.getInt(c.getColumnIndex("type")));
        }
        c.close();
        // wl is assigned only when a row was found, so null here means no match.
        if (wl == null) {
            toBack();
        } else {
            // The portrait is the signed-in user's, not looked up from the entry's user_id.
            FunctionUtil.setImage(image, BelrovikSKApplication.user.getPortrait());
            text1.setText(wl.getTitle());
            text2.setText(wl.getContent());
            // create_at is read as seconds and multiplied to milliseconds: 1500 becomes 1500000.
            text3.setText(new SimpleDateFormat("yy年MM月dd日 HH:mm", Locale.getDefault()).format(wl.getCreateAt() * 1000L));
            // Types other than 0 and 2 leave the header title as createHeader set it.
            switch (wl.getType()) {
                case 0:
                    title.setText(R.string.title_activity_log_information);
                    break;
                case 2:
                    title.setText(R.string.title_activity_comment_information);
                    break;
            }
        }
    }

    private void frameworkInit() {
        addHeader();
        setInfoLayout();
    }

    private void setInfoLayout() {
        v(R.id.layout).setPadding((int) (scale * 20), (int) (scale * 20), (int) (scale * 20), (int) (scale * 20));
        // rlp is a field this class does not declare; it sizes the portrait to a 100 * scale
        // square with margins that separate it from the text.
        rlp = (RelativeLayout.LayoutParams) image.getLayoutParams();
        rlp.width = (int) (scale * 100);
        rlp.height = (int) (scale * 100);
        rlp.rightMargin = (int) (scale * 20);
        rlp.bottomMargin = (int) (scale * 20);
        image.setLayoutParams(rlp);
        TextUtil.setTextSize(text1, scale * 26);
        TextUtil.setTextSize(text2, scale * 26);
        TextUtil.setTextSize(text3, scale * 20);
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader
                (LogInformationActivity.this, 0));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xffffffff);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
        }
    }

    private void toBack() {
        setResult(RESULT_CANCELED);
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode)
            toBack();
        // The key event is still passed to super after toBack().
        return super.onKeyDown(keyCode, event);
    }
}
