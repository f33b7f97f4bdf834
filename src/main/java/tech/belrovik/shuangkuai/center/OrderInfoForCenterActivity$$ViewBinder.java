/*
 * Binds the order detail screen's two views to its fields by resource id. bind() finds the action
 * button and the list view, both required, and casts them into the target's fields. unbind() sets
 * both fields to null so the target keeps no view references.
 */
package tech.belrovik.shuangkuai.center;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class OrderInfoForCenterActivity$$ViewBinder<T extends OrderInfoForCenterActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.operation, "field 'operation'");
        target.operation = finder.castView(view, R.id.operation, "field 'operation'");
        view = finder.findRequiredView(source, R.id.listView, "field 'orderList'");
        target.orderList = finder.castView(view, R.id.listView, "field 'orderList'");
    }

    @Override
    public void unbind(T target) {
        target.operation = null;
        target.orderList = null;
    }
}
