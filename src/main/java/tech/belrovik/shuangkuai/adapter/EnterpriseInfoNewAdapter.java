/*
 * Lists news items as rows with a thumbnail, an HTML-rendered title and an HTML-rendered summary,
 * sized from the inherited scale factor. Views are looked up once per inflated row and kept in a
 * ViewHolder tag. Tapping a row opens EnterpriseNewsInfoActivity with that item's id. The listener
 * finds the item through the row's view id, which every bind resets to the current position.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.News;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.enterprise.EnterpriseNewsInfoActivity;
import tech.belrovik.tools.TextUtil;

/**
 * description:企业资讯
 */
public class EnterpriseInfoNewAdapter extends BaseAdapter {
    private List<News> list;

    public EnterpriseInfoNewAdapter(Activity act, List<News> list) {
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
        return location;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.layout_item_enterprise_new_listview, null);
            // A top padding of 20 units separates rows. The thumbnail box is 180 by 124 units with
            // a 20-unit gap on its right, so at scale 0.5 it is 90 by 62 pixels.
            convertView.setPadding(0, (int) (scale * 20), 0, 0);
            vh = new ViewHolder();
            vh.image = (ImageView) convertView.findViewById(R.id.image);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) (scale * 180), (int) (scale * 124));
            rlp.rightMargin = (int) (20 * scale);
            convertView.findViewById(R.id.image_layout).setLayoutParams(rlp);
            vh.title = (TextView) convertView.findViewById(R.id.title);
            TextUtil.setTextSize(vh.title, scale * 20);
            vh.content = (TextView) convertView.findViewById(R.id.content);
            TextUtil.setTextSize(vh.content, scale * 18);
            vh.text = (TextView) convertView.findViewById(R.id.divider_text);
            TextUtil.setTextSize(vh.content, scale * 18);
            vh.text.setPadding((int) (scale * 20), 0, (int) (scale * 20), 0);
            // The divider keeps its existing layout params and only its height changes, to 40
            // units. The divider label is hidden on every row.
            vh.divider = convertView.findViewById(R.id.divider);
            RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) vh.divider.getLayoutParams();
            rlp1.height = (int) (scale * 40);
            vh.divider.setLayoutParams(rlp1);
            vh.text.setVisibility(View.GONE);
            // The listener is attached once per inflated view, so it reads the position from the
            // view id rather than capturing location. A captured location would point at the wrong
            // item once the row is recycled.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(act, EnterpriseNewsInfoActivity.class);
                    intent.putExtra("id", list.get(view.getId()).getId());
                    sA(intent);
                }
            });
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        News item = list.get(location);
        builder.showImageForEmptyUri(R.drawable.none_image_background);
        builder.showImageOnFail(R.drawable.none_image_background);
        builder.showImageOnLoading(R.drawable.progress_circular);
        // The image path is passed through unchanged. Empty or failing paths fall back to the
        // blank background.
        ImageLoader.getInstance().displayImage(item.getImagePaths(), vh.image, builder.build());
        // Title and content are parsed as HTML, so tags in them show as formatting rather than as
        // literal text.
        vh.title.setText(Html.fromHtml(item.getTitle()));
        vh.content.setText(Html.fromHtml(item.getContent()));
        // This must run on every bind, fresh or recycled, because the row's click listener reads
        // the item position from this id.
        convertView.setId(location);
        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView title;
        TextView content;
        TextView text;
        View divider;
    }
}
