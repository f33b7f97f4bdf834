/*
 * Fills the six view fields of a RegisterActivity from its layout on bind and clears them on
 * unbind.
 */
package tech.belrovik.shuangkuai.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by its layout id and then cast to the field's type. findRequiredView uses
   * the quoted description to name the field in the error raised when the id is absent, so every
   * one of these six ids must exist in the inflated layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.register_phoneNumber_edit, "field 'phoneNumber'");
    target.phoneNumber = finder.castView(view, R.id.register_phoneNumber_edit, "field 'phoneNumber'");
    view = finder.findRequiredView(source, R.id.register_verification_edit, "field 'verification'");
    target.verification = finder.castView(view, R.id.register_verification_edit, "field 'verification'");
    view = finder.findRequiredView(source, R.id.register_password_edit, "field 'password'");
    target.password = finder.castView(view, R.id.register_password_edit, "field 'password'");
    view = finder.findRequiredView(source, R.id.register_agree_icon, "field 'agreeIcon'");
    target.agreeIcon = finder.castView(view, R.id.register_agree_icon, "field 'agreeIcon'");
    view = finder.findRequiredView(source, R.id.register_getVerification_btn, "field 'getVerBtn'");
    target.getVerBtn = finder.castView(view, R.id.register_getVerification_btn, "field 'getVerBtn'");
    view = finder.findRequiredView(source, R.id.register_register_btn, "field 'registerBtn'");
    target.registerBtn = finder.castView(view, R.id.register_register_btn, "field 'registerBtn'");
  }

  /**
   * Nulling the fields drops the activity's references to the views.
   */
  @Override public void unbind(T target) {
    target.phoneNumber = null;
    target.verification = null;
    target.password = null;
    target.agreeIcon = null;
    target.getVerBtn = null;
    target.registerBtn = null;
  }
}
