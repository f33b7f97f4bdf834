/*
 * Binds a SalesLogActivity's pull-to-refresh container and swipe list by resource id, and unbind
 * nulls both fields. The field mAbPullToRefreshView is filled from the id mPullRefreshView, not
 * from an id of the same name.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class SalesLogActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.communicate.SalesLogActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
    target.mAbPullToRefreshView = finder.castView(view, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    target.mAbPullToRefreshView = null;
    target.listView = null;
  }
}
