/*
 * Builds the add-contacts screen: a header with a back button, a search bar, two tappable rows and
 * a large QR code image, all sized by multiplying base pixel values by scale. onCreate sets the
 * layout before init, since every step of init looks up views in it. Clicks from the header, the
 * search button and both rows all come back to onClick. The phone row starts an asynchronous query
 * of the phone contacts, and its handler either shows a warning or opens
 * AddContactsPhoneListActivity.
 */
package tech.belrovik.shuangkuai.communicate;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.HashMap;
import java.util.Map;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.AlertDialog;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;

public class AddContactsActivity extends BaseActivity {

    @Bind(R.id.search_edit)
    protected EditText searchEdit;
    @Bind(R.id.search_btn)
    protected Button searchBtn;
    @Bind(R.id.qrCode)
    ImageView qrCode;
    /**
     * A new handler is created on each tap of the phone row, and this field keeps the latest one.
     */
    private AsyncQueryHandler asyncQueryHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_contacts);
        init();
    }

    private void init() {
        frameworkInit();
    }

    private void frameworkInit() {
        addHeader();
        setSearchLayout();
        setOperationLayout();
    }

    /**
     * 设置操作布局
     */
    private void setOperationLayout() {
        // Each size below is a base value times scale, truncated by the int cast; with a scale of
        // 1.5, for example, 20 becomes 30.
        v(R.id.layout).setPadding((int) (scale * 20), 0, 0, 0);
        // The title line gets top and bottom padding and the larger text size, while the hint line
        // gets only bottom padding and the smaller size.
        int[] tvs = new int[]{R.id.add_qrcode_text, R.id.add_qrcode_hint};
        for (int id : tvs) {
            View tv = v(id);
            if (id == R.id.add_qrcode_text) {
                tv.setPadding(0, (int) (scale * 20), 0, (int) (scale * 10));
                TextUtil.setTextSize(tv, scale * 26);
            } else {
                tv.setPadding(0, 0, 0, (int) (scale * 20));
                TextUtil.setTextSize(tv, scale * 22);
            }
        }
        // The three arrays are read in step by index, so entry i of each must belong to the same
        // row, and the arrays must keep equal lengths.
        int[] layouts = new int[]{R.id.add_qrCode_layout, R.id.add_phone_layout};
        int[] imgs = new int[]{R.id.add_qrCode_icon, R.id.add_phone_icon};
        int[] icons = new int[]{R.id.add_qrCode_to_icon, R.id.add_phone_to_icon};
        for (int i = 0; i < layouts.length; i++) {
            View img = v(imgs[i]);
            // rlp is an inherited field reused for each view; the cast to
            // RelativeLayout.LayoutParams requires these views to sit in a RelativeLayout.
            rlp = (RelativeLayout.LayoutParams) img.getLayoutParams();
            rlp.width = (int) (scale * 45);
            rlp.height = (int) (scale * 45);
            rlp.leftMargin = (int) (scale * 20);
            rlp.rightMargin = (int) (scale * 20);
            img.setLayoutParams(rlp);
            View icon = v(icons[i]);
            rlp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            rlp.width = (int) (scale * 30);
            rlp.height = (int) (scale * 30);
            rlp.leftMargin = (int) (scale * 20);
            rlp.rightMargin = (int) (scale * 20);
            icon.setLayoutParams(rlp);
            // The whole row, not just its icon, receives the click, and onClick routes it by the
            // row's id.
            v(layouts[i]).setOnClickListener(this);
        }

        v(R.id.qrcode_text).setPadding(0, (int) (scale * 30), 0, 0);
        TextUtil.setTextSize(v(R.id.qrcode_text), scale * 22);

        // The QR image becomes a square of 345 base units with margins above and below, and the
        // cast requires its parent to supply LinearLayout params.
        llp = (LinearLayout.LayoutParams) qrCode.getLayoutParams();
        llp.width = (int) (scale * 345);
        llp.height = (int) (scale * 345);
        llp.topMargin = (int) (scale * 30);
        llp.bottomMargin = (int) (scale * 40);
        qrCode.setLayoutParams(llp);
        qrCode.setImageResource(R.drawable.qrcode_big);
    }

    /**
     * 设置搜索条的布局
     */
    private final void setSearchLayout() {
        V(R.id.search_layout).setPadding((int) (scale * 20), (int) (scale * 15), (int) (scale * 20), (int) (scale * 15));
        rlp = (RelativeLayout.LayoutParams) searchEdit.getLayoutParams();
        rlp.height = (int) (scale * 50);
        searchEdit.setLayoutParams(rlp);
        searchEdit.setPadding((int) (scale * 50), 0, (int) (scale * 10), 0);
        TextUtil.setTextSize(searchEdit, scale * 24);
        // Any editor action, not only the search key, runs search, and returning true marks the
        // action as handled.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        rlp = (RelativeLayout.LayoutParams) searchBtn.getLayoutParams();
        rlp.width = (int) (scale * 50);
        searchBtn.setLayoutParams(rlp);
        searchBtn.setOnClickListener(this);
    }

    private final void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xffC40D26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(-1);
        title.setText(R.string.title_activity_add_contacts);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                // Result code 0 equals Activity.RESULT_CANCELED, the same result that the back key
                // sets in onKeyDown.
                this.setResult(0);
                exit();
                break;
            case R.id.search_btn:
                search();
                break;
            case R.id.add_qrCode_layout:
                FunctionUtil.toQrcode(AddContactsActivity.this);
                break;
            case R.id.add_phone_layout:
                // The handler reads column 2 as the number and column 4 as the contact id.
                asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());
                asyncQueryHandler.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                        ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, null, null, null);
                break;
        }
    }

    private final void search() {
        // Passes the typed text, prefixed with a label, to show, then hides the keyboard.
        show("搜索:" + searchEdit.getText().toString());
        hideKeyboard();
    }

    @SuppressLint("HandlerLeak")
    private class MyAsyncQueryHandler extends AsyncQueryHandler {
        @SuppressLint("UseSparseArrays")
        private Map<Integer, String> contactIdMap = new HashMap<>();

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null cursor or one with no rows skips the loop and leaves the map empty, which
            // leads to the alert below.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String number = cursor.getString(2);
                    int contactId = cursor.getInt(4);
                    // A contact with several numbers yields several rows, and keeping only the
                    // first makes the map count contacts, so ids 7, 7 and 9 give a size of 2.
                    if (!contactIdMap.containsKey(contactId)) {
                        contactIdMap.put(contactId, number);
                    }
                }
            }
            // An empty map shows the alert; otherwise sAR opens the list screen with request code
            // 0.
            if (contactIdMap.size() < 1) {
                new AlertDialog(AddContactsActivity.this, "提醒", "爽快没有获取到通讯录中的联系人，可能是权限被关了。", "\u05aa知道了").show();
            } else {
                sAR(new Intent(AddContactsActivity.this, AddContactsPhoneListActivity.class), 0);
            }
            // The cursor is closed only after the loop has read every row, and before it is handed
            // to the base method.
            if (cursor != null) {
                cursor.close();
            }
            super.onQueryComplete(token, cookie, cursor);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the cancelled result and calls exit, and the event still goes on to
        // the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.setResult(0);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

}
