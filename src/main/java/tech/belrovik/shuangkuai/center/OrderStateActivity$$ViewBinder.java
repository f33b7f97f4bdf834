/*
 * Binds seven views of the order-state screen by id into the activity's fields in bind, and sets
 * each of those fields back to null in unbind. Each findRequiredView needs its id to be present in
 * source; if it is missing, ButterKnife fails with an error that names the field from the
 * description string. castView then casts the found view to the type of the target field.
 */
package tech.belrovik.shuangkuai.center;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class OrderStateActivity$$ViewBinder<T extends OrderStateActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The layout3 id fills stateList, so an id does not always match its field's name; the
        // quoted description is what names the field in an error.
        view = finder.findRequiredView(source, R.id.layout3, "field 'stateList'");
        target.stateList = finder.castView(view, R.id.layout3, "field 'stateList'");
        view = finder.findRequiredView(source, R.id.order_id, "field 'order_id'");
        target.order_id = finder.castView(view, R.id.order_id, "field 'order_id'");
        view = finder.findRequiredView(source, R.id.send_date, "field 'send_date'");
        target.send_date = finder.castView(view, R.id.send_date, "field 'send_date'");
        view = finder.findRequiredView(source, R.id.express, "field 'express'");
        target.express = finder.castView(view, R.id.express, "field 'express'");
        view = finder.findRequiredView(source, R.id.express_id, "field 'express_id'");
        target.express_id = finder.castView(view, R.id.express_id, "field 'express_id'");
        view = finder.findRequiredView(source, R.id.edit, "field 'edit'");
        target.edit = finder.castView(view, R.id.edit, "field 'edit'");
        view = finder.findRequiredView(source, R.id.send, "field 'send'");
        target.send = finder.castView(view, R.id.send, "field 'send'");
    }

    @Override
    public void unbind(T target) {
        // After unbind every bound field is null, so the activity must not touch these views until
        // bind runs again.
        target.stateList = null;
        target.order_id = null;
        target.send_date = null;
        target.express = null;
        target.express_id = null;
        target.edit = null;
        target.send = null;
    }
}
