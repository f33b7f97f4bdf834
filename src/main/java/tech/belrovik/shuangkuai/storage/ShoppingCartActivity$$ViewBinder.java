/*
 * Binds the cart screen's four bottom-bar widgets to the activity's fields, and clears those
 * fields again on unbind. For each field, bind finds the view by id as a required view and then
 * casts it to the field's widget type; the field name in each call labels the error if a lookup or
 * cast fails.
 */
package tech.belrovik.shuangkuai.storage;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class ShoppingCartActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.storage.ShoppingCartActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.select_btn, "field 'select_btn'");
    target.select_btn = (CheckBox) finder.castView(view, R.id.select_btn, "field 'select_btn'");
    view = (View) finder.findRequiredView(source, R.id.pay_btn, "field 'pay_btn'");
    target.pay_btn = (Button) finder.castView(view, R.id.pay_btn, "field 'pay_btn'");
    view = (View) finder.findRequiredView(source, R.id.sum, "field 'sum'");
    target.sum = (TextView) finder.castView(view, R.id.sum, "field 'sum'");
    view = (View) finder.findRequiredView(source, R.id.select_text, "field 'select_text'");
    target.select_text = (TextView) finder.castView(view, R.id.select_text, "field 'select_text'");
  }

  /**
   * Nulls the same four fields that bind set, so the activity keeps no references to those views.
   */
  @Override public void unbind(T target) {
    target.select_btn = null;
    target.pay_btn = null;
    target.sum = null;
    target.select_text = null;
  }
}
