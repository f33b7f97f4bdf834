/*
 * Shows the phone's contacts in a list, one entry per contact, with a search bar and a header back
 * button. getContactList first wires the adapter to the shared list, then starts an asynchronous,
 * sorted query of phone rows. When the query completes, the handler appends new contacts to that
 * list and tells the adapter to redraw. Tapping an entry's button shows a confirmation and hides
 * that button.
 */
package tech.belrovik.shuangkuai.communicate;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.PhoneContactListViewAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.entities.PhoneContact;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;

public class AddContactsPhoneListActivity extends BaseActivity {

    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.search_edit)
    protected EditText searchEdit;
    @Bind(R.id.search_btn)
    protected Button searchBtn;
    private PhoneContactListViewAdapter adapter;
    /**
     * Shared with the adapter, which is built on this same instance, so entries the handler adds
     * appear after notifyDataSetChanged.
     */
    private List<PhoneContact> list = new ArrayList<>();
    private AsyncQueryHandler asyncQueryHandler;
    /**
     * Holds the contact ids already placed in list, and is rebuilt on each non-empty query result.
     */
    private Map<Integer, PhoneContact> contactIdMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_contacts_phone);
        init();
    }

    private void init() {
        frameworkInit();
    }

    private void frameworkInit() {
        addHeader();
        setSearchLayout();
        getContactList();
    }

    private void getContactList() {
        adapter = new PhoneContactListViewAdapter(this, list);
        listView.setAdapter(adapter);
        adapter.setOnBtnClickListener(new PhoneContactListViewAdapter.OnBtnClickListener() {
            @Override
            public void onClick(View view) {
                show("添加成功");
                // Hides the clicked view itself, so the button disappears after one tap.
                view.setVisibility(View.GONE);
            }
        });
        asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // The handler reads columns by position (1 is the name, 2 the number, 4 the contact id),
        // so reordering this array changes what it reads.
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DATA1,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
        };
        String selection = null;
        String[] selectionArgs = null;
        // Rows arrive in localized ascending order of the sort key, which is also the order in
        // which contacts are appended to list.
        String sortOrder = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc";
        asyncQueryHandler.startQuery(0, null, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * 设置搜索条的布局
     */
    private final void setSearchLayout() {
        // Each size is a base value times scale, cast to int, matching the search bar sizes in
        // AddContactsActivity.
        V(R.id.search_layout).setPadding((int) (scale * 20), (int) (scale * 15), (int) (scale * 20), (int) (scale * 15));
        rlp = (RelativeLayout.LayoutParams) searchEdit.getLayoutParams();
        rlp.height = (int) (scale * 50);
        searchEdit.setLayoutParams(rlp);
        searchEdit.setPadding((int) (scale * 50), 0, (int) (scale * 10), 0);
        TextUtil.setTextSize(searchEdit, scale * 24);
        // Every editor action runs search and is reported as handled by returning true.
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
        title.setText(R.string.title_activity_phone_contact);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                // 0 is Activity.RESULT_CANCELED, which the back key also sets.
                this.setResult(0);
                exit();
                break;
            case R.id.search_btn:
                search();
                break;
        }
    }

    private final void search() {
        show("搜索:" + searchEdit.getText().toString());
        hideKeyboard();
    }

    @SuppressLint({"HandlerLeak", "UseSparseArrays"})
    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or empty cursor skips the loop, leaving list and the adapter as they were.
            if (cursor != null && cursor.getCount() > 0) {
                // The map is fresh for each result, while list itself is only ever appended to.
                contactIdMap = new HashMap<>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    int contactId = cursor.getInt(4);
                    // Only the first row of each contact id becomes an entry, keeping the number
                    // from that row, so rows with ids 7, 7 and 9 add two entries.
                    if (!contactIdMap.containsKey(contactId)) {
                        PhoneContact contact = new PhoneContact(contactId, name, number, 0);
                        list.add(contact);
                        contactIdMap.put(contactId, contact);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            super.onQueryComplete(token, cookie, cursor);
            // The cursor is closed only after the base method has run.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result 0 and calls exit, and the event still reaches the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.setResult(0);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

}
