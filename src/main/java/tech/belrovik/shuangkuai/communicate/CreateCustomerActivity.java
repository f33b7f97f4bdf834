/*
 * Shows a form for creating or editing one row of the local SQLite Customer table. With no "id"
 * extra the form starts blank, and saving inserts a new row with a fresh UUID and creation time.
 * With an id, getData loads that row into the form and saving updates it in place. State and level
 * are picked in CustomerSelectorActivity, whose chosen text comes back through onActivityResult;
 * isEmpty later maps that text back to its index in the string arrays. Phone numbers are edited as
 * one inflated row per number inside phone_layout and stored as a single comma-joined string.
 */
package tech.belrovik.shuangkuai.communicate;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Customer;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.TextUtil;

/***
 * 创建/修改 客户
 */

public class CreateCustomerActivity extends BaseActivity {

    @Bind(R.id.phone_layout)
    LinearLayout phone_layout;//插入电话的线性布局，每条电话信息占一个水平线性布局

    @Bind(R.id.create_customer_simple_name)
    EditText create_customer_simple_name;//客户简称

    @Bind(R.id.create_customer_full_name)
    EditText create_customer_full_name;//客户全称

    @Bind(R.id.create_customer_id)
    EditText create_customer_id;//客户编号

    @Bind(R.id.create_customer_address)
    EditText create_customer_address;//地址

    @Bind(R.id.create_customer_website)
    EditText create_customer_website;//官网

    @Bind(R.id.create_customer_description)
    EditText create_customer_description;//公司描述

    @Bind(R.id.create_customer_add_phone)
    Button create_customer_add_phone;//添加电话按钮

    @Bind(R.id.create_customer_state_layout)
    View create_customer_state_layout;//状态选择列表

    @Bind(R.id.create_customer_level_layout)
    View create_customer_level_layout;//级别选择列表

    @Bind(R.id.create_customer_state_hint_text)
    TextView create_customer_state_hint_text;//状态选择器文字

    @Bind(R.id.create_customer_level_hint_text)
    TextView create_customer_level_hint_text;//级别选择器文字

