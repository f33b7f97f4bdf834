/*
 * Shows one sales order, fetched by the id passed in the intent, and lets the user pay for it,
 * view its shipping, close it or mark it finished. onCreate builds a title bar and a list header
 * holding the order, receiver and action views, sizing them by the inherited scale factor. Each
 * onResume requests the order detail. The response arrives in an OkHttp callback, so success is
 * posted to the handler, which dismisses the loading dialog and fills the views in setData. The
 * order's status picks the button labels and actions, and a successful close or finish posts a
 * reload through the same handler.
 */
package tech.belrovik.shuangkuai.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.OrderInfoProductAdapter;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.OrderProduct;
import tech.belrovik.shuangkuai.api.model.SalesOrder;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.merchandise.ProductActivity;
import tech.belrovik.shuangkuai.storage.PaymentMethodActivity;
import tech.belrovik.tools.ConfirmDialog;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.LoadingDialog;
import tech.belrovik.tools.TextUtil;

public class OrderInfoForCenterActivity extends BaseActivity
{
    @Bind(R.id.listView)
    ListView orderList;
    @Bind(R.id.operation)
    Button operation;

    TextView receiver_name_phone;
    TextView receiver_address;

    TextView order_id;
    TextView create_date;
    TextView pay_date;
    TextView send_date;
    TextView order_state;
    TextView out_of_pocket;
    TextView commision;
    TextView pay_price;

    /**
     * Set true only after the order detail parses successfully, reset to false at the start of
     * each request, and handed to dismissLoadingDialog when the result is shown.
     */
    private boolean getData;

    View change_price;
    View change_shipping_fee;
    Button close_order;

    /**
     * The list header inflated in setOrderDetailLayout; the other layout methods look up their
     * views inside it, so it must be inflated first.
     */
    private View header;

    private LoadingDialog loadingDialog;
    /**
     * Holds only the most recently shown confirmation dialog, kept so its yes listeners can
     * dismiss it.
     */
    private ConfirmDialog dialog;

    /**
     * Order id from the launching intent; used for the detail, close and finish requests and in
     * the shared link.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info_for_center);
        init();
    }

    private void init()
    {
        id = getIntent().getStringExtra("id");
            System.out.println("id:"+id);
        frameworkInit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, not only on creation, so the order reloads when the user returns
        // from the payment or shipping screens, and each resume shows a new loading dialog.
        getData();
    }

    private void setData()
    {
        // timestamps from the server are in seconds
        order_id.setText(order.getSn());
        // The 1000L literal makes the product long, so a seconds value like 1500000000 becomes
        // 1500000000000 ms instead of overflowing int; a missing creation time shows an error
        // label instead of a date.
        create_date.setText(order.getCreateAt() == null ? "订单异常": new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault()).format(order.getCreateAt() * 1000L));
        pay_date.setText(order.getPayTime() == null ? "未支付状态" : new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault()).format(order.getPayTime() * 1000L));
        // Unpaid takes precedence: with no pay time the send label reads unpaid even if a send
        // time is present, and only a paid order can show not-shipped or a send date.
        send_date.setText(order.getPayTime() == null ? "未支付状态" : (order.getSendTime() == null ? "未发货" : new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault()).format(order.getSendTime() * 1000L)));
        // The status is used directly as an index into the order-state string array, so each
        // status value needs a matching entry.
        order_state.setText(getResources().getStringArray(R.array.order_management_page_list)[order.getStatus()]);
        out_of_pocket.setText(order.getRealPayMoney()+getResources().getString(R.string.price_unit));
        commision.setText(order.getSumCommission()+getResources().getString(R.string.price_unit));
        pay_price.setText(order.getPayMoney()+getResources().getString(R.string.price_unit));

        // Status picks the buttons: 0 offers close and pay again; 1 and 2 offer finish and
        // shipping status; 3 shows a grayed finish button with shipping status; any other value
        // shows a grayed close button and hides the action button.
        switch (order.getStatus())
        {
            case 0:
                close_order.setBackgroundResource(R.drawable.button_background);
                close_order.setText(R.string.close_order);
                operation.setVisibility(View.VISIBLE);
                operation.setText(R.string.pay_again);
                break;
            case 1:
            case 2:
                close_order.setBackgroundResource(R.drawable.button_background);
                close_order.setText(R.string.finish_order);
                operation.setVisibility(View.VISIBLE);
                operation.setText(R.string.express_state);
                break;
            default:
                close_order.setBackgroundResource(R.drawable.like_button_gray_background_0);
                // Removing the listener leaves the grayed button inert; the close_order cases in
                // onClick act only on statuses 0 to 2.
                close_order.setOnClickListener(null);
                if (order.getStatus() == 3)
                {
                    close_order.setText(R.string.finish_order);
                    operation.setVisibility(View.VISIBLE);
                    operation.setText(R.string.express_state);
                } else
                {
                    close_order.setText(R.string.close_order);
                    operation.setVisibility(View.GONE);
                }
                break;
        }

        // fromHtml turns the &nbsp; entities into two non-breaking spaces; in a plain string they
        // would show as literal text.
        receiver_name_phone.setText(Html.fromHtml(order.getBuyerName() + "&nbsp;&nbsp;" +
                order.getBuyerPhone()));
        receiver_address.setText(order.getBuyerAddress());

        // With a null or empty product list no adapter is set, so the list keeps whatever adapter
        // it already had.
        if (order.getProducts() != null && order.getProducts().size() > 0) {
            orderList.setAdapter(new OrderInfoProductAdapter(this,order.getProducts()));
        }
    }

    /**
     * Last order parsed from the server; written in the request callback before message -2 is
     * sent, then read by setData and the click handlers.
     */
    private SalesOrder order;

