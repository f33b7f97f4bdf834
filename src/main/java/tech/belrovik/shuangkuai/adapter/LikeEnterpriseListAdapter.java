/*
 * Lists companies using the enterprise list row layout with its follow button hidden. The adapter
 * is itself the click listener for every row's logo. Each bind stores the row position in the
 * logo's tag, and onClick reads it back to open that company's page in WebActivity. Views are
 * found once per inflated row and kept in a ViewHolder tag.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.WebActivity;
import tech.belrovik.shuangkuai.api.model.Company;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

/**
 * description:我的关注企业列表
 */
public class LikeEnterpriseListAdapter extends BaseAdapter implements View.OnClickListener {
    private List<Company> list;

    public LikeEnterpriseListAdapter(Activity act, List<Company> list) {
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
    public View getView(final int location, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.layout_item_enterprise_listview, null);
            vh = new ViewHolder();
            vh.image = (ImageView) convertView.findViewById(R.id.image);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vh.image.getLayoutParams();
            rlp.width = (int) (scale * 238);
            rlp.height = (int) (scale * 168);
            rlp.rightMargin = (int) (10 * scale);
            vh.image.setLayoutParams(rlp);
            vh.name = (TextView) convertView.findViewById(R.id.name);
            TextUtil.setTextSize(vh.name, scale * 30);
            vh.description = (TextView) convertView.findViewById(R.id.description);
            TextUtil.setTextSize(vh.description, scale * 20);
            // Only the follow button is hidden; the rest of the shared row layout is sized as in
            // EnterpriseListViewAdapter.
            convertView.findViewById(R.id.like_btn).setVisibility(View.GONE);
            // One listener instance serves every row, so it cannot know the row by itself and must
            // read the position from the logo's tag.
            vh.image.setOnClickListener(this);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Company item = list.get(location);
        ImageLoader.getInstance().displayImage(item.getLogoPath(), vh.image, builder.build());
        vh.name.setText(item.getName());
        vh.description.setText(item.getDescr());
        // Refreshed on every bind, since a recycled row would otherwise keep the position of the
        // item it showed before.
        vh.image.setTag(location);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // isStrat is never set to false, so every click that reaches this method opens a company
        // page.
        boolean isStrat = true;
        switch (view.getId()) {
            default:
                break;
        }
        if (isStrat) {
            //企业详情
            Intent intent = new Intent(act, WebActivity.class);
            // The page address ends with the company id as its cid parameter, read from the list
            // at the position stored in the clicked logo's tag.
            intent.putExtra("url", "http://portal.example:1224/app/company.html?cid=" + list.get((int) view.getTag()).getId());
            sA(intent);
        }
    }

    private class ViewHolder {
        ImageView image;
        TextView name;
        TextView description;
    }
}
