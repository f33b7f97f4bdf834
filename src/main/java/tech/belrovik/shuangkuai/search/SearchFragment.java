/*
 * Shows the 20 newest search keys of one type from the Search table as tappable tags; tapping one
 * copies it into the owning SearchActivity's search field, and the clean button deletes this
 * type's history. The view is inflated once and kept. lazyLoad builds the tags and the clean
 * button the first time the fragment is both prepared and visible, and reloads the keys on every
 * call that passes that check.
 */
package tech.belrovik.shuangkuai.search;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseFragment3;
import tech.belrovik.shuangkuai.home.SearchActivity;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.FlowLayout;
import tech.belrovik.view.TagAdapter;
import tech.belrovik.view.TagFlowLayout;

/**
 * Suppresses the lint check on fragments whose constructor takes arguments.
 */
@SuppressLint("ValidFragment")
public class SearchFragment extends BaseFragment3 {
    public static final int Mode_Product = 0, Mode_Enterprise = 1;
    private List<String> list = new ArrayList<>();
    private TagFlowLayout flowlayout;
    private View mainView;
    private View clean;
    private TagAdapter<String> adapter;
    /**
     * Matched against the type column, both when reading and when deleting.
     */
    private int mode;//0：查询商品 1：查询企业
    private SQLiteDatabase db;

    public SearchFragment(int mode, SQLiteDatabase db) {
        this.mode = mode;
        this.db = db;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached; later calls return it without running lazyLoad here.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_search, container, false);

            act = getActivity();
            scale = WindowSizeUtil.getWindowScale(act, 640.0F);
            isPrepared = true;
            lazyLoad();
        }
        return mainView;
    }

    @Override
    public void onClick(View v) {
        // Deletes only this mode's rows, then getData reloads, which hides clean once the list is
        // empty.
        db.delete("Search", "type=?", new String[]{String.valueOf(mode)});
        getData();
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        // A null flowlayout marks the first run, so the adapter and the clean button are set up
        // once.
        if (flowlayout == null) {
            setList();
            clean = mainView.findViewById(R.id.clean);
            clean.setOnClickListener(this);
            TextUtil.setTextSize(clean, 26 * scale);

            clean.setPadding((int) (30 * scale), (int) (15 * scale), (int) (30 * scale), (int) (15 * scale));
        }
        getData();
    }

    private void setList() {
        flowlayout = (TagFlowLayout) mainView.findViewById(R.id.flowlayout);
        adapter = new TagAdapter<String>(list) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = View.inflate(act, R.layout.layout_item_search_tag, null);
                TextView tv = (TextView) view.findViewById(R.id.tv);
                int p = (int) (15 * scale);
                tv.setPadding(p, p, p, p);
                tv.setText(s);
                // Returns the inner TextView rather than the inflated root.
                return tv;
            }
        };
        flowlayout.setAdapter(adapter);
        flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                ((SearchActivity) act).search_edit.setText(list.get(position));
                return false;
            }
        });
    }

    public void getData() {
        list.removeAll(list);
        // Newest first by ID, at most 20 rows of this mode.
        String sql = "select * from Search where type='" + mode + "' order by ID desc limit 20";
        Cursor c = db.rawQuery(sql, new String[]{});
        if (c.moveToFirst()) {
            do {
                list.add(c.getString(c.getColumnIndex("key")));
            } while (c.moveToNext());
        }
        c.close();
        // The adapter is created on first use; afterwards it is only notified, since it wraps this
        // same list.
        if (adapter == null) {
            setList();
        } else {
            adapter.notifyDataChanged();
        }
        // Clean is shown only when there is history to delete.
        if (list.size() > 0) {
            clean.setVisibility(View.VISIBLE);
        } else {
            clean.setVisibility(View.GONE);
        }
    }
}
