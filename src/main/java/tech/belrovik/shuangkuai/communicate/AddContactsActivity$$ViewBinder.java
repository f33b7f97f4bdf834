/*
 * Binds the three views of AddContactsActivity by resource id into its fields and clears them
 * again. bind looks up each view as required and casts it to the field's type, and unbind undoes
 * that.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class AddContactsActivity$$ViewBinder<T extends AddContactsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.qrCode, "field 'qrCode'");
    target.qrCode = finder.castView(view, R.id.qrCode, "field 'qrCode'");
    view = finder.findRequiredView(source, R.id.search_edit, "field 'searchEdit'");
    target.searchEdit = finder.castView(view, R.id.search_edit, "field 'searchEdit'");
    view = finder.findRequiredView(source, R.id.search_btn, "field 'searchBtn'");
    target.searchBtn = finder.castView(view, R.id.search_btn, "field 'searchBtn'");
  }

  @Override
  public void unbind(T target) {
    target.qrCode = null;
    target.searchEdit = null;
    target.searchBtn = null;
  }
}
