/*
 * Shows the user's storage templates as Favorites in a pull-to-refresh list, with a bottom bar
 * that switches between an add button and a select-all/delete bar. Data comes from
 * SKApiManager.queryStorage off the main thread and reaches the UI through the handler: message -2
 * replaces the list contents and then sends -6, which resets the screen via toDefault. The
 * header's right button enters manage mode, which snapshots the list into tempFavList. There, the
 * delete bar removes selected items from the shown list only and keeps them in selectList. A
 * second press of the right button sends their ids to deleteStorage and reloads on success, while
 * back restores the snapshot instead.
 */
package tech.belrovik.shuangkuai.center.template;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.StorageManagementListViewAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Favorites;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FirstOpenDialog;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class StorageTemplateActivity extends BaseActivity {
    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.mPullRefreshView)
    AbPullToRefreshView mPullRefreshView;
    private StorageManagementListViewAdapter adapter;
    /**
     * The network callbacks post here instead of touching views themselves; message -2 carries a
     * List<Favorites> in obj, and -6 carries nothing and only resets the mode and redraws.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // new data loaded: replace the list, then refresh the view
                case -2:
                    List<Favorites> temp = (List<Favorites>) msg.obj;
                    // A null result keeps the current items but still goes on to the -6 reset.
                    if (temp != null) {
                        // The list is emptied and refilled in place rather than reassigned,
                        // because this same object was handed to the adapter in setListView.
                        list.removeAll(list);
                        list.addAll(temp);
                    }
                    handler.sendEmptyMessage(-6);
                    break;
                // leave manage mode and refresh the list view
                case -6:
                    toDefault();
                    adapter.notifyDataSetChanged();
                    break;

            }
            return true;
        }
    });
    @Bind(R.id.layout)
    View layout;
    @Bind(R.id.add_layout)
    View add_layout;
    @Bind(R.id.delete_layout)
    View delete_layout;
    @Bind(R.id.add)
    View add;
    @Bind(R.id.all_select)
    CheckBox all_select;
    @Bind(R.id.delete)
    View delete;
    /**
     * list is what the list view shows; noSelectList and selectList are rebuilt on each delete
     * tap, with selectList holding the ids that save sends; tempFavList is the copy taken on
     * entering manage mode, which rollBack restores.
     */
    private List<Favorites> list = new ArrayList<>();
    private List<Favorites> noSelectList = new ArrayList<>();
    private List<Favorites> selectList = new ArrayList<>();
    private List<Favorites> tempFavList = new ArrayList<>();
    private Button right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_template);
        init();
    }

    /**
     * Views and the adapter are set up before the first request, since its reply ends in toDefault
     * and notifyDataSetChanged, which need them.
     */
    private void init() {
        frameworkInit();
        getData();
    }

    private void getData() {
        SKApiManager.queryStorage(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    // Status 0 is the success case: the result field is parsed as an array of
                    // Favorites and posted as message -2; any other status, or an exception while
                    // reading or parsing, goes to fail.
                    if (json.getShort("status") == 0) {
                        List<Favorites> list = JSON.parseArray(json.getString("result"), Favorites.class);
                        Message msg = handler.obtainMessage();
                        msg.what = -2;
                        msg.obj = list;
                        handler.sendMessage(msg);
                    } else {
                        fail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fail();
                }
            }
        });
    }

    /**
     * Runs from network callbacks, so it shows the dialog through the main-thread helper and
     * resets through the handler; the -6 reset also takes the screen out of manage mode after a
     * failed save.
     */
    private void fail() {
        showAlertDialogOnMain("数据获取失败。");
        handler.sendEmptyMessage(-6);
    }

    private void frameworkInit() {
        addHeader();
        bottomBarInit();
        setListView();
    }

    private void setListView() {
        mPullRefreshView.setLoadMoreEnable(false);
        mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources()
                .getDrawable(R.drawable.progress_circular));
        // The spinner is stopped at once and the reload runs asynchronously; new items arrive
        // later through the handler.
        mPullRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                mPullRefreshView.onHeaderRefreshFinish();
                getData();
            }
        });

        adapter = new StorageManagementListViewAdapter(this, list);
        listView.setAdapter(adapter);
        // In select mode a tap only shows a hint; otherwise the tapped template's id is passed to
        // TemplateModifyActivity with request code 0.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.isSelect()) {
                    show("现在是管理模式，如需进入货架，请按返回或点击保存。");
                } else {
                    Intent intent = new Intent(StorageTemplateActivity.this, TemplateModifyActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    sAR(intent, 0);
                }
            }
        });
    }

    /**
     * Sizes are design pixels times scale, e.g. with scale 1.5 the bar is 150 px high and the add
     * button 810 by 120 px.
     */
    private void bottomBarInit() {
        rlp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        rlp.height = (int) (100 * scale);
        layout.setLayoutParams(rlp);

        llp = (LinearLayout.LayoutParams) add.getLayoutParams();
        llp.height = (int) (80 * scale);
        llp.width = (int) (540 * scale);
        add.setLayoutParams(llp);
        TextUtil.setTextSize(add, 30 * scale);
        add.setOnClickListener(this);

        rlp = (RelativeLayout.LayoutParams) all_select.getLayoutParams();
        rlp.leftMargin = (int) (20 * scale);
        all_select.setLayoutParams(rlp);
        TextUtil.setTextSize(all_select, 30 * scale);
        all_select.setOnClickListener(this);

        rlp = (RelativeLayout.LayoutParams) delete.getLayoutParams();
        rlp.width = (int) (180 * scale);
        delete.setLayoutParams(rlp);
        TextUtil.setTextSize(delete, 30 * scale);
        delete.setOnClickListener(this);
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xffffffff);
        title.setText(R.string.storage_template);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);

        // This button toggles manage mode, and its text switches between template_manage and save
        // in setOperation and toDefault.
        right = ((Button) V(R.id.HEADER_RIGHT_BTN_ID));
        right.setText(R.string.template_manage);
        right.setOnClickListener(this);
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        right.setLayoutParams(rlp);
        right.setPadding(0, 0, (int) (20 * scale), 0);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                setOperation();
                break;
            case R.id.delete:
                vDelete();
                break;
            case R.id.add:
                // Adding is refused at 10 templates: with 10 items the limit message shows and the
                // method returns before any intent is built.
                if(list.size() >= 10) {
                    show("已超出柜台上限(10个)，请适当删除或修改其它柜台");
                    return;
                }
                intent = new Intent(this, TemplateModifyActivity.class);
                // Unlike an item tap, this passes mode -13 and no id.
                intent.putExtra("mode", -13);
                break;
            case R.id.all_select:
                // Copies the checkbox state onto every item, so checking it selects all and
                // unchecking clears all.
                for (Favorites item : list) {
                    item.setSelect(all_select.isChecked());
                }
                adapter.notifyDataSetChanged();
                break;
        }
        if (intent != null) {
            sAR(intent, 0);
        }

    }

    /**
     * ANDs the selection of all items: one unselected item unchecks the box, and an empty list
     * leaves it checked because checked starts true.
     */
    public void setAllSelect() {
        boolean checked = true;
        for (Favorites item : list) {
            checked &= item.isSelect();
        }
        all_select.setChecked(checked);
    }

    /**
     * Removes items from the shown list only; the server is not called until save. If every item
     * is selected, or the list is empty (0 >= 0), nothing is removed and selectList is cleared, so
     * at least one template is kept.
     */
    private void vDelete() {
        // Both lists are rebuilt from the current list on each tap, so selectList reflects only
        // the selection at this tap.
        noSelectList.removeAll(noSelectList);
        selectList.removeAll(selectList);

        for (Favorites item : list) {
            if (!item.isSelect()) {
                noSelectList.add(item);
            } else {
                selectList.add(item);
            }
        }
        if (selectList.size() >= list.size()) {
            show("至少保留一个模板。");
            selectList.removeAll(selectList);
        } else {
            list.removeAll(list);
            list.addAll(noSelectList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the ids in selectList to deleteStorage; an empty selectList still makes the request
     * with an empty id list.
     */
    private void delete() {
        List<String> temp = new ArrayList<>();
        for (Favorites item : selectList) {
            temp.add(item.getId());
        }

        SKApiManager.deleteStorage(temp, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0) {
                        // On success the reload's -2/-6 messages refresh the list and leave manage
                        // mode; other outcomes go to fail.
                        getData();
                    } else {
                        fail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fail();
                }
            }
        });
    }

    /**
     * Entering manage mode shows the bar and gap, swaps the add bar for the delete bar, renames
     * the right button to save and snapshots list for rollBack; pressing it again while in select
     * mode saves.
     */
    private void setOperation() {
        if (!adapter.isSelect()) {
            layout.setVisibility(View.VISIBLE);
            v(R.id.gap).setVisibility(View.VISIBLE);

            add_layout.setVisibility(View.GONE);
            add_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));

            delete_layout.setVisibility(View.VISIBLE);
            delete_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_appear));

            right.setText(R.string.save);

            tempFavList.removeAll(tempFavList);
            tempFavList.addAll(list);
            adapter.setSelectMode(true);
        } else {
            save();
        }
    }

    private void toDefault() {
        // A hidden add_layout marks manage mode, so the exit steps run only then; otherwise only
        // the limit check and the guide dialog below apply.
        if (add_layout.getVisibility() != View.VISIBLE) {
            // At 10 or more templates the add bar stays hidden, matching the limit enforced in
            // onClick.
            if (list.size() >= 10) {
                add_layout.setVisibility(View.GONE);
            } else {
                add_layout.setVisibility(View.VISIBLE);
                add_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_appear));
            }

            delete_layout.setVisibility(View.GONE);
            delete_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));

            right.setText(R.string.template_manage);
            adapter.setSelectMode(false);
        }
        // For example, with 10 items the whole bottom bar and the gap are hidden, even outside
        // manage mode.
        if (list.size() >= 10) {
            layout.setVisibility(View.GONE);
            v(R.id.gap).setVisibility(View.GONE);
        }
        // The guide dialog appears whenever toDefault runs while the First_To_Template flag is
        // unset; dismissing it stores the flag as true.
        if(!FunctionUtil.getBoolean(this, "First_To_Template")) {
            new FirstOpenDialog.Builder(this)
                    .setScript(R.array.first_open_template)
                    .setOnDismissListener(new FirstOpenDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            FunctionUtil.edit(StorageTemplateActivity.this, "First_To_Template", true);
                        }
                    })
                    .Build()
                    .show();
        }
    }

    /**
     * Undoes local deletions by restoring the snapshot from setOperation, clears every selection
     * mark and the select-all box, then leaves manage mode; nothing was sent to the server.
     */
    private void rollBack() {
        list.removeAll(list);
        list.addAll(tempFavList);
        selectList.removeAll(selectList);
        for (Favorites item : list) {
            item.setSelect(false);
        }
        adapter.notifyDataSetChanged();
        all_select.setChecked(false);
        toDefault();
    }

    /**
     * The screen is reset when the delete response arrives, not here.
     */
    private void save() {
        delete();
    }

    /**
     * Back goes through toBack, so in manage mode it rolls back instead of closing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            toBack();
            bool = true;
        } else {
            bool = super.onKeyDown(keyCode, event);
        }
        return bool;
    }

    private void toBack() {
        if (adapter.isSelect()) {
            rollBack();
        } else {
            // Outside manage mode the screen closes and reports RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            exit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, so any RESULT_OK return reloads the list whatever the
        // request code.
        switch (resultCode) {
            case RESULT_OK:
                getData();
                break;
        }
    }
}
