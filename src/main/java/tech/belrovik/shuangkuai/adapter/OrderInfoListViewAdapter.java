/*
 * Builds rows for a list of SalesOrder entries using the order-info layout: product image, title,
 * current and struck-through original price, carriage, count and contact labels, and a contact
 * button. getView inflates a row and sizes all its views only when no recycled view is handed in,
 * and stores the ViewHolder in the tag. A recycled row is returned with its holder read back from
 * the tag. The adapter itself is the click listener for every row's contact button, and onClick
 * reacts by the id of the clicked view.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.SalesOrder;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

public class OrderInfoListViewAdapter extends BaseAdapter implements View.OnClickListener{
    private List<SalesOrder> list;

    public OrderInfoListViewAdapter(Activity act, List<SalesOrder> list) {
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
        ViewHolder vh=null;
        SalesOrder order = list.get(location);
        if(view == null) {
            view = View.inflate(act, R.layout.layout_item_order_info_listview, null);
            vh = new ViewHolder();
            
            vh.image = (ImageView) view.findViewById(R.id.image);
            // The image's params from the layout are edited in place to 240*scale by 168*scale
            // with a 10*scale right margin, e.g. 480 by 336 and 20 at scale 2.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vh.image.getLayoutParams();
            rlp.width = (int) (240 * scale);
            rlp.height = (int) (168 * scale);
            rlp.rightMargin = (int) (10 * scale);
            vh.image.setLayoutParams(rlp);

            vh.title = (TextView) view.findViewById(R.id.title);
            TextUtil.setTextSize(vh.title, 30 * scale);
            vh.currentPrice = (TextView) view.findViewById(R.id.current);
            TextUtil.setTextSize(vh.currentPrice, 30 * scale);
            vh.originalCost = (TextView) view.findViewById(R.id.original);
            TextUtil.setTextSize(vh.originalCost, 22 * scale);
            // OR-ing keeps the paint's other flags while adding strike-through to the original
            // cost.
            vh.originalCost.getPaint().setFlags(vh.originalCost.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            vh.carriage_text = (TextView) view.findViewById(R.id.carriage_text);
            vh.carriage = (TextView) view.findViewById(R.id.carriage);
            vh.count_text = (TextView) view.findViewById(R.id.count_text);
            vh.contact_text = (TextView) view.findViewById(R.id.contact_text);
            // These four labels share one text size, 24*scale, and an even 20*scale padding on all
            // sides, so one loop sets them.
            TextView[] tvs = {vh.carriage_text, vh.carriage, vh.count_text, vh.contact_text};
            for (TextView textView: tvs){
                TextUtil.setTextSize(textView, 24 * scale);
                textView.setPadding((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));
            }

            vh.count = (TextView) view.findViewById(R.id.count);
            // Count has horizontal padding only and uses the larger 30*scale size, matching the
            // title and prices.
            vh.count.setPadding((int) (10 * scale), 0, (int) (10 * scale), 0);
            TextUtil.setTextSize(vh.count, 30 * scale);

            vh.contact = (ImageView) view.findViewById(R.id.contact_btn);
            RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) vh.contact.getLayoutParams();
            rlp1.width = (int) (50 * scale);
            rlp1.height = (int) (50 * scale);
            rlp1.rightMargin = (int) (20 * scale);
            vh.contact.setLayoutParams(rlp1);
            // One listener, this adapter, is shared by all rows, so a click carries the button
            // view but no row position.
            vh.contact.setOnClickListener(this);
            
            view.setTag(vh);
        } else{
            vh = (ViewHolder) view.getTag();
        }
        
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only contact_btn is handled; clicks from any other id fall through and do nothing.
        switch (view.getId()){
            case R.id.contact_btn:
                // Passes a fixed message to the show method inherited from BaseAdapter.
                show("\ufffd\ufffd\u03f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0531");
                break;
        }
    }
    
    public class ViewHolder{
        ImageView image;
        TextView title;
        TextView currentPrice;
        TextView originalCost;
        TextView carriage_text;
        TextView carriage;
        TextView count_text;
        TextView count;
        TextView contact_text;
        ImageView contact;
    }
}
