/*
 * Wires the views of a CouponActivity to its fields and releases them again. bind() looks up each
 * required id in the source through the Finder and assigns the result, casting it where the field
 * has a narrower type than View. unbind() nulls the same eight fields, so the activity no longer
 * holds the views once it is unbound.
 */
package tech.belrovik.shuangkuai.merchandise;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.AbPullToRefreshView;

public class CouponActivity$$ViewBinder<T extends CouponActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup gets a description naming its field, so a missing or wrongly typed view raises an
   * error that names that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.description, "field 'desc'");
    target.desc = (TextView) finder.castView(view, R.id.description, "field 'desc'");
    view = finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mPullRefreshView'");
    target.mPullRefreshView = (AbPullToRefreshView) finder.castView(view, R.id.mPullRefreshView, "field 'mPullRefreshView'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = (ScrollView) finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) finder.castView(view, R.id.listView, "field 'listView'");
    // to_storage, insert and delete are declared as plain View, so the found view is assigned
    // without a castView step.
    view = finder.findRequiredView(source, R.id.to_storage, "field 'to_storage'");
    target.to_storage = view;
    view = finder.findRequiredView(source, R.id.insert, "field 'insert'");
    target.insert = view;
    view = finder.findRequiredView(source, R.id.delete, "field 'delete'");
    target.delete = view;
    view = finder.findRequiredView(source, R.id.top, "field 'top'");
    target.top = (Button) finder.castView(view, R.id.top, "field 'top'");
  }

  @Override public void unbind(T target) {
    target.desc = null;
    target.mPullRefreshView = null;
    target.scrollView = null;
    target.listView = null;
    target.to_storage = null;
    target.insert = null;
    target.delete = null;
    target.top = null;
  }
}
