/*
 * Connects the activity's three annotated view fields to views found by id under source when bind
 * runs, and clears them in unbind so the activity no longer holds those views.
 */
package tech.belrovik.shuangkuai.center;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class OrderManagementActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.center.OrderManagementActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error raised when the required id is missing from
    // source.
    view = finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
    target.mAbPullToRefreshView = finder.castView(view, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.mListView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.page_selector, "field 'page_selector'");
    target.page_selector = finder.castView(view, R.id.page_selector, "field 'page_selector'");
  }

  /**
   * Afterwards the fields are null, so code that runs after unbind must not touch them.
   */
  @Override public void unbind(T target) {
    target.mAbPullToRefreshView = null;
    target.mListView = null;
    target.page_selector = null;
  }
}
