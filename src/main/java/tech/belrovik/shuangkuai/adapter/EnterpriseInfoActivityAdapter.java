/*
 * Binds a list of model Activity entries to rows, each showing a full-width image with a title
 * beneath it, and caches the two views in a ViewHolder the first time a row is inflated. The image
 * is the first element of the entry's image-path JSON array, loaded through ImageLoader with the
 * options in builder. Sizes are base values multiplied by scale.
 */
package tech.belrovik.shuangkuai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.Activity;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

public class EnterpriseInfoActivityAdapter extends BaseAdapter {

    /**
     * Entries are the model Activity type, so android.app.Activity is written out in full where
     * both names meet.
     */
    private List<tech.belrovik.shuangkuai.api.model.Activity> list;

    /**
     * The android.app.Activity argument is cast to BaseActivity, so callers must pass a
     * BaseActivity or a ClassCastException is thrown.
     */
    public EnterpriseInfoActivityAdapter(android.app.Activity act, List<tech.belrovik.shuangkuai.api.model.Activity> list) {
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

    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.layout_item_enterprise_activity_listview, null);
            vh = new ViewHolder();
            vh.image = (ImageView) convertView.findViewById(R.id.image);
            // The image fills the row width and is 256 scaled units tall; at scale 0.5 that is 128
            // pixels.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (256 * scale));
            vh.image.setLayoutParams(llp);

            vh.text = (TextView) convertView.findViewById(R.id.text);
            // The title strip is 52 scaled units tall and spans the row width.
            LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (52 * scale));
            vh.text.setLayoutParams(llp1);
            TextUtil.setTextSize(vh.text, scale * 24);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        tech.belrovik.shuangkuai.api.model.Activity item = list.get(location);
        // getImagePaths() should hold a JSON array with at least one entry; a null, unparsable or
        // empty value leaves the row without an image.
        try {
            ImageLoader.getInstance().displayImage(JSON.parseArray(item.getImagePaths()).getString(0), vh.image, builder.build());
        } catch (Exception e) {
            // Loading null still goes through ImageLoader, so a recycled row does not keep the
            // previous entry's picture.
            ImageLoader.getInstance().displayImage(null, vh.image, builder.build());
        }
        vh.text.setText(item.getTitle());
        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView text;
    }
}
