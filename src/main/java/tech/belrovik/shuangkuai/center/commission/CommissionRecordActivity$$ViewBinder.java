/*
 * Fills the commission record screen's two @Bind fields, the pull-to-refresh container and its
 * list. Each id is looked up in the source and cast to its field's type, and unbind sets both
 * fields back to null.
 */
package tech.belrovik.shuangkuai.center.commission;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class CommissionRecordActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.center.commission.CommissionRecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView throw, with the quoted text naming the field.
    view = finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mPullRefreshView'");
    target.mPullRefreshView = finder.castView(view, R.id.mPullRefreshView, "field 'mPullRefreshView'");
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.mListView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mPullRefreshView = null;
    target.mListView = null;
  }
}
