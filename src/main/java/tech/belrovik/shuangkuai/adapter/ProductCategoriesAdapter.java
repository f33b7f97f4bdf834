/*
 * Shows a list of product categories, each row holding the category name, an "all" button and a
 * nested grid of its subcategories. A row's views are built once, cached in a ViewHolder stored in
 * the view tag, and reused when the list recycles the view. Each bind only sets the name, stores
 * the row position in the button tag and hands the category to the row's own GridAdapter, which
 * copies the subcategory list. Clicks on the button pass the category id to show, and clicks on a
 * grid cell pass that cell's subcategory id to show.
 */
package tech.belrovik.shuangkuai.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.ProductCategories;
import tech.belrovik.shuangkuai.api.model.ProductCategoriesDetail;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.NoScroolGridView;

/**
 * 生意管家，商品分类Adapter
 */
public class ProductCategoriesAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, and read on every getCount and getView call, so the caller's
     * later edits appear once the list re-queries the adapter.
     */
    private List<ProductCategories> list;

    /**
     * 生意管家，商品分类Adapter
     *
     * @param act 基础Activity
     * @param list 商品分类列表
     */
    public ProductCategoriesAdapter(BaseActivity act, List<ProductCategories> list) {
        this.act = act;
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
            // Runs only when no recycled view is passed in, so everything set up in this branch
            // lasts for the life of the view.
            view = View.inflate(act, R.layout.layout_item_product_categories, null);
            vh = new ViewHolder();
            vh.name = (TextView) view.findViewById(R.id.name);
            // Sizes are design values times scale. At scale 0.5 the name text size is 15 and each
            // padding is (int)(0.5 * 20) = 10.
            TextUtil.setTextSize(vh.name, scale * 30);
            vh.name.setPadding((int) (scale * 20), (int) (scale * 20), 0, (int) (scale * 20));
            vh.all = (Button) view.findViewById(R.id.all);
            TextUtil.setTextSize(vh.all, scale * 26);
            vh.all.setPadding((int) (scale * 20), (int) (scale * 20), (int) (scale * 20), (int) (scale * 20));
            // Attached once per inflated row. It reads the position from the button tag at click
            // time, and each bind refreshes that tag, so a recycled row reports its current
            // category.
            vh.all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(list.get((Integer) v.getTag()).getId());
                }
            });
            vh.gridView = (NoScroolGridView) view.findViewById(R.id.gridView);
            // The cell tag is set to the subcategory id in GridAdapter.getView and is cast to
            // String here, so ids must be strings. Cells without a tag are ignored.
            vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int location, long id) {
                    if (view.getTag() != null) {
                        show((String) view.getTag());
                    }
                }
            });
            // Each row owns one GridAdapter and keeps it across recycling. The setParent call on
            // each bind swaps its content.
            vh.adapter = new GridAdapter(act);
            vh.gridView.setAdapter(vh.adapter);
            vh.gridView.setHorizontalSpacing((int) (scale * 10));
            vh.gridView.setVerticalSpacing((int) (scale * 10));
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // Binding runs for new and recycled views alike.
        ProductCategories item = list.get(location);
        vh.name.setText(item.getName());
        vh.all.setTag(location);
        // Copies this category's subcategories into the row's grid and refreshes it.
        vh.adapter.setParent(item);
        return view;
    }

    /**
     * 商品分类列表Item控件
     */
    private class ViewHolder {
        /**
         * 商品分类名称
         */
        TextView name;
        /**
         * 全部
         */
        Button all;
        /**
         * 自适应GridView
         */
        NoScroolGridView gridView;
        /**
         * 子分类列表Adapter
         */
        GridAdapter adapter;
    }

    /**
     * 子分类列表Adapter
     */
    private class GridAdapter extends BaseAdapter {

        public static final int DEFAULT_COUNT = 4;

        /**
         * The adapter's own list, filled by copying in setList, so clearing it never touches the
         * category's list.
         */
        private List<ProductCategoriesDetail> list = new ArrayList<>();
        private ProductCategories productCategories;

        private int count = DEFAULT_COUNT;


        public GridAdapter(BaseActivity act) {
            this.act = act;
            getScale();
        }


        public void setList(List<ProductCategoriesDetail> temp) {
            // removeAll with the list itself as argument empties it. temp must not be null,
            // because addAll throws NullPointerException on null.
            list.removeAll(list);
            list.addAll(temp);
            count = DEFAULT_COUNT;
            notifyDataSetChanged();
        }

        /**
         * Called on every outer bind. It keeps the category and reloads the grid from that
         * category's list.
         */
        public void setParent(ProductCategories item) {
            productCategories = item;
            setList(productCategories.getList());
        }

        public void setCount(int count) {
            this.count = count;
            notifyDataSetChanged();
        }

        public List<ProductCategoriesDetail> getList() {
            return list;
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
            // A new TextView is made on every call and the recycled view is ignored, so no holder
            // is needed.
            TextView tv = new TextView(act);
            tv.setText(list.get(location).getName());
            // This tag is what the outer grid click listener reads and passes to show.
            tv.setTag(list.get(location).getId());
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(act.getResources().getColor(R.color.black));
            tv.setBackgroundColor(act.getResources().getColor(R.color.light_s_gray));
            TextUtil.setTextSize(tv, scale * 26);
            tv.setPadding(0, (int) (scale * 20), 0, (int) (scale * 20));
            return tv;
        }
    }
}
