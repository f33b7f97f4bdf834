/*
 * Shows the activities kept in a user's storage and, when opened from a manager page, lets one be
 * deleted. getInstance sets the mode flag and the id that is sent with deletions. onCreateView
 * inflates the layout once, and lazyLoad builds the list view the first time the fragment is both
 * prepared and visible. setList asks the server for the activities behind a list of ids, and
 * delete asks it to remove one. Both answer in a network callback, so changes to the shared list
 * go through the handler: message -1 replaces the list contents and -6 redraws the adapter,
 * retrying until the adapter exists.
 */
package tech.belrovik.shuangkuai.storage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.AllActivityAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Activity;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseFragment3;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class ActivityForStorageFragment extends BaseFragment3 {

//==============================================global variables declare start===================================================

    private View mainView;//主视图
    private ListView mListView = null;
    private List<Activity> list = new ArrayList<>();
    private BaseAdapter adapter;
    private ConfirmDialog dialog;
    //==============================================activity api variables declare start===================================================
    /**
     * 是否是来自于管理的fragment
     */
    private boolean fromManager;

    /**
     * 删除时一并提交的id
     */
    private String id;
    private AbPullToRefreshView mAbPullToRefreshView;
//==============================================activity api variables declare end===================================================
//==============================================global variables declare end===================================================

//==============================================onCreate override start===================================================

    /**
     * 获取一个实例
     * @param fromManager 是否是来自于管理的fragment
     * @param id 删除时一并提交的id
     * @return 实例化之后的{@link ActivityForStorageFragment}实例
     */
    public static ActivityForStorageFragment getInstance(boolean fromManager,String id){
        // Both values are kept only in fields of this instance.
        ActivityForStorageFragment f=new ActivityForStorageFragment();
        f.fromManager=fromManager;
        f.id=id;
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so when the fragment's view is created again the
        // same mainView is returned and setup is not redone.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_all_activities, container, false);
            act = getActivity();
            // scale, from WindowSizeUtil, multiplies the pixel sizes used in setListView.
            scale = WindowSizeUtil.getWindowScale(act, 640);
            isPrepared = true;
            lazyLoad();
        }
        return mainView;
    }

//==============================================onCreate override end===================================================

//==============================================click function declare start===================================================
    @Override
    public void onClick(View v) {
    }
//==============================================click function declare end===================================================

//==============================================logic function declare start===================================================

    @Override
    protected void lazyLoad() {
        // Setup waits until both base-class flags are true, and the mListView null check makes it
        // run at most once.
        if ((!isPrepared) || (!isVisible))
            return;
        if (mListView == null) {
            setListView();
        }
    }

    private void setListView() {
        mAbPullToRefreshView = (AbPullToRefreshView) mainView.findViewById(R.id.mPullRefreshView);
        // Pull-to-refresh and load-more are both off, so the list changes only through setList and
        // delete.
        mAbPullToRefreshView.setPullRefreshEnable(false);
        mAbPullToRefreshView.setLoadMoreEnable(false);
        mListView = (ListView) mainView.findViewById(R.id.mListView);
        // With scale 1.5 the bottom padding is 15 pixels and the divider 30 pixels; the int casts
        // drop any fraction.
        mListView.setPadding(0, 0, 0, (int) (scale * 10));
        mListView.setDividerHeight((int) (scale * 20));

        // The adapter wraps the same list object that the handler and delete change, so
        // notifyDataSetChanged is enough to show their edits.
        adapter = new AllActivityAdapter(act,list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Manager pages open the activity in public mode and other pages in private mode.
                // Inside this listener the long id parameter shadows the field id.
                if(fromManager) {
                    FunctionUtil.toActivityInformation((BaseActivity) act, list.get(position).getId(), R.id.Activity_Information_Mode_Public);
                }else{
                    FunctionUtil.toActivityInformation((BaseActivity) act, list.get(position).getId(), R.id.Activity_Information_Mode_Private);
                }
            }
        });

        // Long-press deletion is wired only for manager pages; on other pages this fragment sets
        // no long-press handler.
        if(fromManager) {
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    showDialog(position);
                    return true;
                }
            });
        }
    }

    private void showDialog(int tag) {
        // One dialog is created on first use and then reused. The row position is kept as its tag,
        // so the confirm button deletes the row that was long-pressed last.
        if(dialog==null){
            dialog=new ConfirmDialog(act,"删除","确认删除该活动？");
            dialog.show();
            dialog.setButton(getString(R.string.delete),getString(R.string.cancel));
            dialog.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    delete((int)dialog.getTag());
                }
            },new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setTag(tag);
        dialog.show();
    }

    private void delete(final int position) {
        // The row object is captured now, before the request, so the later removal finds this item
        // by equality rather than by a position that may have shifted.
        final Activity item = list.get(position);
        ArrayList<String> temp=new ArrayList<>();
        // The fragment's id is sent as a one-element list, together with the item id and the code
        // 1, the same code this fragment passes to queryObject.
        temp.add(id);
        SKApiManager.removeItemFromMyStorage(item.getId(), 1, temp, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("删除失败。");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // A status other than 0, or any exception while reading or parsing the body,
                    // is shown as a failure and leaves the list as it was.
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0) {
                        showToastOnMain("删除成功");
                        // The row is removed locally only after the server confirms. The removal
                        // and the redraw go through the handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                list.remove(item);
                                handler.sendEmptyMessage(-6);
                            }
                        });
                    } else {
                        showAlertDialogOnMain("删除失败。");
                    }
                } catch (Exception e) {
                    showAlertDialogOnMain("删除失败。");
                }
            }
        });
    }

    public void setList(List<String> list){
        // The parsed list is handed to the handler as message -1 instead of being written here, so
        // list is only filled by handler work.
        SKApiManager.queryObject(list, 1, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json= JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if(json.getShort("status")==0){
                        // The result field is parsed as a JSON array of Activity. This local list
                        // hides both the parameter and the field of the same name.
                        List<Activity> list=JSON.parseArray(json.getString("result"), Activity.class);
                        Message msg=handler.obtainMessage();
                        msg.obj=list;
                        msg.what=-1;
                        handler.sendMessage(msg);
                    }else{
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
     * A failure sends -1 with no object, so the handler clears the list and the screen shows it
     * empty.
     */
    private void fail(){
        handler.sendEmptyMessage(-1);
    }

//==============================================logic function declare end===================================================

//==============================================handler deal message declare start===================================================
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // -6 redraws the list. If setList answered before setListView created the adapter,
                // -6 is sent again after 500 ms, and this repeats until the adapter exists.
                case -6:
                    if (adapter == null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(-6);
                            }
                        }, 500);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // -1 replaces the whole list with msg.obj, or empties it when obj is null, and
                // then asks for a redraw.
                case -1:
                    list.clear();
                    List<Activity> temp= (List<Activity>) msg.obj;
                    if(temp!=null){
                        list.addAll(temp);
                    }
                    handler.sendEmptyMessage(-6);
                    break;
                default:
                    // Other codes return false, so the Handler falls back to its own
                    // handleMessage.
                    return false;
            }
            return true;
        }
    });
//==============================================handler deal message declare end===================================================

}
