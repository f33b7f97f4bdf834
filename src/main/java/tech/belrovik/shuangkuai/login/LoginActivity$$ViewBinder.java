/*
 * Binds LoginActivity's five annotated views, two EditTexts and three Buttons. bind finds each
 * required view by id in the source, casts it to the field's type and stores it on the target, and
 * unbind nulls the same five fields. Each lookup carries a description naming its field, which
 * ButterKnife puts in its error when the id is missing.
 */
package tech.belrovik.shuangkuai.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.login_phoneNumber_edit, "field 'phoneNumber'");
        target.phoneNumber = finder.castView(view, R.id.login_phoneNumber_edit, "field 'phoneNumber'");
        view = finder.findRequiredView(source, R.id.login_password_edit, "field 'password'");
        target.password = finder.castView(view, R.id.login_password_edit, "field 'password'");
        view = finder.findRequiredView(source, R.id.login_login_btn, "field 'loginBtn'");
        target.loginBtn = finder.castView(view, R.id.login_login_btn, "field 'loginBtn'");
        view = finder.findRequiredView(source, R.id.login_register_btn, "field 'registerBtn'");
        target.registerBtn = finder.castView(view, R.id.login_register_btn, "field 'registerBtn'");
        view = finder.findRequiredView(source, R.id.login_forgetPW_btn, "field 'forgetPWBtn'");
        target.forgetPWBtn = finder.castView(view, R.id.login_forgetPW_btn, "field 'forgetPWBtn'");
    }

    /**
     * Every field that bind assigned is cleared here, so no view reference stays on the activity.
     */
    @Override public void unbind(T target) {
        target.phoneNumber = null;
        target.password = null;
        target.loginBtn = null;
        target.registerBtn = null;
        target.forgetPWBtn = null;
    }
}
