/*
 * Connects the commission month screen's fields to the views in its layout. bind looks up each of
 * eight ids in the source, requires every one to exist, casts it to the field's declared type, and
 * assigns it. unbind clears the same eight fields. The fields and ids here match the @Bind
 * annotations in the activity one for one, so the two must be changed together.
 */
package tech.belrovik.shuangkuai.center.commission;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class CommissionMonthListActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.center.commission.CommissionMonthListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is missing from the layout, and its text argument names
   * the field in that error. castView fits the found view to the field's declared type before the
   * assignment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.month_text, "field 'month_text'");
    target.month_text = finder.castView(view, R.id.month_text, "field 'month_text'");
    view = finder.findRequiredView(source, R.id.sum_text, "field 'sum_text'");
    target.sum_text = finder.castView(view, R.id.sum_text, "field 'sum_text'");
    view = finder.findRequiredView(source, R.id.compare_text, "field 'compare_text'");
    target.compare_text = finder.castView(view, R.id.compare_text, "field 'compare_text'");
    view = finder.findRequiredView(source, R.id.month, "field 'month'");
    target.month = finder.castView(view, R.id.month, "field 'month'");
    view = finder.findRequiredView(source, R.id.sum, "field 'sum'");
    target.sum = finder.castView(view, R.id.sum, "field 'sum'");
    view = finder.findRequiredView(source, R.id.compare, "field 'compare'");
    target.compare = finder.castView(view, R.id.compare, "field 'compare'");
    view = finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mPullRefreshView'");
    target.mPullRefreshView = finder.castView(view, R.id.mPullRefreshView, "field 'mPullRefreshView'");
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.mListView, "field 'mListView'");
  }

  /**
   * Setting each field to null drops the activity's references to its views, so any use of them
   * after this call meets null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.month_text = null;
    target.sum_text = null;
    target.compare_text = null;
    target.month = null;
    target.sum = null;
    target.compare = null;
    target.mPullRefreshView = null;
    target.mListView = null;
  }
}
