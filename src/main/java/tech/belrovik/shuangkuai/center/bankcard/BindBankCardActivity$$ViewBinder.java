/*
 * Connects the name, card, id_card, bank and next fields of BindBankCardActivity to views with
 * those ids inside source. findRequiredView makes every one mandatory, so a layout missing any of
 * them fails the bind, and castView converts each view to the field's declared type. unbind nulls
 * all five references so the activity no longer holds its views.
 */
package tech.belrovik.shuangkuai.center.bankcard;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class BindBankCardActivity$$ViewBinder<T extends BindBankCardActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.card, "field 'card'");
    target.card = finder.castView(view, R.id.card, "field 'card'");
    view = finder.findRequiredView(source, R.id.id_card, "field 'id_card'");
    target.id_card = finder.castView(view, R.id.id_card, "field 'id_card'");
    view = finder.findRequiredView(source, R.id.bank, "field 'bank'");
    target.bank = finder.castView(view, R.id.bank, "field 'bank'");
    view = finder.findRequiredView(source, R.id.next, "field 'next'");
    target.next = finder.castView(view, R.id.next, "field 'next'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.card = null;
    target.id_card = null;
    target.bank = null;
    target.next = null;
  }
}
