/*
 * Shows cart items for an order, each with a select box, product image, current and original
 * price, shipping fee and a quantity with add and minus buttons. Ticking the select box updates
 * the item and notifies the listener. Pressing add or minus first asks the server for the
 * product's stock through SKApiManager, and on a status of 0 the amount is changed on the
 * handler's thread. Row views find their item through the position stored in their tag at bind
 * time, because listeners are attached only when a row is inflated. The handler turns message -1
 * into notifyDataSetChanged and message -2 into a call to the registered OnDataSetChangeListener,
 * so both run on the handler's thread.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Cart;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.merchandise.ProductActivity;
import tech.belrovik.tools.TextUtil;

public class DetermineOrderAdapter extends BaseAdapter implements View.OnTouchListener {

    private List<Cart> list;

    /**
     * Created without a Looper, the handler binds to the looper of the thread that constructs the
     * adapter, which must therefore have one; stock responses reach the list only through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // -1 means amounts changed and the rows must be redrawn.
                case -1: {
                    notifyDataSetChanged();
                }
                break;
                // -2 tells the listener, if one is set, that a selection or amount changed.
                case -2: {
                    if (onDataSetChangeListener != null) {
                        onDataSetChangeListener.onDataSetChange();
                    }
                }
                break;
            }
            return true;
        }
    });

    /**
     * Optional; while it is null, message -2 has no effect.
     */
    private OnDataSetChangeListener onDataSetChangeListener;

    public DetermineOrderAdapter(Activity act, List<Cart> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.layout_item_determine_order_listview, null);
            vh = new ViewHolder();

            vh.select = (CheckBox) convertView.findViewById(R.id.select);
            vh.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The tag is the position set in getView, and the checked state is copied
                        // onto the item before the listener is told. Any exception, such as a
                        // missing tag, is printed and otherwise ignored.
                        list.get((int) v.getTag()).setSelect(((CheckBox) v).isChecked());
                        handler.sendEmptyMessage(-2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vh.select.getLayoutParams();
            rlp.width = (int) (60 * scale);
            rlp.height = (int) (60 * scale);
            rlp.leftMargin = (int) (10 * scale);
            rlp.rightMargin = (int) (10 * scale);
            vh.select.setLayoutParams(rlp);

            vh.image = (ImageView) convertView.findViewById(R.id.image);
            vh.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(act, ProductActivity.class);
                    // The image's tag holds the product id set in getView; it is sent as "id"
                    // together with the cart mode.
                    intent.putExtra("id", (String) v.getTag());
                    intent.putExtra("mode", R.id.Product_Information_Mode_For_Cart);
                    sA(intent);
                }
            });
            RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.image_layout).getLayoutParams();
            rlp1.width = (int) (200 * scale);
            rlp1.height = (int) (200 * scale);
            rlp1.rightMargin = (int) (10 * scale);
            convertView.findViewById(R.id.image_layout).setLayoutParams(rlp1);

            vh.title = (TextView) convertView.findViewById(R.id.title);
            TextUtil.setTextSize(vh.title, scale * 30);

            vh.currentPrice = (TextView) convertView.findViewById(R.id.current);
            TextUtil.setTextSize(vh.currentPrice, scale * 30);

            vh.originalCost = (TextView) convertView.findViewById(R.id.original);
            TextUtil.setTextSize(vh.originalCost, scale * 22);
            // ORs in the strike-through flag while keeping the paint's other flags, so the
            // original price is drawn crossed out.
            vh.originalCost.getPaint().setFlags(vh.originalCost.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            TextView carriage_text = (TextView) convertView.findViewById(R.id.carriage_text);
            vh.carriage = (TextView) convertView.findViewById(R.id.carriage);
            vh.count_text = (TextView) convertView.findViewById(R.id.count_text);
            // The shipping label, fee and count label share size 24 and 20-unit padding on all
            // sides.
            TextView[] tvs = {carriage_text, vh.carriage, vh.count_text};
            for (TextView textView : tvs) {
                TextUtil.setTextSize(textView, scale * 24);
                textView.setPadding((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));
            }

            vh.count = (TextView) convertView.findViewById(R.id.count);
            vh.count.setPadding((int) (10 * scale), 0, (int) (10 * scale), 0);
            TextUtil.setTextSize(vh.count, scale * 30);

            vh.add = (Button) convertView.findViewById(R.id.add_btn);
            vh.minus = (Button) convertView.findViewById(R.id.minus_btn);
            // Add and minus respond through onTouch rather than a click listener.
            vh.add.setOnTouchListener(this);
            vh.minus.setOnTouchListener(this);

            // A single LayoutParams object is shared by both buttons, each 60 by 50 scaled units.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int) (60 * scale), (int) (50 * scale));
            vh.add.setLayoutParams(llp);
            vh.minus.setLayoutParams(llp);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        try {
            Cart item = list.get(position);

            String path = "";
            // builder is reconfigured on every bind with the drawables for an empty URI, a failed
            // load and loading.
            builder.showImageForEmptyUri(R.drawable.none_image_background);
            builder.showImageOnFail(R.drawable.none_image_background);
            builder.showImageOnLoading(R.drawable.progress_circular);
            try {
                // getImagePath() is read as a JSON array of URLs and its first element is shown;
                // if parsing fails or the array is empty, path stays empty and the empty-URI
                // drawable set above applies.
                JSONArray imgs = JSON.parseArray(item.getImagePath());
                path = imgs.getString(0);
            } catch (Exception e) {
            }
            ImageLoader.getInstance().displayImage(path, vh.image, builder.build());

            vh.title.setText(item.getProductName());
            vh.currentPrice.setText("现价:￥" + item.getProductFinalPrice());
            vh.originalCost.setText("原价:￥" + item.getProductPrice());
            vh.count.setText(String.valueOf(item.getAmount()));
            // The per-unit fee is multiplied by the amount: a fee of 6.0 with amount 3 shows
            // "18.0元", while a total of 0 or less shows "包邮".
            double shippingFee = item.getShippingFee() * item.getAmount();
            vh.carriage.setText(shippingFee <= 0 ? "包邮" : (shippingFee + "元"));

            vh.select.setChecked(item.isSelect());
            // Positions and the product id are written into tags on every bind, so listeners
            // attached at inflation act on the item now in this row.
            vh.select.setTag(position);
            vh.add.setTag(position);
            vh.minus.setTag(position);
            vh.image.setTag(item.getProductId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // performClick runs on every touch event, including move and up, before the action is
        // checked.
        v.performClick();
        // Only ACTION_DOWN starts a change, so each press sends one stock request.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.add_btn:
                case R.id.minus_btn: {
                    // The button's tag holds the position set in getView.
                    final Cart item = list.get((int) v.getTag());
                    getStock(item.getProductId(), new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // A network failure only shows a toast; the amount is unchanged.
                            act.showToastOnMain("修改失败");
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            try {
                                // If status is missing or not numeric, the comparison throws and
                                // the catch below shows the failure toast.
                                final JSONObject json = JSON.parseObject(response.body().string());
                                System.out.println(json.toJSONString());
                                if (json.getShort("status") == 0) {
                                    // The amount is read from the tapped item and changed on the
                                    // main thread, so quick taps add up and a recycled row changes
                                    // nothing.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Example: amount 4 with stock 5 becomes 5; amount 5
                                            // becomes 6, exceeds the stock of 5, is clamped back
                                            // to 5 and a toast is shown. If reading result throws,
                                            // the increment stands unclamped.
                                            int count = item.getAmount();
                                            if (R.id.add_btn == v.getId()) {
                                                count++;
                                                try {
                                                    if (count > json.getShort("result")) {
                                                        count = json.getShort("result");
                                                        act.showToastOnMain("已是最大库存量了");
                                                    }
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                // Minus never goes below 0: amount 1 becomes 0, and
                                                // 0 stays 0.
                                                count = count <= 0 ? 0 : count - 1;
                                            }
                                            System.out.println(count);
                                            item.setAmount(count);
                                            // Redraws the rows first, then notifies the listener
                                            // of the new amount.
                                            handler.sendEmptyMessage(-1);
                                            handler.sendEmptyMessage(-2);
                                        }
                                    });
                                } else {
                                    act.showToastOnMain("修改失败");
                                }
                            } catch (Exception e) {
                                act.showToastOnMain("修改失败");
                            }

                        }
                    });
                }
                break;
            }
        } else if (MotionEvent.ACTION_UP == event.getAction()) {

        }

        // Returning true consumes every touch event on the button.
        return true;
    }

    /**
     * Passes the product id and callback straight to SKApiManager.queryProductStock.
     */
    private void getStock(String id, Callback callback) {
        SKApiManager.queryProductStock(id, callback);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnDataSetChangeListener(OnDataSetChangeListener onDataSetChangeListener) {
        this.onDataSetChangeListener = onDataSetChangeListener;
    }

    public interface OnDataSetChangeListener {
        void onDataSetChange();
    }

    public class ViewHolder {

        ImageView image;
        TextView title;
        TextView currentPrice;
        TextView originalCost;
        TextView count;
        Button add, minus;
        CheckBox select;
        TextView carriage;
        TextView count_text;
    }
}
