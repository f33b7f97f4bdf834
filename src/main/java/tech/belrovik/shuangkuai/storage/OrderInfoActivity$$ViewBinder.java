/*
 * Connects OrderInfoActivity's view fields to views in its content by resource id. bind finds each
 * id in source and assigns it to the matching field, casting where the field type is narrower than
 * View, and unbind sets the same eight fields back to null.
 */
package tech.belrovik.shuangkuai.storage;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class OrderInfoActivity$$ViewBinder<T extends OrderInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws rather than returning null when an id is absent, so the layout
        // must contain all eight ids; castView likewise fails if the view's class does not match
        // the field's type.
        view = finder.findRequiredView(source, R.id.info_layout, "field 'info_layout'");
        target.info_layout = view;
        view = finder.findRequiredView(source, R.id.location_icon, "field 'location_icon'");
        target.location_icon = finder.castView(view, R.id.location_icon, "field 'location_icon'");
        view = finder.findRequiredView(source, R.id.consignee, "field 'consignee'");
        target.consignee = finder.castView(view, R.id.consignee, "field 'consignee'");
        view = finder.findRequiredView(source, R.id.phoneNumber, "field 'phoneNumber'");
        target.phoneNumber = finder.castView(view, R.id.phoneNumber, "field 'phoneNumber'");
        view = finder.findRequiredView(source, R.id.location, "field 'location'");
        target.location = finder.castView(view, R.id.location, "field 'location'");
        view = finder.findRequiredView(source, R.id.result_layout, "field 'result_layout'");
        target.result_layout = view;
        view = finder.findRequiredView(source, R.id.result_icon, "field 'result_icon'");
        target.result_icon = finder.castView(view, R.id.result_icon, "field 'result_icon'");
        view = finder.findRequiredView(source, R.id.result_text, "field 'result_text'");
        target.result_text = finder.castView(view, R.id.result_text, "field 'result_text'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields stops the activity from keeping references to the views after
        // unbinding; the fields must stay non-private because this class assigns them directly.
        target.info_layout = null;
        target.location_icon = null;
        target.consignee = null;
        target.phoneNumber = null;
        target.location = null;
        target.result_layout = null;
        target.result_icon = null;
        target.result_text = null;
    }
}
