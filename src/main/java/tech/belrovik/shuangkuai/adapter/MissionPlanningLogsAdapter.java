/*
 * Shows WorkLog entries as swipeable rows: a round portrait, title, content and creation time on
 * the left, and a tap target on the right. For a non-null entry it inflates a new row on every
 * getView call and keeps no ViewHolder, so each call repeats all sizing and layout rules. Taps on
 * the right pane are forwarded, with the row position, to the
 * NoScrollSwipeListView.OnItemRightClickListener given to the constructor.
 */
package tech.belrovik.shuangkuai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class MissionPlanningLogsAdapter extends BaseAdapter {
    private List<WorkLog> list;
    /**
     * May be null; right-pane clicks are then dropped.
     */
    private NoScrollSwipeListView.OnItemRightClickListener rightClickListener;

    public MissionPlanningLogsAdapter(BaseActivity act, List<WorkLog> list, NoScrollSwipeListView.OnItemRightClickListener rightClickListener) {
        this.act = act;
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
        WorkLog item = list.get(position);
        // For a null entry nothing is inflated, and the view handed in is returned as it came.
        if (item != null) {
            // Because every row is fresh, left.addView below never adds the item layout to a row
            // that already holds it.
            view = View.inflate(act, R.layout.layout_item_swipe_listview, null);

            RelativeLayout left = (RelativeLayout) view.findViewById(R.id.item_left);

            RelativeLayout right = (RelativeLayout) view.findViewById(R.id.item_right);
            // The right pane is 150*scale wide, narrower than the 200*scale used by
            // MissionPlanningAdapter.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int) (150 * scale), ViewGroup.LayoutParams.MATCH_PARENT);
            right.setLayoutParams(lp2);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rightClickListener != null) {
                        rightClickListener.onRightClick(view, position);
                    }
                }
            });
            TextUtil.setTextSize(view.findViewById(R.id.item_right_txt), 36 * scale);

            left.addView(View.inflate(act, R.layout.layout_item_sales_log_listview, null));

            View base = view.findViewById(R.id.layout);
            base.setPadding((int) (20 * scale), (int) (10 * scale), (int) (20 * scale), (int) (10 * scale));

            view.findViewById(R.id.gap1).setVisibility(View.GONE);

            TextView text1 = (TextView) view.findViewById(R.id.text1);
            TextUtil.setTextSize(text1, 26 * scale);
            // New layout params stack the three texts to the right of the image: text1 at the top,
            // text2 below text1 and text3 below text2.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.RIGHT_OF, R.id.image);
            text1.setLayoutParams(rlp);

            TextView text2 = (TextView) view.findViewById(R.id.text2);
            TextUtil.setTextSize(text2, 24 * scale);
            RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp1.addRule(RelativeLayout.BELOW, R.id.text1);
            rlp1.addRule(RelativeLayout.RIGHT_OF, R.id.image);
            text2.setLayoutParams(rlp1);

            TextView text3 = (TextView) view.findViewById(R.id.text3);
            TextUtil.setTextSize(text3, 18 * scale);
            RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp2.addRule(RelativeLayout.BELOW, R.id.text2);
            rlp2.addRule(RelativeLayout.RIGHT_OF, R.id.image);
            text3.setLayoutParams(rlp2);

            CircleImageView image = (CircleImageView) view.findViewById(R.id.image);
            // The image's existing params are cast to RelativeLayout.LayoutParams, which holds
            // only while its parent in the item layout is a RelativeLayout.
            RelativeLayout.LayoutParams rlp3 = (RelativeLayout.LayoutParams) image.getLayoutParams();
            rlp3.rightMargin = (int) (20 * scale);
            // The portrait is a square 100*scale on a side with a 20*scale gap before the texts,
            // e.g. 150 and 30 pixels at scale 1.5.
            rlp3.height = (int) (100 * scale);
            rlp3.width = (int) (100 * scale);
            image.setLayoutParams(rlp3);
            // Every row shows the portrait of BelrovikSKApplication.user rather than anything
            // taken from the WorkLog.
            FunctionUtil.setImage(image, BelrovikSKApplication.user.getPortrait());

            text1.setText(item.getTitle());
            text2.setText(item.getContent());
            // createAt is in seconds, and multiplying by 1000L gives milliseconds.
            // DateFormat.format(Object) accepts the resulting Long as a time in milliseconds, and
            // the pattern uses a two-digit year.
            text3.setText(new SimpleDateFormat("yy年MM月dd日 HH:mm", Locale.getDefault()).format(item.getCreateAt() * 1000L));
        }
        return view;
    }
}
