/*
 * Builds ranked talent cards, each with a rank label from the talent_champion_list string array, a
 * portrait, a name and a sales total, sized from the inherited scale factor. Every call inflates a
 * new view and ignores convertView, so no holder or tag is used. Each card gets weighted
 * LinearLayout params so the cards share the parent's width. A click opens
 * PersonalInformationActivity with the user's id, found through the card's view id.
 */
package tech.belrovik.shuangkuai.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.User;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.tools.TextUtil;

/**
 * description:首页人才列表adapter
 */
public class HomeTalentListAdapter extends BaseAdapter {
    private List<User> list;
    private String[] desc;

    /**
     * Rank labels are loaded once, and position n shows desc[n]. The array must therefore have at
     * least as many entries as the list.
     */
    public HomeTalentListAdapter(BaseActivity act, List<User> list) {
        this.act = act;
        this.list = list;
        desc = act.getResources().getStringArray(R.array.talent_champion_list);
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
        // convertView is replaced by a new inflation on every call, so each bind pays the full
        // layout and lookup cost.
        convertView = View.inflate(act, R.layout.layout_item_home_talent_list, null);
        User item;
        try {
            // An out-of-range position is logged and answered with an empty View instead of
            // throwing.
            item = list.get(location);
        } catch (Exception e) {
            e.printStackTrace();
            return new View(act);
        }

        //榜单icon
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) (80 * scale), (int) (80 * scale));
        TextView tv = (TextView) convertView.findViewById(R.id.description);
        tv.setText(desc[location]);
        tv.setPadding(0, (int) (8 * scale), 0, 0);
        tv.setLayoutParams(rlp);
        TextUtil.setTextSize(tv, scale * 26);
        //头像
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) image.getLayoutParams();
        rlp1.height = (int) (120 * scale);
        rlp1.width = (int) (120 * scale);
        rlp1.topMargin = (int) (20 * scale);
        rlp1.bottomMargin = (int) (6 * scale);
        image.setLayoutParams(rlp1);
        // All three placeholder states, failure, empty URL and loading, use image_default.
        builder.showImageOnFail(R.drawable.image_default);
        builder.showImageForEmptyUri(R.drawable.image_default);
        builder.showImageOnLoading(R.drawable.image_default);
        ImageLoader.getInstance().displayImage(item.getPortrait(), image, builder.build());
        //名字
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextUtil.setTextSize(name, scale * 24);
        String userName = item.getName();
        name.setText(userName);
        name.setPadding((int) (scale * 10), 0, (int) (scale * 10), 0);

        //销售额
        TextView sale = (TextView) convertView.findViewById(R.id.sale);
        TextUtil.setTextSize(sale, scale * 18);
        sale.setPadding(0, (int) (scale * 5), 0, (int) (scale * 5));
        Resources res = act.getResources();
        // A null sum shows as 0.0, and any other sum goes through doubleValue(). For example, a
        // sum of 1200 prints as 1200.0 between the talent_sale and price_unit strings.
        sale.setText(res.getString(R.string.talent_sale) + (item.getSumMoney() == null ? 0.0 : item.getSumMoney().doubleValue()) + res.getString(R.string.price_unit));
        // Zero width with weight 1 gives each card an equal share of a LinearLayout parent. Every
        // card but the last gets a 20-unit right gap; with three cards, positions 0 and 1 get it
        // and 2 does not.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.weight = 1;
        if (location < getCount() - 1) {
            llp.rightMargin = (int) (scale * 20);
        }
        convertView.setLayoutParams(llp);
        // The view id carries the position to the click listener, which looks up the user's id in
        // list.
        convertView.setId(location);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //人才详情
                Intent intent = new Intent(act, PersonalInformationActivity.class);
                intent.putExtra("id", list.get(view.getId()).getUserid());
                sA(intent);
            }
        });
        return convertView;
    }
}
