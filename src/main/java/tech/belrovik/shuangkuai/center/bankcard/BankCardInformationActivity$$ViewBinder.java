/*
 * Connects the five fields of BankCardInformationActivity (image, name, card, unbind and layout)
 * to views with the same ids inside source. Each lookup goes through findRequiredView, so a
 * missing view fails the whole bind, and unbind sets all five fields back to null.
 */
package tech.belrovik.shuangkuai.center.bankcard;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class BankCardInformationActivity$$ViewBinder<T extends BankCardInformationActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.card, "field 'card'");
    target.card = finder.castView(view, R.id.card, "field 'card'");
    view = finder.findRequiredView(source, R.id.unbind, "field 'unbind'");
    target.unbind = finder.castView(view, R.id.unbind, "field 'unbind'");
    view = finder.findRequiredView(source, R.id.layout, "field 'layout'");
    // layout is declared as a plain View, so the found view is assigned without castView.
    target.layout = view;
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.name = null;
    target.card = null;
    target.unbind = null;
    target.layout = null;
  }
}
