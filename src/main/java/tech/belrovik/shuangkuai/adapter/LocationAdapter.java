/*
 * Feeds a list of Location entries to a list view, one row per entry, and reuses rows through a
 * ViewHolder kept in each row's tag. getView inflates and sizes a row only when no recycled view
 * is handed in. It then binds the name and splits the address on commas into two lines. Every
 * pixel size multiplies the inherited scale field, and the constructor calls getScale() before any
 * row is built.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.Location;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

public class LocationAdapter extends BaseAdapter {
    private List<Location> list;

    public LocationAdapter(Activity act, List<Location> list) {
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
        // Sizing and view lookups run only for a new row; a recycled view already carries its
        // holder in its tag.
        if (view == null) {
            view = View.inflate(act, R.layout.layout_item_location, null);
            int padding = (int) (20 * scale);
            view.setPadding(padding, padding, padding, padding);

            vh = new ViewHolder();

            vh.text1 = (TextView) view.findViewById(R.id.text1);
            TextUtil.setTextSize(vh.text1, 26 * scale);
            vh.text2 = (TextView) view.findViewById(R.id.text2);
            TextUtil.setTextSize(vh.text2, 22 * scale);
            vh.text3 = (TextView) view.findViewById(R.id.text3);
            TextUtil.setTextSize(vh.text3, 20 * scale);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        Location item = list.get(location);

        vh.text1.setText(item.getName());
        try {
            // For "A,B" text2 shows B and text3 shows A, and any parts after a second comma are
            // dropped. With no comma, add[1] throws and the catch puts the whole address in text2
            // and hides text3; a null address also lands in the catch.
            String[] add = item.getAddress().split(",");
            vh.text2.setText(add[1]);
            vh.text3.setText(add[0]);
            vh.text3.setVisibility(View.VISIBLE);
        } catch(Exception e){
            vh.text2.setText(item.getAddress());
            // text3 is cleared as well as hidden, so a recycled row keeps no stale part from an
            // earlier item.
            vh.text3.setText("");
            vh.text3.setVisibility(View.GONE);
        }

        return view;
    }

    private class ViewHolder {
        TextView text1;
        TextView text2;
        TextView text3;
    }
}
