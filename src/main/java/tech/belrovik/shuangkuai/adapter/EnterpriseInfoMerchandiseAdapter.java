/*
 * Fills a grid of product cards, one per Product in the list, and sizes every view as design units
 * times the inherited scale factor. The card's views are looked up and sized only when a view is
 * first inflated. They are kept in a ViewHolder stored as the view's tag, so a recycled cell only
 * gets its data rebound. Each bind takes the first entry of the product's image-path JSON array,
 * adds fixed resize and quality query parameters, and hands it to the shared ImageLoader. It also
 * sets the name and three price strings.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.Product;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

/**
 * description:企业首页商品
 */
public class EnterpriseInfoMerchandiseAdapter extends BaseAdapter {
    private List<Product> list;
    private boolean isGrid = true;
    private boolean spacialMode;

    /**
     * The Activity is cast to BaseActivity, so any other Activity type throws ClassCastException
     * here. getScale() runs before any cell can be bound.
     */
    public EnterpriseInfoMerchandiseAdapter(Activity act, List<Product> list) {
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
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return location;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Sizing and lookups happen only on first inflation. For example, at scale 0.5 a cell is
        // 145 by 208 pixels and its image area is 152 pixels tall.
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.layout_item_enterprise_home_gridview, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams((int) (scale * 290), (int) (scale * 416));
            convertView.setLayoutParams(params);

            vh = new ViewHolder();
            vh.image = (ImageView) convertView.findViewById(R.id.image);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (scale * 304));
            convertView.findViewById(R.id.image_layout).setLayoutParams(rlp);
            vh.title = (TextView) convertView.findViewById(R.id.title);
            TextUtil.setTextSize(vh.title, scale * 27.5f);
            vh.title.setPadding((int) (scale * 7.7), 0, 0, 0);
            vh.current = (TextView) convertView.findViewById(R.id.current);
            TextUtil.setTextSize(vh.current, scale * 24.5f);
            vh.current.setPadding((int) (scale * 7.7), 0, 0, 0);
            vh.original = (TextView) convertView.findViewById(R.id.original);
            TextUtil.setTextSize(vh.original, scale * 21.5f);
            vh.original.setPadding((int) (scale * 7.7), 0, 0, 0);
            // ORs the strike-through flag into the existing paint flags, so the original price is
            // crossed out and the paint's other flags are kept.
            vh.original.getPaint().setFlags(vh.original.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            vh.commision = (TextView) convertView.findViewById(R.id.commision);
            TextUtil.setTextSize(vh.commision, scale * 21.5f);
            vh.commision.setPadding((int) (scale * 7.7), 0, 0, 0);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Product item = list.get(location);
        // Stays empty when parsing the image path or reading its first element throws, for example
        // when the path is not a JSON array or the array is empty.
        String path = "";
        try {
            path = JSON.parseArray(item.getImagePath()).getString(0);
        } catch (Exception ignored) {
        }
        // Placeholders are set on the inherited builder before each build(): the blank background
        // for empty or failed URLs, and the spinner while loading.
        builder.showImageForEmptyUri(R.drawable.none_image_background);
        builder.showImageOnFail(R.drawable.none_image_background);
        builder.showImageOnLoading(R.drawable.progress_circular);
        // Always asks for an 800 by 800 version at quality 20, whatever the cell size. For
        // example, an empty path becomes just "?w=800&h=800&q=20".
        int width = 800;
        ImageLoader.getInstance().displayImage(path + "?w=" + width + "&" + "h=" + width + "&q=20", vh.image, builder.build());
        vh.title.setText(item.getName());
        vh.current.setText("￥" + item.getFinalPrice());
        vh.original.setText("原价:￥" + item.getPrice());
        vh.commision.setText("佣金:￥" + item.getCommission());
        return convertView;
    }

    /**
     * Caches the card's views so a recycled cell skips findViewById. It is stored as the root
     * view's tag.
     */
    protected class ViewHolder {
        ImageView image;
        TextView title;
        TextView current;
        TextView original;
        TextView commision;
    }
}
