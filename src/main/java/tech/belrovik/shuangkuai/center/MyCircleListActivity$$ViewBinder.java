/*
 * Looks up four views in the source by resource id and stores them in fields of the target
 * activity. The pull-to-refresh view and the list view are cast to their field types, and the
 * other two stay plain views. unbind clears the same four fields.
 */
package tech.belrovik.shuangkuai.center;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.AbPullToRefreshView;

public class MyCircleListActivity$$ViewBinder<T extends MyCircleListActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout without one of these ids fails to bind, and the quoted
    // field description names the missing view.
    view = finder.findRequiredView(source, R.id.refreshLoadMore, "field 'mAbPullToRefreshView'");
    target.mAbPullToRefreshView = finder.castView(view, R.id.refreshLoadMore, "field 'mAbPullToRefreshView'");
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.mListView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.to_chat, "field 'to_chat'");
    target.to_chat = view;
    view = finder.findRequiredView(source, R.id.bottom, "field 'bottom'");
    target.bottom = view;
  }

  /**
   * Nulling the fields means the activity no longer holds these views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mAbPullToRefreshView = null;
    target.mListView = null;
    target.to_chat = null;
    target.bottom = null;
  }
}
