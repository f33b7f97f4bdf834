/*
 * Connects the pull-to-refresh container and list view in the customer-service activity's layout
 * to that activity's fields, and clears them again on unbind.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.AbPullToRefreshView;

// Generated code from Butter Knife. Do not modify!
public class ContactCustomerServiceActivity$$ViewBinder<T extends ContactCustomerServiceActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each view by id in the source and casts it to its field's type; a missing id fails
   * with a message naming the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
    target.mAbPullToRefreshView = finder.castView(view, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.mListView, "field 'mListView'");
  }

  /**
   * Nulls both fields so the activity no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.mAbPullToRefreshView = null;
    target.mListView = null;
  }
}
