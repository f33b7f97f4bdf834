/*
 * Connects SearchActivity's six annotated view fields to the views with the matching ids in the
 * bound source, and clears those references again on unbind.
 */
package tech.belrovik.shuangkuai.home;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails at bind time if an id is missing, and castView checks the view's type
   * before assigning it to a typed field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clean, "field 'clean'");
    target.clean = view;
    view = finder.findRequiredView(source, R.id.history_flowlayout, "field 'history_flowlayout'");
    target.history_flowlayout = finder.castView(view, R.id.history_flowlayout, "field 'history_flowlayout'");
    view = finder.findRequiredView(source, R.id.categories_flowlayout, "field 'categories_flowlayout'");
    target.categories_flowlayout = finder.castView(view, R.id.categories_flowlayout, "field 'categories_flowlayout'");
    view = finder.findRequiredView(source, R.id.search_edit, "field 'search_edit'");
    target.search_edit = finder.castView(view, R.id.search_edit, "field 'search_edit'");
    view = finder.findRequiredView(source, R.id.toBack, "field 'toBack'");
    target.toBack = view;
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = view;
  }

  /**
   * Drops the view references so the target holds none after unbinding.
   */
  @Override public void unbind(T target) {
    target.clean = null;
    target.history_flowlayout = null;
    target.categories_flowlayout = null;
    target.search_edit = null;
    target.toBack = null;
    target.search = null;
  }
}
