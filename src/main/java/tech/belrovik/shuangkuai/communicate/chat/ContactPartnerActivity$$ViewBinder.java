/*
 * Binds and releases the activity's page-selector field: bind finds the required view with the
 * page_selector id, casts it and assigns it, and unbind sets the field back to null.
 */
package tech.belrovik.shuangkuai.communicate.chat;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class ContactPartnerActivity$$ViewBinder<T extends ContactPartnerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.page_selector, "field 'page_selector'");
    target.page_selector = finder.castView(view, R.id.page_selector, "field 'page_selector'");
  }

  @Override public void unbind(T target) {
    target.page_selector = null;
  }
}
