/*
 * Connects PayResultActivity's sixteen view fields to views in its content by resource id. bind
 * finds each id in source and assigns it to the matching field, casting to the field's type where
 * that is narrower than View, and unbind clears the same sixteen fields.
 */
package tech.belrovik.shuangkuai.storage;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class PayResultActivity$$ViewBinder<T extends PayResultActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when an id is missing, so the layout must include all sixteen
        // ids. That includes result_state_text, even on the path where the activity later hides
        // it.
        view = finder.findRequiredView(source, R.id.info_layout, "field 'info_layout'");
        // info_layout and result_layout are declared as plain View, so they are assigned without
        // castView.
        target.info_layout = view;
        view = finder.findRequiredView(source, R.id.location_icon, "field 'location_icon'");
        target.location_icon = finder.castView(view, R.id.location_icon, "field 'location_icon'");
        view = finder.findRequiredView(source, R.id.consignee, "field 'consignee'");
        target.consignee = finder.castView(view, R.id.consignee, "field 'consignee'");
        view = finder.findRequiredView(source, R.id.phoneNumber, "field 'phoneNumber'");
        target.phoneNumber = finder.castView(view, R.id.phoneNumber, "field 'phoneNumber'");
        view = finder.findRequiredView(source, R.id.location, "field 'location'");
        target.location = finder.castView(view, R.id.location, "field 'location'");
        view = finder.findRequiredView(source, R.id.pay_sum, "field 'pay_sum'");
        target.pay_sum = finder.castView(view, R.id.pay_sum, "field 'pay_sum'");
        view = finder.findRequiredView(source, R.id.order_id, "field 'order_id'");
        target.order_id = finder.castView(view, R.id.order_id, "field 'order_id'");
        view = finder.findRequiredView(source, R.id.pay_id, "field 'pay_id'");
        target.pay_id = finder.castView(view, R.id.pay_id, "field 'pay_id'");
        view = finder.findRequiredView(source, R.id.order_create_date, "field 'order_create_date'");
        target.order_create_date = finder.castView(view, R.id.order_create_date, "field 'order_create_date'");
        view = finder.findRequiredView(source, R.id.pay_date, "field 'pay_date'");
        target.pay_date = finder.castView(view, R.id.pay_date, "field 'pay_date'");
        view = finder.findRequiredView(source, R.id.order_info_btn, "field 'order_info_btn'");
        // castView fails here if the view with this id is not a Button, because it must match the
        // field's Button type.
        target.order_info_btn = finder.castView(view, R.id.order_info_btn, "field 'order_info_btn'");
        view = finder.findRequiredView(source, R.id.back_to_home_btn, "field 'back_to_home_btn'");
        target.back_to_home_btn = finder.castView(view, R.id.back_to_home_btn, "field 'back_to_home_btn'");
        view = finder.findRequiredView(source, R.id.result_layout, "field 'result_layout'");
        target.result_layout = view;
        view = finder.findRequiredView(source, R.id.result_icon, "field 'result_icon'");
        target.result_icon = finder.castView(view, R.id.result_icon, "field 'result_icon'");
        view = finder.findRequiredView(source, R.id.result_text, "field 'result_text'");
        target.result_text = finder.castView(view, R.id.result_text, "field 'result_text'");
        view = finder.findRequiredView(source, R.id.result_state_text, "field 'result_state_text'");
        // result_state_text is bound like the rest; the activity may later set it to GONE, but its
        // visibility does not affect the lookup.
        target.result_state_text = finder.castView(view, R.id.result_state_text, "field 'result_state_text'");
    }

    @Override
    public void unbind(T target) {
        // Setting every field to null releases the views after unbinding. The fields are
        // package-visible because this class writes them directly, and any field added to the
        // activity needs a line in both methods.
        target.info_layout = null;
        target.location_icon = null;
        target.consignee = null;
        target.phoneNumber = null;
        target.location = null;
        target.pay_sum = null;
        target.order_id = null;
        target.pay_id = null;
        target.order_create_date = null;
        target.pay_date = null;
        target.order_info_btn = null;
        target.back_to_home_btn = null;
        target.result_layout = null;
        target.result_icon = null;
        target.result_text = null;
        target.result_state_text = null;
    }
}
