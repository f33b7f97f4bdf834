/*
 * Binds QrcodeAcitvity's editText: bind looks up the view with id editText in source as a required
 * view and casts it into the target field, and unbind sets the field back to null.
 */
package tech.belrovik.shuangkuai.qrcode;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class QrcodeAcitvity$$ViewBinder<T extends QrcodeAcitvity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.editText, "field 'editText'");
    target.editText = (EditText) finder.castView(view, R.id.editText, "field 'editText'");
  }

  @Override public void unbind(T target) {
    target.editText = null;
  }
}
