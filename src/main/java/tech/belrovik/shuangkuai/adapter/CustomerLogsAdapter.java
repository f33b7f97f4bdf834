/*
 * Builds one swipeable list row per work log: a left pane filled with a comment-style layout
 * showing the entry's title, content and time, and a right pane whose tap is passed to the
 * right-click listener with the row position. Every size is a base number multiplied by scale, so
 * at scale 1.5 the 100-unit portrait becomes 150 pixels. The list is held by reference, so changes
 * to it appear only after the owner notifies the adapter.
 */
package tech.belrovik.shuangkuai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.model.WorkLog;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.CircleImageView;
import tech.belrovik.view.NoScrollSwipeListView;

public class CustomerLogsAdapter extends BaseAdapter {

    private List<WorkLog> list;
    /**
     * May be null, in which case taps on the right pane do nothing.
     */
    private NoScrollSwipeListView.OnItemRightClickListener rightClickListener;

    public CustomerLogsAdapter(BaseActivity act, List<WorkLog> list, NoScrollSwipeListView.OnItemRightClickListener rightClickListener) {
        this.act = act;
        this.list = list;
        this.rightClickListener = rightClickListener;
        // getScale() runs here, ahead of any getView call, and getView multiplies every padding,
        // margin and text size by scale.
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
        // The position itself serves as the id, so an id follows the slot and not the log entry if
        // the list is reordered.
        return location;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WorkLog item = list.get(position);
        if (item != null) {
            // A new row is inflated on every call and convertView is never reused, so each row
            // gets its own click listener bound to its own position.
            convertView = View.inflate(act, R.layout.layout_item_swipe_listview, null);
            RelativeLayout left = (RelativeLayout) convertView.findViewById(R.id.item_left);
            RelativeLayout right = (RelativeLayout) convertView.findViewById(R.id.item_right);
            // The right pane is fixed at 150 scaled units wide and fills the row height.
            android.widget.LinearLayout.LayoutParams lp2 = new android.widget.LinearLayout.LayoutParams((int) (150 * scale), android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
            right.setLayoutParams(lp2);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightClickListener != null) {
                        rightClickListener.onRightClick(v, position);
                    }
                }
            });
            TextUtil.setTextSize(convertView.findViewById(R.id.item_right_txt), scale * 36);

            // The comment layout is added into the left pane before the lookups below, because
            // image, text1 to text3 and delete all come from that layout.
            left.addView(View.inflate(act, R.layout.layout_item_customer_comment, null));
            convertView.findViewById(R.id.layout).setPadding((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));
            CircleImageView image = (CircleImageView) convertView.findViewById(R.id.image);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) image.getLayoutParams();
            rlp.bottomMargin = (int) (20 * scale);
            rlp.rightMargin = (int) (20 * scale);
            rlp.height = (int) (100 * scale);
            rlp.width = (int) (100 * scale);
            image.setLayoutParams(rlp);
            TextView text1 = (TextView) convertView.findViewById(R.id.text1);
            TextUtil.setTextSize(text1, scale * 26);
            TextView text2 = (TextView) convertView.findViewById(R.id.text2);
            TextUtil.setTextSize(text2, scale * 20);
            TextView text3 = (TextView) convertView.findViewById(R.id.text3);
            TextUtil.setTextSize(text3, scale * 20);
            // The delete control that the comment layout carries is hidden in this list.
            convertView.findViewById(R.id.delete).setVisibility(View.GONE);

            // The portrait comes from BelrovikSKApplication.user, so every row shows the same image
            // rather than one per entry.
            FunctionUtil.setImage(image, BelrovikSKApplication.user.getPortrait());
            text1.setText(item.getTitle());
            text2.setText(item.getContent());
            // getCreateAt() is taken as seconds and multiplied by 1000L to give the milliseconds
            // SimpleDateFormat expects; the long literal makes the product a long, so 1700000000
            // becomes 1700000000000 rather than wrapping.
            text3.setText(new SimpleDateFormat("yy年MM月dd日 HH:mm", Locale.getDefault()).format(item.getCreateAt() * 1000L));
        }
        return convertView;
    }
}
