/*
 * Fills a PasswordModifyActivity's six view fields (the account label, tips text, three password
 * inputs and the submit button) from the views with matching ids in source; unbind sets all six
 * back to null. findRequiredView fails with the given field description when an id is absent.
 * castView converts to the field's declared type, so a layout whose view type differs from the
 * field fails at bind time rather than at first use.
 */
package tech.belrovik.shuangkuai.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class PasswordModifyActivity$$ViewBinder<T extends PasswordModifyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_id, "field 'user_id'");
    target.user_id = finder.castView(view, R.id.user_id, "field 'user_id'");
    view = finder.findRequiredView(source, R.id.tips, "field 'tips'");
    target.tips = finder.castView(view, R.id.tips, "field 'tips'");
    view = finder.findRequiredView(source, R.id.old_password, "field 'old_password'");
    target.old_password = finder.castView(view, R.id.old_password, "field 'old_password'");
    view = finder.findRequiredView(source, R.id.new_password, "field 'new_password'");
    target.new_password = finder.castView(view, R.id.new_password, "field 'new_password'");
    view = finder.findRequiredView(source, R.id.confirm_password, "field 'confirm_password'");
    target.confirm_password = finder.castView(view, R.id.confirm_password, "field 'confirm_password'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submit'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
  }

  @Override public void unbind(T target) {
    target.user_id = null;
    target.tips = null;
    target.old_password = null;
    target.new_password = null;
    target.confirm_password = null;
    target.submit = null;
  }
}
