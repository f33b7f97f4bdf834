/*
 * Binds the list, search field and search button of AddContactsPhoneListActivity by resource id
 * into its fields. bind looks up each view as required and casts it to the field's type, and
 * unbind clears them again.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class AddContactsPhoneListActivity$$ViewBinder<T extends AddContactsPhoneListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.search_edit, "field 'searchEdit'");
    target.searchEdit = finder.castView(view, R.id.search_edit, "field 'searchEdit'");
    view = finder.findRequiredView(source, R.id.search_btn, "field 'searchBtn'");
    target.searchBtn = finder.castView(view, R.id.search_btn, "field 'searchBtn'");
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
    target.searchEdit = null;
    target.searchBtn = null;
  }
}
