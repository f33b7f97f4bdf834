/*
 * Wires the views of a StorageTemplateActivity to its fields and releases them again, following
 * ButterKnife's ViewBinder contract: bind looks up each view by id in the source through the
 * Finder and casts it where the field is narrower than View, and unbind sets the same fields back
 * to null.
 */
package tech.belrovik.shuangkuai.center.template;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.AbPullToRefreshView;

public class StorageTemplateActivity$$ViewBinder<T extends StorageTemplateActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup goes through findRequiredView, so a layout without one of these ids fails at
     * bind time instead of leaving a null field; the quoted field name is only used to describe
     * that failure.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = (ListView) finder.castView(view, R.id.listView, "field 'listView'");
        view = finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mPullRefreshView'");
        target.mPullRefreshView = (AbPullToRefreshView) finder.castView(view, R.id.mPullRefreshView, "field 'mPullRefreshView'");
        view = finder.findRequiredView(source, R.id.layout, "field 'layout'");
        target.layout = view;
        view = finder.findRequiredView(source, R.id.add_layout, "field 'add_layout'");
        target.add_layout = view;
        view = finder.findRequiredView(source, R.id.delete_layout, "field 'delete_layout'");
        target.delete_layout = view;
        view = finder.findRequiredView(source, R.id.add, "field 'add'");
        target.add = view;
        view = finder.findRequiredView(source, R.id.all_select, "field 'all_select'");
        target.all_select = (CheckBox) finder.castView(view, R.id.all_select, "field 'all_select'");
        view = finder.findRequiredView(source, R.id.delete, "field 'delete'");
        target.delete = view;
    }

    /**
     * Clears exactly the eight fields that bind assigned, so the activity keeps no references to
     * these views after unbinding.
     */
    @Override public void unbind(T target) {
        target.listView = null;
        target.mPullRefreshView = null;
        target.layout = null;
        target.add_layout = null;
        target.delete_layout = null;
        target.add = null;
        target.all_select = null;
        target.delete = null;
    }
}
