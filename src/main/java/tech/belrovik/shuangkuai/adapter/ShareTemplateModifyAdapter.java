/*
 * Shows share templates as swipe rows. The left part holds a template layout with an image
 * resource and a title, and the right part is a fixed-width button. Row views are built once,
 * sized from scale and cached in a ViewHolder. Each bind sets the image and title and replaces the
 * right button's listener, which forwards the clicked view and position to the supplied listener
 * when one is set.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.entities.ActivityEntity;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.SwipeListView;

/**
 * 分享模板编辑--ListView--Adapter
 */

public class ShareTemplateModifyAdapter extends BaseAdapter {
    private List<ActivityEntity> list;
    /**
     * May be null. Clicks check it before forwarding.
     */
    private SwipeListView.OnItemRightClickListener rightClickListener;

    /**
     * 分享模板编辑--ListView--Adapter
     *
     * @param act 基础Activity
     * @param list 可以用的模板
     * @param rightClickListener 侧滑-右侧按钮点击监听器
     */
    public ShareTemplateModifyAdapter(Activity act, List<ActivityEntity> list, SwipeListView.OnItemRightClickListener rightClickListener) {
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
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the template's own id, not the position as the other adapters do.
        return list.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if (view == null) {
            // 新建--引入布局文件
            view = View.inflate(act, R.layout.layout_item_swipe_listview, null);
            vh = new ViewHolder();
            vh.left = (RelativeLayout) view.findViewById(R.id.item_left);
            // Added only for new views, so recycled rows never get a second copy.
            vh.left.addView(View.inflate(act, R.layout.layout_item_enterprise_activity_listview, null));
            vh.right = (RelativeLayout) view.findViewById(R.id.item_right);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int) (200 * scale), ViewGroup.LayoutParams.MATCH_PARENT);
            // The right button is 200*scale wide with a 5*scale top margin, so 100 wide and 2 down
            // at scale 0.5.
            lp2.topMargin = (int) (5 * scale);
            vh.right.setLayoutParams(lp2);
            TextUtil.setTextSize(view.findViewById(R.id.item_right_txt), scale * 36);
            vh.image = (ImageView) view.findViewById(R.id.image);
            vh.text = (TextView) view.findViewById(R.id.text);
            // The cast requires the image's parent to be a LinearLayout. The height becomes
            // 256*scale, for example 128 at scale 0.5.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.image.getLayoutParams();
            lp.height = (int) (scale * 256);
            vh.image.setLayoutParams(lp);
            TextUtil.setTextSize(vh.text, scale * 26);
            vh.text.setPadding(0, (int) (scale * 20), 0, (int) (scale * 20));
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        ActivityEntity item = list.get(i);
        // getImage is used as a drawable resource id, not a path.
        vh.image.setImageResource(item.getImage());
        vh.text.setText(item.getTitle());
        final int position = i;
        // Replaced on every bind so the captured position matches the row's current item.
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
     * 分享模板编辑ListView--Item控件
     */
    private class ViewHolder {
        /**
         * Item左侧自定义布局
         */
        RelativeLayout left;
        /**
         * Item右侧按钮
         */
        RelativeLayout right;
        /**
         * 模板图片
         */
        ImageView image;
        /**
         * 模板标题
         */
        TextView text;
    }
}
