/*
 * Binds a list of customers into swipeable rows using the holder pattern: a row is inflated and
 * sized only when convertView is null, its views are cached in a ViewHolder stored as the tag, and
 * later calls only rebind text and visibility. The left pane shows the name, a status label, the
 * creation time and, when present, the latest comment with its time. The right pane reports taps
 * with the row position. Sizes are base values multiplied by scale.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.Customer;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.SwipeListView;

public class CustomerManagementAdapter extends BaseAdapter {

    private List<Customer> list;
    private SwipeListView.OnItemRightClickListener rightClickListener;

    public CustomerManagementAdapter(Activity act, List<Customer> list, SwipeListView.OnItemRightClickListener rightClickListener) {
        // The cast means callers must pass a BaseActivity; any other Activity throws
        // ClassCastException here.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.layout_item_swipe_listview, null);
            vh = new ViewHolder();
            vh.left = (RelativeLayout) convertView.findViewById(R.id.item_left);
            vh.right = (RelativeLayout) convertView.findViewById(R.id.item_right);
            // The right pane is 200 scaled units wide; at scale 0.5 that is 100 pixels.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int) (200 * scale), LinearLayout.LayoutParams.MATCH_PARENT);
            vh.right.setLayoutParams(lp2);
            TextUtil.setTextSize(convertView.findViewById(R.id.item_right_txt), scale * 36);

            int p = (int) (20 * scale);
            vh.left.addView(View.inflate(act, R.layout.layout_item_customer, null));
            // The left edge gets no padding, while top, right and bottom each get 20 scaled units.
            vh.left.setPadding(0, p, p, p);

            vh.text1 = (TextView) vh.left.findViewById(R.id.text1);
            TextUtil.setTextSize(vh.text1, scale * 30);
            vh.text1.setPadding(0, 0, 0, (int) (5 * scale));

            vh.text2 = (TextView) vh.left.findViewById(R.id.text2);
            TextUtil.setTextSize(vh.text2, scale * 20);

            vh.text3 = (TextView) vh.left.findViewById(R.id.text3);
            TextUtil.setTextSize(vh.text3, scale * 30);

            vh.text4 = (TextView) vh.left.findViewById(R.id.text4);
            TextUtil.setTextSize(vh.text4, scale * 20);

            vh.text5 = (TextView) vh.left.findViewById(R.id.text5);
            TextUtil.setTextSize(vh.text5, scale * 30);

            // Storing the holder as the tag lets a recycled row skip inflation, sizing and view
            // lookups.
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Customer item = list.get(position);

        // Falls back to getFullname() when getName() is null or empty.
        vh.text1.setText(TextUtils.isEmpty(item.getName()) ? item.getFullname() : item.getName());
        // getStatus() indexes the customer_management_filter_state string array directly, so it
        // must lie between 0 and the array length minus one or an ArrayIndexOutOfBoundsException
        // is thrown.
        vh.text3.setText(act.getResources().getStringArray(R.array.customer_management_filter_state)[item.getStatus()]);
        // The comment and its time are shown or hidden together; the GONE branch is needed because
        // a recycled row may still show another customer's comment.
        if (item.getComment() != null) {
            // format takes getComment_at() as epoch milliseconds.
            vh.text2.setText(new SimpleDateFormat("yy年MM月dd日 HH:mm", Locale.getDefault()).format(item.getComment_at()));
            vh.text5.setText(item.getComment());
            vh.text2.setVisibility(View.VISIBLE);
            vh.text5.setVisibility(View.VISIBLE);
        } else {
            vh.text2.setVisibility(View.GONE);
            vh.text5.setVisibility(View.GONE);
        }
        vh.text4.setText("该客户创建于" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(item.getCreateAt()));

        // The listener is set on every bind, not only at inflation, because a recycled row now
        // stands for a different position.
        vh.right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onRightClick(v, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the views looked up once per inflated row.
     */
    private class ViewHolder {
        RelativeLayout left, right;
        TextView text1, text2, text3, text4, text5;
    }

}