    /**
     * id is the row being edited and is null in create mode. The other strings are read from the
     * form by isEmpty just before save writes them.
     */
    private String id, fullName, name, cID, address, web, description, phone;
    /**
     * Indexes into the state and level string arrays. Each keeps its default 0, or its last
     * matched value, when the shown text matches no array entry.
     */
    private int status, level;
    /**
     * Set only by getData, and only when the query finds a row.
     */
    private Customer cu;
    /**
     * Opened lazily: by getData in edit mode, otherwise by save on first use.
     */
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_customer);
        init();
    }

    /***
     * 初始化
     */
    private void init() {
        // A null id selects create mode; any non-null value is treated as the primary key of an
        // existing row.
        id = getIntent().getStringExtra("id");
        frameworkInit();
        if (id != null) {
            getData();
        }
    }

    /***
     * 获取客户数据。
     */
    private void getData() {
        db = DBUtil.getInstance(this).getWritableDatabase();
        String sql = "select * from Customer where ID=?";
        // The id is passed as a bound argument, not concatenated into the SQL.
        Cursor c = db.rawQuery(sql, new String[]{id});
        // Only the first matching row is read. If there is none, cu stays null and the else branch
        // below is skipped.
        if (c.moveToFirst()) {
            cu = new Customer();
            cu.setId(c.getString(c.getColumnIndex("ID")));
            cu.setName(c.getString(c.getColumnIndex("name")));
            cu.setFullname(c.getString(c.getColumnIndex("fullname")));
            cu.setAddress(c.getString(c.getColumnIndex("address")));
            cu.setWebsite(c.getString(c.getColumnIndex("website")));
            cu.setIntro(c.getString(c.getColumnIndex("intro")));
            cu.setStatus(c.getInt(c.getColumnIndex("status")));
            cu.setLevel(c.getInt(c.getColumnIndex("level")));
            cu.setPhone(c.getString(c.getColumnIndex("telephone")));
            cu.setCno(c.getString(c.getColumnIndex("cno")));
        }
        c.close();
        // A missing row shows a message and leaves with RESULT_CANCELED, so the form is never
        // shown empty in edit mode.
        if (cu == null) {
            show("客户数据异常");
            toBack();
        } else {
            create_customer_full_name.setText(cu.getFullname());
            create_customer_simple_name.setText(cu.getName());
            create_customer_id.setText(cu.getCno());
            create_customer_address.setText(cu.getAddress());
            create_customer_website.setText(cu.getWebsite());
            create_customer_description.setText(cu.getIntro());
            // The stored status and level are used directly as array indexes. A value outside the
            // array's range throws ArrayIndexOutOfBoundsException.
            create_customer_state_hint_text.setText(getResources().getStringArray(R.array.customer_management_filter_state)[cu.getStatus()]);
            create_customer_level_hint_text.setText(getResources().getStringArray(R.array.customer_management_filter_level)[cu.getLevel()]);
            // Numbers are stored comma-joined. For example, "123,,456" splits into "123", "" and
            // "456", and yields two phone rows because empty parts are skipped.
            String[] phones = cu.getPhone().split(",");
            for (int i = 0; i < phones.length; i++) {
                if (!"".equals(phones[i])) {
                    // addPhoneLayout appends its row last, so the child at count minus one is the
                    // row just added, and its edit field receives this number.
                    addPhoneLayout();
                    ((EditText) phone_layout.getChildAt(phone_layout.getChildCount() - 1).findViewById(R.id.edit)).setText(phones[i]);
                }
            }
        }
    }

    /***
     * 创建组件
     */
    private void frameworkInit() {
        // The header is added before the form fields are styled.
        addHeader();
        setInfoLayout();
    }

    /***
     * 添加电话
     */
    public void addPhoneLayout() {
        // The child count before adding becomes the new row's view id, so rows get ids 0, 1, 2 and
        // so on in order.
        int index = phone_layout.getChildCount();
        View v = View.inflate(this, R.layout.layout_item_create_customer_add_phone, null);
        v.setId(index);
        TextView tv = (TextView) v.findViewById(R.id.text);
        // Sizes scale with the screen factor. For example, with scale 1.5 the text size is 45 and
        // the vertical padding is 30.
        TextUtil.setTextSize(tv, scale * 30);
        tv.setPadding(0, (int) (scale * 20), 0, (int) (scale * 20));
        tv.setText(R.string.create_customer_phone);
        EditText et = (EditText) v.findViewById(R.id.edit);
        TextUtil.setTextSize(et, scale * 30);
        et.setPadding((int) (scale * 20), 0, (int) (scale * 20), 0);
        phone_layout.addView(v);
    }

    /***
     * 创建布局
     */
    private void setInfoLayout() {
        // v(...) looks up views of the content layout by id. Each row is indented by scale times
        // 20.
        v(R.id.baseInfo_layout).setPadding((int) (scale * 20), 0, 0, 0);
        phone_layout.setPadding((int) (scale * 20), 0, 0, 0);
        for (int i : new int[]{R.id.create_customer_simple_name_text, R.id.create_customer_full_name_text,
                R.id.create_customer_id_text, R.id.create_customer_address_text,
                R.id.create_customer_website_text, R.id.create_customer_description_text,
                R.id.create_customer_state_text, R.id.create_customer_level_text,
                R.id.create_customer_state_hint_text, R.id.create_customer_level_hint_text}) {
            View v = v(i);
            TextUtil.setTextSize(v, scale * 30);
            // The selector labels and their hint texts also get left padding. The other labels get
            // only top and bottom padding.
            if (i == R.id.create_customer_state_text || i == R.id.create_customer_level_text || i == R.id.create_customer_state_hint_text || i == R.id.create_customer_level_hint_text) {
                v.setPadding((int) (scale * 20), (int) (scale * 20), 0, (int) (scale * 20));
            } else {
                v.setPadding(0, (int) (scale * 20), 0, (int) (scale * 20));
            }
        }
        for (EditText v : new EditText[]{create_customer_simple_name, create_customer_full_name,
                create_customer_id, create_customer_address, create_customer_website,
                create_customer_description}) {
            TextUtil.setTextSize(v, scale * 30);
            v.setPadding((int) (scale * 20), 0, (int) (scale * 20), 0);
        }
        // Taps on both selector rows go to onClick, which opens the selector screen.
        create_customer_state_layout.setOnClickListener(this);
        create_customer_level_layout.setOnClickListener(this);

        for (int i : new int[]{R.id.create_customer_state_icon, R.id.create_customer_level_icon}) {
            View v = v(i);
            // The cast assumes both icons sit in a RelativeLayout. The icons become squares of
            // scale times 30 with equal side margins.
            rlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            rlp.width = (int) (scale * 30);
            rlp.height = (int) (scale * 30);
            rlp.leftMargin = (int) (scale * 20);
            rlp.rightMargin = (int) (scale * 20);
            v.setLayoutParams(rlp);
        }
        /***
         * 添加电话
         */
        TextUtil.setTextSize(create_customer_add_phone, scale * 30);
        create_customer_add_phone.setPadding(0, (int) (scale * 20), 0, (int) (scale * 20));
        create_customer_add_phone.setOnClickListener(this);
    }

    /***
     * 创建包含标题、左侧返回按钮、右侧保存按钮的标题栏
     */
    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        // Red header background with a white title.
        V(R.id.header).setBackgroundColor(0xFFC40D26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xFFFFFFFF);
        title.setText(R.string.title_activity_customer_management);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        Button right = (Button) V(R.id.HEADER_RIGHT_BTN_ID);
        right.setText(R.string.save);
        right.setOnClickListener(this);
        // Replaces the save button's layout params with wrap-content, vertically centred ones,
        // which drops any rules it had before.
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        right.setLayoutParams(rlp);
        right.setPadding(0, 0, (int) (scale * 20), 0);
    }

    @Override
    public void onClick(View v) {
        // intent stays null except in the two selector cases, so only those start another
        // activity.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID://返回按钮

                toBack();
                break;
            case R.id.HEADER_RIGHT_BTN_ID://右上角保存按钮，完成新建或修改

                // isEmpty both validates the form and copies its values into the fields that save
                // writes, so it must run first.
                if (!isEmpty()) {
                    save();
                }
                break;
            case R.id.create_customer_add_phone://添加电话按钮，添加一个水平线性布局

                addPhoneLayout();
                break;
            // Falls through to the level case. Both open the same selector and differ only in the
            // mode extra: 0 for state, 1 for level.
            case R.id.create_customer_state_layout://状态选择器，提供一个选项列表

            case R.id.create_customer_level_layout://客户级别选择器，提供一个选项列表，同状态选择器。

                intent = new Intent(this, CustomerSelectorActivity.class);
                if (R.id.create_customer_state_layout == v.getId()) {
                    intent.putExtra("mode", 0);
                } else {
                    intent.putExtra("mode", 1);
                }
                break;
            default:
                break;
        }
        if (intent != null) {
            // Both selectors use request code 0. onActivityResult tells them apart by the mode
            // extra the selector returns.
            sAR(intent, 0);
        }
    }

    /***
     * 读取用户输入，客户全称为空时提示并返回 true
     */
    private boolean isEmpty() {
        /***
         * 读取各个视图
         */
        fullName = create_customer_full_name.getText().toString();//客户全称
        // Only the full name is required; every other field may be an empty string.
        if (!TextUtils.isEmpty(fullName)) {
            name = create_customer_simple_name.getText().toString();//客户简称
            cID = create_customer_id.getText().toString();//客户编号
            address = create_customer_address.getText().toString();//地址
            web = create_customer_website.getText().toString();//官网
            description = create_customer_description.getText().toString();//公司描述
            /***
             * 状态
             */
            String[] sArr = getResources().getStringArray(R.array.customer_management_filter_state);
            // Maps the displayed text back to its position. For example, if the hint equals the
            // entry at index 2, status becomes 2.
            for (int i = 0; i < sArr.length; i++) {
                if (sArr[i].equals(create_customer_state_hint_text.getText().toString())) {
                    status = i;
                    break;
                }
            }
            /***
             * 级别
             */
            String[] lArr = getResources().getStringArray(R.array.customer_management_filter_level);
            for (int i = 0; i < lArr.length; i++) {
                if (lArr[i].equals(create_customer_level_hint_text.getText().toString())) {
                    level = i;
                    break;
                }
            }
            //电话
            StringBuilder sb = new StringBuilder();
            // Skips empty rows, but the comma test compares against the total row count. For
            // example, rows "123", "" give "123,", while rows "", "456" give "456".
            for (int i = 0; i < phone_layout.getChildCount(); i++) {
                String s = ((EditText) phone_layout.getChildAt(i).findViewById(R.id.edit)).getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    sb.append(s);
                    if (i < phone_layout.getChildCount() - 1) {
                        sb.append(',');
                    }
                }
            }
            phone = sb.toString();
            // false means the input is valid and the caller goes on to save.
            return false;
        } else {
            // Shows the alert and returns true, so onClick does not save.
            showAlertDialog("请输入客户全称。");
        }
        return true;
    }

    /***
     * 输入合法，创建客户数据，存入数据库
     */
    private void save() {
        // In create mode getData never ran, so the database is opened here.
        if (db == null) {
            db = DBUtil.getInstance(this).getWritableDatabase();
        }
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("fullname", fullName);
        cv.put("cno", cID);
        cv.put("address", address);
        cv.put("website", web);
        cv.put("telephone", phone);
        cv.put("intro", description);
        cv.put("status", status);
        cv.put("level", level);

        String hint;
        long err;

        if (id == null) {
            // A new row gets its key from SKApiManager.uuid(), and create_at is stored in whole
            // seconds (milliseconds divided by 1000).
            cv.put("ID", SKApiManager.uuid());
            cv.put("create_at", System.currentTimeMillis() / 1000);
            hint = "添加失败。";
            // insert returns -1 on failure, which the check below catches.
            err = db.insert("Customer", null, cv);

        } else {
            hint = "修改失败。";
            // update returns the number of affected rows. It is never negative here, so even zero
            // updated rows counts as success.
            err = db.update("Customer", cv, "ID=?", new String[]{id});
        }

        if (err < 0) {
            showAlertDialog(hint);
        } else {
            // RESULT_OK tells the caller the table changed before this screen exits.
            setResult(RESULT_OK);
            exit();
        }


    }

    /***
     * 返回键被按下，返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key cancels through toBack, and the event is still passed on to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            toBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /***
     * 取消并退出当前页面
     */
    private void toBack() {
        // RESULT_CANCELED tells the caller nothing was saved.
        setResult(RESULT_CANCELED);
        exit();
    }

    /***
     * 获取 选择器窗口 返回的数据，根据模式和返回结果设置状态、级别
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK changes the form; a cancelled selector leaves the shown text as it was.
        switch (resultCode) {
            case RESULT_OK:
                // Mode 0 sets the state text and any other mode sets the level text. A result
                // without a mode extra is ignored.
                if (data.hasExtra("mode")) {
                    int mode = data.getIntExtra("mode", 0);
                    if (mode == 0) {
                        // The hint stores the chosen text itself; isEmpty converts it back to an
                        // index when saving.
                        create_customer_state_hint_text.setText(data.getStringExtra("select"));
                    } else {
                        create_customer_level_hint_text.setText(data.getStringExtra("select"));
                    }
                }
                break;
            case RESULT_CANCELED:
                break;
            default:
                break;
        }
    }
}
