/*
 * Shows recommended products as grid cells, each with an image, title, current price,
 * struck-through original price and commission. A cell's views are sized from scale and cached in
 * a ViewHolder once per new view. Each bind sets the padding by position parity and loads the
 * first path from the product's JSON image array through Universal Image Loader. It then writes
 * the texts and stores the position as the view id, which the click listener uses to open the
 * product's information.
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
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;

/**
 * 猜你喜欢产品展示--Adapter
 */

public class ProductForLikeAdapter extends BaseAdapter {

    /**
     * Kept by reference. Count and items are read from it on every call.
     */
    private List<Product> list;
    private boolean spacialMode;
    private boolean isGrid = true;

    /**
     * 猜你喜欢产品展示--Adapter
     *
     * @param act 基础Activity
     * @param list 推荐商品
     */
    public ProductForLikeAdapter(Activity act, List<Product> list) {
        // Any Activity that is not a BaseActivity makes this cast throw ClassCastException.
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
    public View getView(int location, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            // 新建--引入布局文件
            view = View.inflate(act, R.layout.layout_item_product_for_like_gridview, null);
            // The cell is 155*2 by 218*2 design units times scale. At scale 1 that is 310 by 436,
            // at scale 0.5 it is 155 by 218.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams((int) (155f * 2 * scale), (int) (218 * 2 * scale));
            view.setLayoutParams(params);
            vh = new ViewHolder();
            // 产品图片
            vh.image = (ImageView) view.findViewById(R.id.image);
            // The image container fills the width and is 152*2*scale tall, so 304 at scale 1.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (152f * 2 * scale));
            view.findViewById(R.id.image_layout).setLayoutParams(rlp);
            // 产品标题
            vh.title = (TextView) view.findViewById(R.id.title);
            TextUtil.setTextSize(vh.title, scale * 27.5f);
            // A left inset of 3.85*2*scale. At scale 1 the value 7.7 truncates to 7.
            vh.title.setPadding((int) (3.85 * 2 * scale), 0, 0, 0);
            // 当前价格
            vh.current = (TextView) view.findViewById(R.id.current);
            TextUtil.setTextSize(vh.current, scale * 24.5f);
            vh.current.setPadding((int) (3.85 * 2 * scale), 0, 0, 0);
            // 原价
            vh.original = (TextView) view.findViewById(R.id.original);
            TextUtil.setTextSize(vh.original, scale * 21.5f);
            vh.original.setPadding((int) (3.85 * 2 * scale), 0, 0, 0);
            // 划掉原价
            vh.original.getPaint().setFlags(vh.original.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // 佣金
            vh.commision = (TextView) view.findViewById(R.id.commision);
            TextUtil.setTextSize(vh.commision, scale * 21.5f);
            vh.commision.setPadding((int) (3.85 * 2 * scale), 0, 0, 0);
            // 用当前ID判别商品
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position comes from the view id, which each bind overwrites, so a
                    // recycled cell opens the product now shown in it.
                    FunctionUtil.toProductInformation(act, list.get(view.getId()).getId(), R.id.Product_Information_Mode_Public);
                }
            });
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // Binding runs for new and recycled views alike.
        Product item = list.get(location);
        // 设定padding
        if (location % 2 == 0) {
            // Even positions get a 20*scale left inset and odd positions a right one, so with two
            // columns both outer edges get the gutter.
            view.setPadding((int) (20 * scale), (int) (5 * scale), 0, (int) (15 * scale));
        } else {
            view.setPadding(0, (int) (5 * scale), (int) (20 * scale), (int) (15 * scale));
        }

        // 装载图片
        String path = "";
        // The first element of the image JSON array becomes the path. Any exception from parsing
        // or indexing is swallowed and path keeps its initial value.
        try {
            path = JSON.parseArray(item.getImagePath()).getString(0);
        } catch (Exception ignored) {
        }
        // builder is an inherited field. These options are set again before every build.
        builder.showImageForEmptyUri(R.drawable.none_image_background);// 空图片提示
        builder.showImageOnFail(R.drawable.none_image_background);// 错误图片提示
        builder.showImageOnLoading(R.drawable.progress_circular);// 加载时图片提示
        int width = 800;
        // The request URL is the path followed by "?w=800&h=800&q=20".
        ImageLoader.getInstance().displayImage(path + "?w=" + width + "&h=" + width + "&q=20", vh.image, builder.build());
        vh.title.setText(item.getName());
        vh.current.setText("￥" + item.getFinalPrice());
        vh.original.setText("原价:￥" + item.getPrice());
        vh.commision.setText("佣金:￥" + item.getCommission());
        // Set after binding so the click listener above resolves this position.
        view.setId(location);
        return view;
    }

    /**
     * 产品展示Item控件
     */
    protected class ViewHolder {
        /**
         * 产品图片
         */
        ImageView image;
        /**
         * 产品标题
         */
        TextView title;
        /**
         * 产品--当前----价格
         */
        TextView current;
        /**
         * 产品--原始----价格
         */
        TextView original;
        /**
         * 产品--佣金
         */
        TextView commision;
    }
}
