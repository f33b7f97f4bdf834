/*
 * Connects BankCardActivity.listView to the view with id listView inside source; findRequiredView
 * fails binding if that view is absent, and unbind clears the reference again.
 */
package tech.belrovik.shuangkuai.center.bankcard;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class BankCardActivity$$ViewBinder<T extends BankCardActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
