/*
 * Runs a search screen where the user picks a category tag, types a keyword, and is sent to the
 * activity listed for that category. Past keywords live in a "Search" table; getData reloads them
 * into the history tags, filtered by the current text. search records the keyword, refreshes the
 * history and starts the target activity, passing the keyword. The field mode picks the category,
 * and it indexes both the hint and the target class arrays, so those string arrays must stay
 * aligned.
 */
package tech.belrovik.shuangkuai.home;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.DBUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.FlowLayout;
import tech.belrovik.view.TagAdapter;
import tech.belrovik.view.TagFlowLayout;

public class SearchActivity extends BaseActivity {

    @Bind(R.id.toBack) View toBack;
    @Bind(R.id.search) public View search;
    @Bind(R.id.search_edit) public EditText search_edit;
    @Bind(R.id.categories_flowlayout) TagFlowLayout categories_flowlayout;
    @Bind(R.id.history_flowlayout) TagFlowLayout history_flowlayout;
    @Bind(R.id.clean) View clean;

    public static final int MODE_PRODUCT = 0;
    public static final int MODE_ORDER = 1;
    public static final int MODE_COUPON = 2;
    public static final int MODE_TWEET = 3;
    public static final int MODE_CONTACT = 4;
    public static final int MODE_NEWS = 5;
    public static final int MODE_PARTNER = 6;
    /**
     * Filled from the search_categories_list resource; a tag's position equals the mode it
     * selects.
     */
    private List<String> categories_list = new ArrayList<>();
    private List<String> history_list = new ArrayList<>();
    private TagAdapter<String> history_adapter;
    private TagAdapter<String> categories_adapter;
    /**
     * Starts from the "index" intent extra (0 if absent) and changes when a category tag is
     * clicked.
     */
    private int mode;
    private int padding;
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
    }

    private void init(){
        // The db must be open before getData(null) below runs its query.
        mode = getIntent().getIntExtra("index", 0);
        db = DBUtil.getInstance(this).getWritableDatabase();
        frameworkInit();
        // A null key matches every stored keyword, so the full history shows on open.
        getData(null);
    }

    private void frameworkInit(){
        padding = (int)(20 * scale);
        searchLayoutInit();
        setCategoriesInit();
        setHistoryInit();
    }

    private void setHistoryInit(){
        View history = v(R.id.history);
        TextUtil.setTextSize(history, 30 * scale);
        history.setPadding(padding, padding, padding, padding);

        TextUtil.setTextSize(clean, 26 * scale);
        clean.setPadding((int)(30 * scale), (int)(15 * scale), (int)(30 * scale), (int)(15 * scale));
        clean.setOnClickListener(this);

        // Wraps history_list itself, so getData only has to refill that list and notify the
        // adapter.
        history_adapter = new TagAdapter<String>(history_list) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView)View.inflate(SearchActivity.this, R.layout.layout_item_search_tag, null).findViewById(R.id.tv);
                int px = (int)(15 * scale);
                tv.setPadding(px, px, px, px);
                tv.setText(s);
                tv.setMinWidth((int)(60 * scale));
                return tv;
            }
        };
        history_flowlayout.setAdapter(history_adapter);
        history_flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // setText fires afterTextChanged, so the history list is also re-filtered to
                // entries containing this text.
                search_edit.setText(history_list.get(position));
                // Moves the cursor to the end of the inserted text.
                Selection.setSelection(search_edit.getText(), search_edit.getText().length());
                return false;
            }
        });
    }

    private void setCategoriesInit(){
        View categories = v(R.id.categories);
        TextUtil.setTextSize(categories, 30 * scale);
        categories.setPadding(padding, padding, padding, padding);

        categories_list.addAll(Arrays.asList(getResources().getStringArray(R.array.search_categories_list)));
        categories_adapter = new TagAdapter<String>(categories_list) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView)View.inflate(SearchActivity.this, R.layout.layout_item_product_specifications, null).findViewById(R.id.tv);
                int px = (int)(15 * scale);
                tv.setPadding(px, px, px, px);
                tv.setText(s);
                return tv;
            }
        };
        categories_flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                mode = position;
                setHint();
                return true;
            }
        });
        categories_flowlayout.setAdapter(categories_adapter);
        // Preselects the tag for the mode the activity was opened with.
        categories_adapter.setSelectedList(mode);
        setHint();
    }

    private void setHint(){
        // Appends the category name to the hint prefix; a mode outside the category array throws
        // here.
        search_edit.setHint(getString(R.string.search_bar_hint) + getResources().getStringArray(R.array.search_categories_list)[mode]);
    }

    private void searchLayoutInit(){
        v(R.id.search_layout).setPadding(0, (int)(10 * scale), 0, (int)(10 * scale));
        llp = (LinearLayout.LayoutParams) search_edit.getLayoutParams();
        search_edit.setLayoutParams(llp);
        search_edit.setPadding((int)(5 * scale), (int)(15 * scale), (int)(5 * scale), (int)(15 * scale));
        TextUtil.setTextSize(search_edit, 26 * scale);

        View[] vs = new View[]{toBack, search};
        for (View v : vs){
            llp = (LinearLayout.LayoutParams) v.getLayoutParams();
            llp.width = (int)(90 * scale);
            llp.height = (int)(60 * scale);
            v.setLayoutParams(llp);
            TextUtil.setTextSize(v, 30 * scale);
            v.setOnClickListener(this);
        }
        // Any editor action, including the keyboard's enter or search key, runs a search.
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-queries the history, so only past keywords containing the typed
                // text remain.
                getData(search_edit.getText().toString());
            }
        });
    }

    public void getData(String key){
        history_list.clear();
        try {
            String sql = "select * from Search where key like ? order by ID desc";

            // Wraps the key in % wildcards, e.g. "ab" becomes "%ab%"; null becomes "%%", which
            // matches every non-null key. Rows come newest ID first.
            Cursor cursor = db.rawQuery(sql, new String[]{"%" + (key == null ? "" : key) + "%"});
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // A row that fails to read is logged and skipped, while the remaining rows
                        // are still collected.
                        String historyKey = cursor.getString(cursor.getColumnIndex("key"));
                        history_list.add(historyKey);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Guards calls made before setHistoryInit has created the adapter.
        if (history_adapter == null){
            setHistoryInit();
        }else {
            history_adapter.notifyDataChanged();
        }
        // The clear-history button is shown only when there is at least one matching entry.
        if (history_list.size() > 0){
            clean.setVisibility(View.VISIBLE);
        }else {
            clean.setVisibility(View.GONE);
        }
    }

    private void search(){
        hideKeyboard();
        String s = search_edit.getText().toString();
        // Empty text stores nothing, but navigation below still proceeds.
        if (!TextUtils.isEmpty(s)){
            // Removing earlier copies keeps each keyword stored once, as a freshly inserted row.
            db.delete("Search", "key=?", new String[]{s});

            ContentValues values = new ContentValues();
            values.put("key", s);
            db.insert("Search", null, values);
        }
        getData(null);

        try {
            // Reads a class name from the array aligned with the categories; an empty entry keeps
            // the user on this screen.
            String cName = getResources().getStringArray(R.array.search_categories_class_list)[mode];
            if (!TextUtils.isEmpty(cName)){
                try {
                    // Loads the target activity by name; an unknown name is logged and the screen
                    // stays open.
                    Class<?> c = Class.forName(cName);
                    Intent i = new Intent(this, c);
                    i.putExtra("keyword", search_edit.getText().toString());
                    sA(i);
                    // Only a successful launch sets RESULT_OK and closes this screen.
                    setResult(RESULT_OK);
                    exit();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toBack:
                toBack();
                break;
            case R.id.search:
                search();
                break;
            case R.id.clean:
                // Deletes every stored keyword, then reloads the now empty list, which also hides
                // the button.
                db.delete("Search", null, null);
                getData(null);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;

        // Back is consumed and routed through toBack; other keys return false without reaching the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = true;
            toBack();
        }
        return flag;
    }

    private void toBack(){
        setResult(RESULT_CANCELED);
        exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown, closing the database opened in init.
        db.close();
    }
}
