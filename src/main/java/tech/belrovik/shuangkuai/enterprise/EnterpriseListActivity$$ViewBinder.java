/*
 * Connects the list activity's four view fields to the views with matching ids in the given
 * source, and releases them again. bind looks up each view and casts it to the field's type before
 * assigning it. unbind sets every one of those fields back to null, so the activity stops
 * referencing its views.
 */
package tech.belrovik.shuangkuai.enterprise;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

// Generated code from Butter Knife. Do not modify!
public class EnterpriseListActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.enterprise.EnterpriseListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the layout lacks this id, the error reports the quoted field name.
    view = finder.findRequiredView(source, R.id.search_edit, "field 'searchEdit'");
    target.searchEdit = finder.castView(view, R.id.search_edit, "field 'searchEdit'");
    view = finder.findRequiredView(source, R.id.search_btn, "field 'searchBtn'");
    target.searchBtn = finder.castView(view, R.id.search_btn, "field 'searchBtn'");
    view = finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
    target.mAbPullToRefreshView = finder.castView(view, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.mListView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.searchEdit = null;
    target.searchBtn = null;
    target.mAbPullToRefreshView = null;
    target.mListView = null;
  }
}
