/*
 * Binds the coupon screen's fields: edit is found by id and cast to EditText, while button takes
 * the search view as a plain View, and unbind clears both fields.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class UseCouponActivity$$ViewBinder<T extends UseCouponActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit, "field 'edit'");
    target.edit = (EditText) finder.castView(view, R.id.edit, "field 'edit'");
    view = finder.findRequiredView(source, R.id.search, "field 'button'");
    target.button = view;
  }

  @Override public void unbind(T target) {
    target.edit = null;
    target.button = null;
  }
}
