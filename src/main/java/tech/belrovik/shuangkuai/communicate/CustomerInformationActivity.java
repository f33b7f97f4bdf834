/*
 * Shows one customer read from the local SQLite database, lets the user add, open and delete that
 * customer's work log entries, and changes its status or level through a selector screen. The
 * customer id arrives as the "id" intent extra; init opens the writable database, sizes the views,
 * loads the Customer row and then the work_log rows whose object_id is that id. The comment list
 * is shared with the adapter and refilled in place after every insert or delete. Results from
 * launched screens are written back to the Customer row and the row is reloaded; the database
 * handle is closed in onDestroy.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.adapter.CustomerLogsAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Customer;
import tech.belrovik.shuangkuai.api.model.WorkLog;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.NoScrollSwipeListView;

public class CustomerInformationActivity extends BaseActivity {


    @Bind(R.id.comment_list)
    NoScrollSwipeListView comment_list;

    @Bind(R.id.comment_text)
    View comment_text;

    @Bind(R.id.edit)
    EditText edit;

    @Bind(R.id.send)
    Button send;

    @Bind(R.id.image)
    ImageView image;

    @Bind(R.id.name)
    TextView name;

    @Bind(R.id.state)
    TextView state;

    @Bind(R.id.create_customer_full_name)
    TextView create_customer_full_name;

    @Bind(R.id.create_customer_phone)
    TextView create_customer_phone;

    @Bind(R.id.create_customer_level)
    TextView create_customer_level;

    @Bind(R.id.create_customer_address)
    TextView create_customer_address;

    @Bind(R.id.create_customer_website)
    TextView create_customer_website;

    @Bind(R.id.create_customer_description)
    TextView create_customer_description;

    @Bind(R.id.toBack_btn)
    Button toBack_btn;

    @Bind(R.id.more)
    Button moreBtn;

    @Bind(R.id.layout2)
    View layout2;

    @Bind(R.id.more_layout)
    View more_layout;

    @Bind(R.id.state_layout)
    View state_layout;

    @Bind(R.id.toInfoModify)
    Button toInfoModify;

    /**
     * Customer primary key from the intent; used as the key for every query, insert, update and
     * delete in this screen.
     */
    private String id;
    /**
     * Filled by getData from the Customer row; getData treats it still being null after the query
     * as missing data.
     */
    private Customer cu;
    private SQLiteDatabase db;
    /**
     * The same list object passed to the adapter, so it must be cleared and refilled rather than
     * reassigned.
     */
    private List<WorkLog> comment = new ArrayList<>();
    private CustomerLogsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_information);
        init();
    }

    private void init() {
        id = getIntent().getStringExtra("id");
        // Without an id nothing can be loaded, so the screen is left at once and db stays null,
        // which onDestroy allows for.
        if (id == null) {
            toBack();
        } else {
            db = DBUtil.getInstance(this).getWritableDatabase();
            // Order matters: frameworkInit creates the adapter that getComment notifies and sets
            // up the views getData writes into; calling getComment first would dereference a null
            // adapter.
            frameworkInit();
            getData();
            getComment();
        }
    }

    private void getComment() {
        // Empties the list in place before reloading, so repeated calls do not duplicate entries.
        comment.removeAll(comment);
        // Newest first; create_at is stored in seconds by addComment.
        String sql = "select * from work_log where object_id=? order by create_at desc";
        Cursor c = db.rawQuery(sql, new String[]{id});
        // moveToFirst returns false on an empty result, so a customer with no log entries leaves
        // the list empty and the adapter is still notified.
        if (c.moveToFirst()) {
            do {
                WorkLog wl = new WorkLog();
                wl.setId(c.getString(c.getColumnIndex("ID")));
                wl.setContent(c.getString(c.getColumnIndex("content")));
                wl.setTitle(c.getString(c.getColumnIndex("title")));
                wl.setCreateAt(c.getLong(c.getColumnIndex("create_at")));
                comment.add(wl);
            } while (c.moveToNext());
        }
        c.close();
        adapter.notifyDataSetChanged();
    }

    private void getData() {
        String sql = "select * from Customer where ID=?";
        Cursor c = db.rawQuery(sql, new String[]{id});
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
        // If no row has been loaded, cu is null; the user gets a message and the screen closes
        // instead of showing empty fields.
        if (cu == null) {
            show("客户数据异常");
            toBack();
        } else {
            image.setImageResource(R.drawable.customer_background);
            name.setText(cu.getName());
            // status and level are used directly as indexes into the string arrays, so a stored
            // value outside the array bounds throws ArrayIndexOutOfBoundsException.
            state.setText(getResources().getStringArray(R.array.customer_management_filter_state)[cu.getStatus()]);
            create_customer_full_name.setText(cu.getFullname());
            create_customer_level.setText(getResources().getStringArray(R.array.customer_management_filter_level)[cu.getLevel()]);
            create_customer_address.setText(cu.getAddress());
            create_customer_website.setText(cu.getWebsite());
            create_customer_description.setText(cu.getIntro());
            // The telephone column holds comma-separated numbers shown one per line: 111,222
            // becomes 111 and 222 on two lines, and a value without commas is shown unchanged.
            String[] phones = cu.getPhone().split(",");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < phones.length; i++) {
                sb.append(phones[i]);
                if (i < phones.length - 1) {
                    sb.append("\n");
                }
            }
            create_customer_phone.setText(sb.toString());
        }
    }

    private void frameworkInit() {
        setInfoLayout();
        setCommentList();
        setEditLayout();
    }

    private void setCommentList() {
        // Sizes are multiplied by scale and truncated by the int cast: with scale 1.5, p = (int)
        // 30.0 = 30.
        int p = (int) (scale * 20);
        comment_text.setPadding(p, p, p, p);
        TextUtil.setTextSize(comment_text, scale * 30);

        // The adapter gets the comment list and a right-click callback; the position it reports
        // indexes into that same list.
        adapter = new CustomerLogsAdapter(this, comment, new NoScrollSwipeListView.OnItemRightClickListener() {
            @Override
            public void onRightClick(View view, final int position) {
                final ConfirmDialog d = new ConfirmDialog(CustomerInformationActivity.this, "提示", "确定删除该评论？");
                d.show();
                d.setButton("删除", "取消");
                d.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row id is read from the list when the delete button is pressed, then
                        // the list is reloaded from the table so the view matches the database.
                        db.delete("work_log", "ID=?", new String[]{comment.get(position).getId()});
                        d.dismiss();
                        getComment();
                    }
                }, null);
            }
        });
        comment_list.setAdapter(adapter);
        comment_list.setRightViewWidth((int) (scale * 150));
        comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When isToggle reports true, the tap is passed to ToggleRight and no detail
                // screen is started; otherwise the tapped entry's id is sent as the "id" extra.
                if (comment_list.isToggle()) {
                    comment_list.ToggleRight(null, false);
                } else {
                    Intent intent = new Intent(CustomerInformationActivity.this, LogInformationActivity.class);
                    intent.putExtra("id", comment.get(position).getId());
                    sA(intent);
                }
            }
        });
    }

    private void setEditLayout() {
        // rlp is reused for each view; every change is applied with setLayoutParams before rlp is
        // reassigned to the next view's params.
        rlp = (RelativeLayout.LayoutParams) edit.getLayoutParams();
        rlp.setMargins((int) (scale * 20), (int) (scale * 10), (int) (scale * 20), (int) (scale * 10));
        rlp.height = (int) (scale * 70);
        edit.setLayoutParams(rlp);
        edit.setPadding((int) (scale * 6), (int) (scale * 6), (int) (scale * 6), (int) (scale * 6));
        TextUtil.setTextSize(edit, scale * 30);
        rlp = (RelativeLayout.LayoutParams) send.getLayoutParams();
        rlp.height = (int) (scale * 70);
        rlp.rightMargin = (int) (scale * 20);
        send.setLayoutParams(rlp);
        send.setPadding((int) (scale * 20), 0, (int) (scale * 20), 0);
        TextUtil.setTextSize(send, scale * 26);
        send.setOnClickListener(this);
    }

    protected void addComment(String content) {
        ContentValues cv = new ContentValues();
        // Each entry gets a fresh id from SKApiManager.uuid(); the author's name goes into title
        // and the customer id into object_id, which ties the entry to this customer in
        // getComment's query.
        cv.put("ID", SKApiManager.uuid());
        cv.put("title", BelrovikSKApplication.user.getName());
        cv.put("user_id", BelrovikSKApplication.user.getUserid());
        cv.put("content", content);
        // Stored in whole seconds (milliseconds divided by 1000), matching the create_at ordering
        // in getComment.
        cv.put("create_at", System.currentTimeMillis() / 1000);
        cv.put("type", 0);
        cv.put("object_id", id);
        db.insert("work_log", null, cv);
        // Reloading after the insert puts the new entry at the top of the list.
        getComment();
    }

    private void setInfoLayout() {
        v(R.id.layout1).setPadding((int) (scale * 20), 0, 0, 0);
        // These five views share this activity as click listener; onClick tells them apart by view
        // id.
        create_customer_level.setOnClickListener(this);
        toBack_btn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        state_layout.setOnClickListener(this);
        toInfoModify.setOnClickListener(this);

        TextUtil.setTextSize(v(R.id.title), scale * 36);
        v(R.id.title).setPadding(0, (int) (scale * 30), 0, 0);

        TextUtil.setTextSize(name, scale * 30);
        name.setPadding((int) (scale * 20), 0, 0, (int) (scale * 30));

        TextUtil.setTextSize(state, scale * 30);
        state.setPadding((int) (scale * 10), (int) (scale * 5), 0, (int) (scale * 5));

        rlp = (RelativeLayout.LayoutParams) image.getLayoutParams();
        rlp.height = (int) (scale * 275);
        image.setLayoutParams(rlp);

        rlp = (RelativeLayout.LayoutParams) toBack_btn.getLayoutParams();
        rlp.width = (int) (scale * 50);
        rlp.height = (int) (scale * 50);
        rlp.topMargin = (int) (scale * 20);
        rlp.leftMargin = (int) (scale * 20);
        toBack_btn.setLayoutParams(rlp);

        TextUtil.setTextSize(toInfoModify, scale * 30);
        rlp = (RelativeLayout.LayoutParams) toInfoModify.getLayoutParams();
        rlp.topMargin = (int) (scale * 20);
        rlp.rightMargin = (int) (scale * 20);
        toInfoModify.setLayoutParams(rlp);

        rlp = (RelativeLayout.LayoutParams) state_layout.getLayoutParams();
        rlp.rightMargin = (int) (scale * 20);
        rlp.bottomMargin = (int) (scale * 20);
        state_layout.setLayoutParams(rlp);
        rlp = (RelativeLayout.LayoutParams) v(R.id.state_icon).getLayoutParams();
        rlp.width = (int) (scale * 16);
        rlp.height = (int) (scale * 8);
        rlp.leftMargin = (int) (scale * 10);
        rlp.rightMargin = (int) (scale * 10);
        v(R.id.state_icon).setLayoutParams(rlp);


        // Label and value views of each detail row, plus the more button, all get the same text
        // size and padding in the loop below.
        int[] tvs = new int[]{
                R.id.create_customer_full_name_text,
                R.id.create_customer_full_name,
                R.id.create_customer_phone_text,
                R.id.create_customer_phone,
                R.id.create_customer_level_text,
                R.id.create_customer_level,
                R.id.create_customer_address_text,
                R.id.create_customer_address,
                R.id.create_customer_website_text,
                R.id.create_customer_website,
                R.id.create_customer_description_text,
                R.id.create_customer_description,
                R.id.more
        };
        for (int i : tvs) {
            View v = v(i);
            TextUtil.setTextSize(v, scale * 26);
            v.setPadding(0, (int) (scale * 30), (int) (scale * 20), (int) (scale * 30));
        }
    }

    @Override
    public void onClick(View view) {
        // intent stays null unless a case builds one; the single launch after the switch then uses
        // request code 0 for all of them.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.send:
                // TextUtils.isEmpty is false for whitespace-only text, so spaces alone are still
                // saved as an entry.
                if (!TextUtils.isEmpty(edit.getText())) {
                    addComment(edit.getText().toString());
                    hideKeyboard();
                    edit.setText("");
                }
                break;
            case R.id.toBack_btn:
                toBack();
                break;
            case R.id.toInfoModify:
                intent = new Intent(this, CreateCustomerActivity.class);
                intent.putExtra("id", id);
                break;
            case R.id.state_layout:
                intent = new Intent(this, CustomerSelectorActivity.class);
                // mode tells the selector which list to offer: 0 for status here, 1 for level
                // below; onActivityResult reads mode back from the returned data.
                intent.putExtra("mode", 0);
                break;
            case R.id.create_customer_level:
                intent = new Intent(this, CustomerSelectorActivity.class);
                intent.putExtra("mode", 1);
                break;
            case R.id.more:
                // One-way: nothing in this screen hides layout2 again.
                layout2.setVisibility(View.VISIBLE);
                more_layout.setVisibility(View.GONE);
                break;
        }
        if (intent != null) {
            sAR(intent, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // toBack runs first, then the key event still goes to the superclass.
            toBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toBack() {
        // RESULT_OK is set on every exit path, including the missing-id and missing-row cases.
        setResult(RESULT_OK);
        exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, so results from the edit screen and both selectors come
        // through the same branch.
        switch (resultCode) {
            case RESULT_OK:
                // The column to update is chosen by the mode extra in the returned data: 0 writes
                // status, anything else writes level, each with selectIndex (default 0) as the new
                // value.
                if (data != null && data.hasExtra("select")) {
                    int index = data.getIntExtra("selectIndex", 0);
                    String sel = data.getStringExtra("select");
                    ContentValues cv = new ContentValues();
                    if (data.getIntExtra("mode", 0) == 0) {
                        state.setText(sel);
                        cv.put("status", index);
                    } else {
                        create_customer_level.setText(sel);
                        cv.put("level", index);
                    }
                    db.update("Customer", cv, "ID=?", new String[]{id});
                }
                // The Customer row is reloaded on every RESULT_OK, with or without a selection, so
                // the screen reflects the stored row after any successful return.
                getData();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // db is null when init left early for a missing id.
        if (db != null) {
            db.close();
        }
    }
}
