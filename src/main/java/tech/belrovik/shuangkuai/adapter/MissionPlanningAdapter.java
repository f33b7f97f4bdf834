/*
 * Lists Schedule entries in swipeable rows. Each row is the shared swipe layout, with a left pane
 * that receives the mission-planning item layout and a right pane that serves as the revealed
 * action area. getView builds and sizes the row once and keeps its ViewHolder in the tag, then
 * binds title, formatted schedule time and status on each call. Taps on the right pane go, with
 * the row's current position, to the listener given to the constructor.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.Schedule;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.SwipeListView;

public class MissionPlanningAdapter extends BaseAdapter {

    private List<Schedule> list;
    /**
     * May be null; clicks on the right pane are then ignored.
     */
    private SwipeListView.OnItemRightClickListener rightClickListener;

    public MissionPlanningAdapter(Activity act, List<Schedule> list, SwipeListView.OnItemRightClickListener rightClickListener) {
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
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            view = View.inflate(act, R.layout.layout_item_swipe_listview, null);

            vh = new ViewHolder();

            vh.left = (RelativeLayout) view.findViewById(R.id.item_left);
            // The item layout is added to the left pane only when the row is new, so a recycled
            // row never collects a second copy.
            vh.left.addView(View.inflate(act, R.layout.layout_item_mission_planning, null));

            View base = view.findViewById(R.id.layout);
            base.setPadding((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));

            vh.right = (RelativeLayout) view.findViewById(R.id.item_right);
            // The right pane is 200*scale wide and as tall as the row, e.g. 300 pixels at scale
            // 1.5.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int) (200 * scale), ViewGroup.LayoutParams.MATCH_PARENT);
            vh.right.setLayoutParams(lp2);
            TextUtil.setTextSize(view.findViewById(R.id.item_right_txt), 36 * scale);

            vh.text1 = (TextView) view.findViewById(R.id.text1);
            TextUtil.setTextSize(vh.text1, 26 * scale);
            vh.text1.setPadding(0, 0, 0, (int) (20 * scale));
            vh.text2 = (TextView) view.findViewById(R.id.text2);
            TextUtil.setTextSize(vh.text2, 20 * scale);
            vh.text2.setPadding((int) (10 * scale), 0, 0, 0);
            vh.text3 = (TextView) view.findViewById(R.id.text3);
            TextUtil.setTextSize(vh.text3, 20 * scale);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        Schedule item = list.get(position);

        vh.text1.setText(item.getTitle());
        // Schedule time is in seconds, and multiplying by 1000L gives milliseconds for Date. The
        // long literal keeps the product in long arithmetic, so a value such as 1,700,000,000
        // becomes 1,700,000,000,000 instead of wrapping as an int product would.
        vh.text2.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(new Date(item.getSchTime() * 1000L)));
        // Status 0 shows the unfinished label; every other value shows the finished label.
        vh.text3.setText(item.getStatus() == 0 ? "未完成" : "已完成");

        // The listener is replaced on every bind because it captures position, so a recycled row
        // reports the position it now shows, not the one it was built for.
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

    private class ViewHolder {
        TextView text1;
        TextView text2;
        TextView text3;
        RelativeLayout left;
        RelativeLayout right;
    }
}