    private void getData()
    {
        // Cleared before the request so that a failed or cancelled load does not report the
        // previous success.
        getData = false;
        loadingDialog = FunctionUtil.showLoadingDialog(this, new LoadingDialog.UndoListener()
        {
            @Override
            public void undo(LoadingDialog loadingDialog)
            {
                // Cancelling the loading dialog closes it and leaves the screen with a cancelled
                // result.
                loadingDialog.dismiss();
                toBack();
            }
        });

        SKApiManager.queryOrderDetail(id, new com.squareup.okhttp.Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                try {
                    // The body is read once as a string; any exception while reading or parsing
                    // it, or a non-zero status, ends in fail().
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0) {
                        order = JSON.parseObject(json.getString("result"), SalesOrder.class);
                        getData = true;
                        // The view update is posted to the handler rather than done here, so
                        // setData runs on the handler's thread.
                        handler.sendEmptyMessage(-2);
                    } else { fail(); }
                }catch (Exception e){ fail(); }
            }
        });
    }

    /**
     * Shows the load-error toast and leaves the screen; called from the request callback on any
     * failure.
     */
    private void fail()
    {
        showToastOnMain("加载数据失败。");
        toBack();
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so with
     * no Looper given it delivers messages there; -2 means the order loaded and -18 asks for a
     * reload after a close or finish.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case -2:
                    FunctionUtil.dismissLoadingDialog(loadingDialog, getData);
                    setData();
                    break;
                case -18:
                    getData();
                    break;
            }
            return true;
        }
    });

    /**
     * Order matters: addHeader needs the content view set in onCreate, and setOrderDetailLayout
     * inflates header, which the three later methods search.
     */
    private void frameworkInit()
    {
        addHeader();
        setOrderDetailLayout();
        setOrderInfoLayout();
        setOperationButton();
        setReceiverInfoLayout();
    }

    private void setOperationButton()
    {
        change_price = header.findViewById(R.id.change_price);
        change_shipping_fee = header.findViewById(R.id.change_shipping_fee);
        close_order = (Button) header.findViewById(R.id.close_order);

        // Each of the three header buttons gets an equal share of the row (weight 1), a height of
        // 70 and a right margin of 20 times scale; with scale 1.5 that is 105 px and 30 px.
        for(View v:new View[]{change_price,change_shipping_fee,close_order})
        {
            int p = (int) (20 * scale);
            llp = (LinearLayout.LayoutParams) v.getLayoutParams();
            llp.height = (int) (70 * scale);
            llp.weight = 1;
            llp.rightMargin = p;
            v.setLayoutParams(llp);
            TextUtil.setTextSize(v,30 * scale);
            ((View) v.getParent()).setPadding(p, p, 0, 0);
            // Clicks go to the activity's onClick, which switches on the view id.
            v.setOnClickListener(this);
        }

        // The action button is sized 540 by 80 times scale, with 10 times scale above and below.
        rlp = (RelativeLayout.LayoutParams) operation.getLayoutParams();
        rlp.width = (int) (540 * scale);
        rlp.height = (int) (80 * scale);
        rlp.setMargins(0,(int) (10 * scale),0,(int) (10 * scale));
        operation.setLayoutParams(rlp);
        TextUtil.setTextSize(operation,30 * scale);
        operation.setOnClickListener(this);
    }

    private void setOrderDetailLayout()
    {
        header = View.inflate(this,R.layout.layout_order_information_header,null);
        // The header is added before any adapter is set in setData, which older ListView versions
        // require for header views.
        orderList.addHeaderView(header);

        TextView order_detail_text = (TextView) header.findViewById(R.id.order_detail_text);
        TextUtil.setTextSize(order_detail_text, 30 * scale);
        order_detail_text.setPadding((int) (20 * scale), (int) (20 * scale),
                (int) (20 * scale), (int) (20 * scale));

        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // list positions include the header view
                int index = position - orderList.getHeaderViewsCount();
                if (index < 0) {
                    return;
                }
                Intent intent = new Intent(OrderInfoForCenterActivity.this, ProductActivity.class);
                // The header-adjusted index selects the product from the loaded order, and its
                // product id is passed as the id extra.
                intent.putExtra("id",((OrderProduct) order.getProducts().get(index)).getProductId());
                sA(intent);
            }
        });
    }

    private void setReceiverInfoLayout()
    {
        TextView receiver_info_text;
        //收货人信息
        receiver_info_text = (TextView) header.findViewById(R.id.receiver_info_text);
        TextUtil.setTextSize(receiver_info_text, 30 * scale);
        receiver_info_text.setPadding((int) (20 * scale), (int) (20 * scale),
                (int) (20 * scale), (int) (20 * scale));

        View icon = header.findViewById(R.id.receiver_info_icon);
        // Sizes the receiver icon to a square of 45 times scale, with 20 times scale on each side.
        rlp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        rlp.height = (int) (45 * scale);
        rlp.width = (int) (45 * scale);
        rlp.rightMargin = (int) (20 * scale);
        rlp.leftMargin = (int) (20 * scale);
        icon.setLayoutParams(rlp);

        receiver_name_phone = (TextView) header.findViewById(R.id.receiver_name_phone);
        receiver_address = (TextView) header.findViewById(R.id.receiver_address);

        TextUtil.setTextSize(receiver_name_phone, 30 * scale);
        TextUtil.setTextSize(receiver_address, 26 * scale);

        receiver_name_phone.setPadding(0, (int) (30 * scale), (int) (20 * scale), (int) (20 * scale));
        receiver_address.setPadding(0, 0, (int) (20 * scale), (int) (30 * scale));

    }

    private void setOrderInfoLayout()
    {//订单信息
        header.findViewById(R.id.layout1).setPadding((int) (20 * scale), 0, 0, 0);

        order_id = (TextView) header.findViewById(R.id.order_id);
        create_date = (TextView) header.findViewById(R.id.create_date);
        pay_date = (TextView) header.findViewById(R.id.pay_date);
        send_date = (TextView) header.findViewById(R.id.send_date);
        order_state = (TextView) header.findViewById(R.id.order_state);
        out_of_pocket = (TextView) header.findViewById(R.id.out_of_pocket);
        commision = (TextView) header.findViewById(R.id.commision);
        pay_price = (TextView) header.findViewById(R.id.pay_price);

        // Label views get only vertical padding of 30 times scale; the value views below also get
        // 20 times scale on the right.
        int[] ids = new int[]{R.id.pay_price_text,R.id.order_id_text,R.id.create_date_text
                ,R.id.pay_date_text,R.id.send_date_text,R.id.order_state_text
                ,R.id.out_of_pocket_text,R.id.commision_text};
        // Inside this loop, id is a resource id and shadows the order id field.
        for(int id:ids)
        {
            TextView tv = (TextView) header.findViewById(id);
            tv.setPadding(0, (int) (30 * scale), 0, (int) (30 * scale));
            TextUtil.setTextSize(tv, 30 * scale);
        }

        TextView[] tvs = new TextView[]{order_id,create_date,pay_date,  send_date,order_state ,out_of_pocket ,commision ,pay_price};
        for(TextView tv:tvs)
        {
            tv.setPadding(0, (int) (30 * scale), (int) (20 * scale), (int) (30 * scale));
            TextUtil.setTextSize(tv, 30 * scale);
        }
    }

    private void addHeader()
    {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        TextView title = ((TextView) V(R.id.HEADER_TITLE_ID));
        title.setTextColor(0xffffffff);
        title.setText(R.string.title_activity_order_info_for_center);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        // 分享订单
        V(R.id.HEADER_RIGHT_BTN_ID).setBackgroundResource(R.drawable.share_like_bar_share_icon);
        V(R.id.HEADER_RIGHT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                // Shares a link built from the order id, with the order number as the title text.
                FunctionUtil.toShare(this, "http://orders.example:1224/app/orderDtl.html?oId="+id,null,"订单号:" + order.getSn());
                break;
            case R.id.close_order:
                // Only status 0 (close) and statuses 1 and 2 (mark finished) ask for confirmation;
                // the yes listener dismisses the dialog and then sends the request.
                switch (order.getStatus())
                {
                    case 0:
                        showDialog("关闭订单", "确认要关闭该订单？", "关闭", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                close();
                            }
                        });
                        break;
                    case 1:
                    case 2:
                        showDialog("更改状态", "确认将该订单状态更改为已完成？", "更改", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                if(dialog!=null)
                                    dialog.dismiss();
                                finished();
                            }
                        });
                        break;
                }
                break;
            case R.id.operation:
                // Status 0 opens payment by order number; any other status except 4 opens the
                // shipping screen with the order number, carrier code, pay time and shipping code,
                // passed as id; status 4 does nothing.
                if (order.getStatus() == 0)
                {//去支付
                    Intent intent = new Intent(this, PaymentMethodActivity.class);
                    intent.putExtra("sn", order.getSn());
                    sA(intent);

                } else if (order.getStatus() != 4)
                {//查看物流
                    Intent intent = new Intent(this, OrderStateActivity.class);
                    intent.putExtra("sn", order.getSn());
                    intent.putExtra("com", order.getComCode());
                    intent.putExtra("date", order.getPayTime());
                    intent.putExtra("id", order.getShippingCode());
                    sA(intent);
                }
                break;
        }
    }

    /**
     * Asks the server to mark the order finished; on success it shows a toast and posts -18 so the
     * handler reloads the order through getData, and otherwise it shows an alert.
     */
    private void finished()
    {
        SKApiManager.finishOrder(id, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("订单状态更改失败。");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0) {
                        showToastOnMain("订单状态更改成功。");
                        handler.sendEmptyMessage(-18);
                    } else {
                        showAlertDialogOnMain("订单状态更改失败。");
                    }
                }catch (Exception e){  showAlertDialogOnMain("订单状态更改失败。"); }
            }
        });
    }

    /**
     * Same flow as finished but closes the order: success reloads through the -18 message, and any
     * failure shows an alert.
     */
    private void close()
    {
        SKApiManager.closeOrder(id, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showAlertDialogOnMain("订单关闭失败。");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    System.out.println(json.toJSONString());
                    if (json.getShort("status") == 0) {
                        showToastOnMain("订单关闭成功");
                        handler.sendEmptyMessage(-18);
                    } else {
                        showAlertDialogOnMain("订单关闭失败。");
                    }
                }catch (Exception e){  showAlertDialogOnMain("订单关闭失败。"); }
            }
        });
    }


    /**
     * Replaces the dialog field with a new confirmation dialog, whose yes button runs the given
     * listener and whose cancel button only dismisses it.
     */
    private void showDialog(String title, String hint, String yes, View.OnClickListener yesLis)
    {
        dialog = null;
        dialog = new ConfirmDialog(this, title, hint);
        dialog.show();
        dialog.setButton(yes, "取消");
        dialog.setListener(yesLis, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key leaves through toBack so the result is set to cancelled; the event is still
        // passed to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            toBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The back button, the back key, a cancelled load and a load failure all leave through here,
     * reporting RESULT_CANCELED before exit().
     */
    private void toBack()
    {
        setResult(RESULT_CANCELED);
        exit();
    }

}
