/*
 * Lists plain strings, taken either from a string-array resource or from a JSON array, as padded
 * black text rows. getView creates a fresh TextView on every call without reusing convertView.
 * Sizes are base values multiplied by scale.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;

import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

public class CustomerSelectorAdapter extends BaseAdapter {

    private String[] list;

    public CustomerSelectorAdapter(Activity act, int srcID) {
        this.act = (BaseActivity) act;
        this.list = act.getResources().getStringArray(srcID);
        getScale();
    }

    /**
     * Each JSON element is copied with getString, so non-string entries become their text form; an
     * empty array gives zero rows.
     */
    public CustomerSelectorAdapter(Activity act, JSONArray list) {
        this.act = (BaseActivity) act;
        this.list = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            this.list[i] = list.getString(i);
        }
        // Prints the copied values to standard output.
        System.out.println(Arrays.toString(this.list));
        getScale();
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int location) {
        return list[location];
    }

    @Override
    public long getItemId(int location) {
        return location;
    }

    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
        TextView text = new TextView(act);
        text.setTextColor(Color.BLACK);
        TextUtil.setTextSize(text, scale * 30);
        text.setPadding((int) (20 * scale), (int) (25 * scale), 0, (int) (25 * scale));
        text.setText(list[location]);
        return text;
    }
}
