/*
 * Shows the coupons kept in a user's storage and, for manager pages, lets one be deleted.
 * getInstance stores the mode flag and the id sent with deletions, and setId updates that id
 * later. onCreateView reads both back from the arguments on its first run, inflates the layout
 * once and triggers lazyLoad, which builds the list view when the fragment is prepared and
 * visible. setList and delete, using type code 2, answer in network callbacks and pass changes to
 * the handler. There, message -1 replaces the list and -6 redraws the adapter.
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
import tech.belrovik.shuangkuai.adapter.CouponAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Coupon;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseFragment3;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.WindowSizeUtil;
import tech.belrovik.view.AbPullToRefreshView;

public class CouponForStorageFragment extends BaseFragment3{


//==============================================global variables declare start===================================================

    private View mainView;//主视图
    private ListView mListView = null;
    private List<Coupon> list = new ArrayList<>();
    private BaseAdapter adapter;
    private ConfirmDialog dialog;
//==============================================global variables declare end===================================================

//==============================================onCreate override start===================================================
    //==============================================activity api variables declare start===================================================
    /**
     * 是否是来自于管理的fragment
     */
    private boolean fromManager;

    /**
     * 删除时一并提交的id
     */
    private String id;
//==============================================activity api variables declare end===================================================
    /**
     * 获取一个实例
     * @param fromManager 是否是来自于管理的fragment
     * @param id 删除时一并提交的id
     * @return 实例化之后的{@link CouponForStorageFragment}实例
     */
    public static CouponForStorageFragment getInstance(boolean fromManager,String id){
        // The values are kept in the arguments too, so a copy the system re-creates has them.
        CouponForStorageFragment f=new CouponForStorageFragment();
        f.fromManager=fromManager;
        f.id=id;
        Bundle args=new Bundle();
        args.putBoolean("fromManager",fromManager);
        args.putString("id",id);
        f.setArguments(args);
        return f;
    }

    /** A counter created after this page is made gets its id here. */
    public void setId(String id){
        // The new id is used by any deletion that follows, since delete reads the field each time.
        this.id=id;
        // The arguments are updated only when they exist, which is the case for instances made by
        // getInstance.
        if (getArguments()!=null) getArguments().putString("id",id);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mainView == null) {
            // Reading the arguments here restores fromManager and id when the fragment was created
            // without them being set on its fields, where they would otherwise stay false and
            // null.
            Bundle args=getArguments();
            if (args!=null) {
                fromManager=args.getBoolean("fromManager");
                id=args.getString("id");
            }
            mainView = inflater.inflate(R.layout.fragment_all_activities, container, false);
            act = getActivity();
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
        // setListView runs once, on the first call where both base-class flags are true.
        if ((!isPrepared) || (!isVisible))
            return;
        if (mListView == null) {
            setListView();
        }
    }

    private void setListView() {
        AbPullToRefreshView mPullRefreshView = (AbPullToRefreshView) mainView.findViewById(R.id.mPullRefreshView);
        // Both pull actions are off, so the list changes only through setList and delete.
        mPullRefreshView.setLoadMoreEnable(false);
        mPullRefreshView.setPullRefreshEnable(false);
        mListView = (ListView) mainView.findViewById(R.id.mListView);
        // The sides get 20 scaled pixels each: with scale 1.5 that is 30 pixels left and right, 15
        // at the bottom, and a 30-pixel divider.
        mListView.setPadding((int) (scale * 20),0,(int) (scale * 20), (int) (scale * 10));
        mListView.setDividerHeight((int) (scale * 20));
        // CouponAdapter shares the list object, so the handler's notifyDataSetChanged shows the
        // edits made to list.
        adapter = new CouponAdapter(act,list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Manager pages open the coupon in public mode and others in private mode. Inside
                // this listener the long id parameter shadows the field id.
                if(fromManager) {
                    FunctionUtil.toCouponInformation((BaseActivity) act, list.get(position).getId(), R.id.Coupon_Information_Mode_Public);
                }else{
                    FunctionUtil.toCouponInformation((BaseActivity) act, list.get(position).getId(), R.id.Coupon_Information_Mode_Private);
                }
            }
        });
        // Only manager pages get long-press deletion. Returning true marks the long press as
        // handled, so no normal item click follows it.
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
        // The dialog is built once. Later calls only replace the tag with the new position and
        // show the dialog again, so confirm deletes the row last long-pressed.
        if(dialog==null){
            dialog=new ConfirmDialog(act,"删除","确认删除该优惠券？");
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
        // Capturing the Coupon before the request lets the removal match this object even if
        // positions move before the reply arrives.
        final Coupon item = list.get(position);
        ArrayList<String> temp=new ArrayList<>();
        temp.add(id);
        SKApiManager.removeItemFromMyStorage(item.getId(), 2, temp, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("删除失败。");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    // Only status 0 counts as success. Other statuses, a failed request, or any
                    // exception while reading the body all show the same failure dialog and keep
                    // the list unchanged.
                    if (json.getShort("status") == 0) {
                        showToastOnMain("删除成功");
                        // The local row is dropped only after the server agrees. The removal and
                        // redraw are posted through the handler.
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
        // The reply becomes message -1 for the handler instead of being written to list here, so
        // list is changed only by handler work.
        SKApiManager.queryObject(list, 2, new Callback() {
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
                        // The result field is parsed as a JSON array of Coupon. The local list
                        // hides both the parameter and the field.
                        List<Coupon> list=JSON.parseArray(json.getString("result"),Coupon.class);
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
     * A failure delivers -1 with a null object, which empties the list instead of keeping the old
     * rows.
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
                // If no adapter exists yet, -6 is sent again after 500 ms, and this repeats until
                // setListView creates one.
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
                // -1 clears the list first and then adds msg.obj when present, so each reply
                // replaces the rows instead of appending to them.
                case -1:
                    list.clear();
                    List<Coupon> temp= (List<Coupon>) msg.obj;
                    if(temp!=null){
                        list.addAll(temp);
                    }
                    handler.sendEmptyMessage(-6);
                    break;
                default:
                    // Unknown codes return false, which lets the Handler's own handleMessage take
                    // them.
                    return false;
            }
            return true;
        }
    });
//==============================================handler deal message declare end===================================================

}
