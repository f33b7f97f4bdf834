/*
 * Shows a list of CommentEntity items; each row holds the commenter's name joined to the comment
 * text, plus the comment date. Rows are recycled through a ViewHolder in the view tag. Padding and
 * text sizes are set only when a row is first inflated, scaled by the inherited scale field.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.entities.CommentEntity;
import tech.belrovik.tools.TextUtil;

public class MerchandiseCommentsAdapter extends BaseAdapter {
    private List<CommentEntity> list;

    public MerchandiseCommentsAdapter(Activity act, List<CommentEntity> list) {
        this.act = (BaseActivity) act;
        this.list = list;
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
        // Uses the comment's own id rather than its position, so the id stays with the comment if
        // the list is reordered.
        return list.get(location).getId();
    }

    @Override
    public View getView(int location, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            view = View.inflate(act, R.layout.layout_item_merchandise_comments_listview, null);
            // This is the left inset of the row. The text and date add their own insets of 5*scale
            // and 20*scale, e.g. 10 and 40 pixels at scale 2.
            view.setPadding((int) (20 * scale), 0, 0, 0);

            vh = new ViewHolder();

            vh.text = (TextView) view.findViewById(R.id.text);
            vh.text.setPadding(0, (int) (5 * scale), (int) (20 * scale), 0);
            vh.date = (TextView) view.findViewById(R.id.date);
            vh.date.setPadding(0, 0, (int) (20 * scale), (int) (5 * scale));

            TextUtil.setTextSize(vh.text, 26 * scale);
            TextUtil.setTextSize(vh.date, 20 * scale);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        CommentEntity item = list.get(location);

        // Name and content are joined by a fixed two-character separator into one text view.
        vh.text.setText(item.getName() + "\ufffd\ufffd" + item.getContent());
        vh.date.setText(item.getDate());

        return view;
    }

    private class ViewHolder {
        TextView text;
        TextView date;
    }
}
