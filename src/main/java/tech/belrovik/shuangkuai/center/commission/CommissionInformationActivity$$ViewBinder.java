/*
 * Copies the seven TextViews of the order details screen into the activity's fields by id, and on
 * unbind sets each of those fields back to null.
 */
package tech.belrovik.shuangkuai.center.commission;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class CommissionInformationActivity$$ViewBinder<T extends CommissionInformationActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Every lookup is required, so a missing id fails during bind with the quoted field name.
        // castView then casts the found view to the field's declared TextView type.
        view = finder.findRequiredView(source, R.id.order_id, "field 'order_id'");
        target.order_id = finder.castView(view, R.id.order_id, "field 'order_id'");
        view = finder.findRequiredView(source, R.id.create_date, "field 'create_date'");
        target.create_date = finder.castView(view, R.id.create_date, "field 'create_date'");
        view = finder.findRequiredView(source, R.id.pay_date, "field 'pay_date'");
        target.pay_date = finder.castView(view, R.id.pay_date, "field 'pay_date'");
        view = finder.findRequiredView(source, R.id.send_date, "field 'send_date'");
        target.send_date = finder.castView(view, R.id.send_date, "field 'send_date'");
        view = finder.findRequiredView(source, R.id.out_of_pocket, "field 'out_of_pocket'");
        target.out_of_pocket = finder.castView(view, R.id.out_of_pocket, "field 'out_of_pocket'");
        view = finder.findRequiredView(source, R.id.commision, "field 'commision'");
        target.commision = finder.castView(view, R.id.commision, "field 'commision'");
        view = finder.findRequiredView(source, R.id.pay_price, "field 'pay_price'");
        target.pay_price = finder.castView(view, R.id.pay_price, "field 'pay_price'");
    }

    @Override
    public void unbind(T target) {
        // Clearing these references means the activity no longer holds its views after unbinding;
        // the fields stay null until the next bind.
        target.order_id = null;
        target.create_date = null;
        target.pay_date = null;
        target.send_date = null;
        target.out_of_pocket = null;
        target.commision = null;
        target.pay_price = null;
    }
}
