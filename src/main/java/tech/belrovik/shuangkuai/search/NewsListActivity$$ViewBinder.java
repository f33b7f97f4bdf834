/*
 * Binds the pull-to-refresh container and the list view from their ids into the activity's two
 * fields, each required and cast to its declared type. unbind clears both fields to null in the
 * same order they were bound.
 */
package tech.belrovik.shuangkuai.search;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.AbPullToRefreshView;

public class NewsListActivity$$ViewBinder<T extends NewsListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
    target.mAbPullToRefreshView = finder.<AbPullToRefreshView>castView(view, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = finder.<ListView>castView(view, R.id.mListView, "field 'mListView'");
  }

  @Override
  public void unbind(T target) {
    target.mAbPullToRefreshView = null;
    target.mListView = null;
  }
}
