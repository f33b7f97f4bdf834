/*
 * Shows sales work logs as swipe rows. The left part holds a log layout with avatar, title,
 * content and creation time. The right part is a fixed-width button whose clicks go to the
 * supplied listener with the row position. Row views are built once, sized from scale and cached
 * in a ViewHolder. Each bind writes the texts, formats the time and replaces the right button's
 * click listener.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.WorkLog;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.CircleImageView;
import tech.belrovik.view.SwipeListView;

/**
 * 销售日志--ListView--Adapter
 */

public class SalesLogListViewAdapter extends BaseAdapter {

    private List<WorkLog> list;
    /**
     * May be null. The click handler checks it before forwarding.
     */
    private SwipeListView.OnItemRightClickListener rightClickListener;

    /**
     * 销售日志--ListView--Adapter
     *
     * @param act 基础Activity
     * @param list 销售日志列表
     * @param rightClickListener 右边按钮点击监听器
     */
    public SalesLogListViewAdapter(Activity act, List<WorkLog> list, SwipeListView.OnItemRightClickListener rightClickListener) {
        // Any Activity that is not a BaseActivity makes this cast throw ClassCastException.
        this.act = (BaseActivity) act;
        this.list = list;
        this.rightClickListener = rightClickListener;
        getScale();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int location) {
        return location;
    }


    @Override
    public View getView(int location, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            // 新建--引入布局文件
            view = View.inflate(act, R.layout.layout_item_swipe_listview, null);
            vh = new ViewHolder();
            vh.left = (RelativeLayout) view.findViewById(R.id.item_left);
            // The log layout is added into the left container only when the view is new. Adding it
            // on every bind would stack copies in recycled rows.
            vh.left.addView(View.inflate(act, R.layout.layout_item_sales_log_listview, null));
            view.findViewById(R.id.layout).setPadding((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));
            vh.right = (RelativeLayout) view.findViewById(R.id.item_right);
            // The right button is 200*scale wide and full height, so 100 at scale 0.5. The
            // LinearLayout params type assumes its parent is a LinearLayout.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int) (200 * scale), ViewGroup.LayoutParams.MATCH_PARENT);
            vh.right.setLayoutParams(lp2);
            TextUtil.setTextSize(view.findViewById(R.id.item_right_txt), scale * 36);
            vh.image = (CircleImageView) view.findViewById(R.id.image);
            // Reuses the image's existing params from the layout, and the cast requires a
            // RelativeLayout parent. The image becomes a 100*scale square with a 20*scale right
            // margin.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vh.image.getLayoutParams();
            rlp.rightMargin = (int) (20 * scale);
            rlp.height = (int) (100 * scale);
            rlp.width = (int) (100 * scale);
            vh.image.setLayoutParams(rlp);
            vh.text1 = (TextView) view.findViewById(R.id.text1);
            TextUtil.setTextSize(vh.text1, scale * 26);
            vh.text1.setPadding(0, 0, 0, (int) (20 * scale));
            vh.text2 = (TextView) view.findViewById(R.id.text2);
            TextUtil.setTextSize(vh.text2, scale * 20);
            vh.text3 = (TextView) view.findViewById(R.id.text3);
            TextUtil.setTextSize(vh.text3, scale * 20);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // createAt is in seconds and is multiplied by 1000L in long arithmetic for the formatter.
        // For example, 1,500,000,000 s gives 1,500,000,000,000 ms, past the int maximum
        // 2,147,483,647.
        WorkLog item = list.get(location);
        // 标题
        vh.text1.setText(item.getTitle());
        // 详细
        vh.text2.setText(item.getContent());
        // 时间
        vh.text3.setText(new SimpleDateFormat("yy年MM月dd日 HH:mm", Locale.getDefault()).format(item.getCreateAt() * 1000L));
        final int position = location;
        // A new listener replaces the old one on every bind, so a recycled row forwards its
        // current position.
        vh.right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightClickListener != null) {
                    rightClickListener.onRightClick(view, position);
                }
            }
        });
        return view;
    }

    /**
     * 销售日志--ListView--Item控件
     */
    private class ViewHolder {
        /**
         * 侧滑item左边部分
         */
        RelativeLayout left;
        /**
         * 侧滑item右边部分
         */
        RelativeLayout right;
        /**
         * 头像
         */
        CircleImageView image;
        /**
         * 标题
         */
        TextView text1;
        /**
         * 详细
         */
        TextView text2;
        /**
         * 时间
         */
        TextView text3;
    }
}
