/*
 * Wires the customer management screen's views into the activity. bind looks up each required view
 * in source by its resource id and casts it into the matching field. unbind clears the same four
 * fields so the activity holds no view references afterwards.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.SwipeListView;

public class CustomerManagementActivity$$ViewBinder<T extends CustomerManagementActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is what the finder reports if the id is absent or the view has
    // the wrong type, so keep it matching the field name.
    view = (View) finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (SwipeListView) finder.castView(view, R.id.mListView, "field 'mListView'");
    view = (View) finder.findRequiredView(source, R.id.page_selector, "field 'pageSelector'");
    target.pageSelector = (LinearLayout) finder.castView(view, R.id.page_selector, "field 'pageSelector'");
    view = (View) finder.findRequiredView(source, R.id.search_edit, "field 'searchEdit'");
    target.searchEdit = (EditText) finder.castView(view, R.id.search_edit, "field 'searchEdit'");
    view = (View) finder.findRequiredView(source, R.id.search_btn, "field 'searchBtn'");
    target.searchBtn = (Button) finder.castView(view, R.id.search_btn, "field 'searchBtn'");
  }

  /**
   * Must null exactly the fields bind sets; a field added to bind but not here would keep its view
   * referenced.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.pageSelector = null;
    target.searchEdit = null;
    target.searchBtn = null;
  }
}
