/*
 * Binds ForgetPasswordActivity's four annotated views. bind finds each required view by its id in
 * the source, casts it to the field's type and stores it on the target. unbind sets the same four
 * fields back to null. The description passed with each lookup names the field in ButterKnife's
 * error when that id is absent.
 */
package tech.belrovik.shuangkuai.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class ForgetPasswordActivity$$ViewBinder<T extends ForgetPasswordActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.forgetpw_phoneNumber_edit, "field 'phoneNumber'");
        target.phoneNumber = finder.castView(view, R.id.forgetpw_phoneNumber_edit, "field 'phoneNumber'");
        view = finder.findRequiredView(source, R.id.forgetpw_verification_edit, "field 'verification'");
        target.verification = finder.castView(view, R.id.forgetpw_verification_edit, "field 'verification'");
        view = finder.findRequiredView(source, R.id.forgetpw_getVerification_btn, "field 'getVerBtn'");
        target.getVerBtn = finder.castView(view, R.id.forgetpw_getVerification_btn, "field 'getVerBtn'");
        view = finder.findRequiredView(source, R.id.forgetpw_next_btn, "field 'nextBtn'");
        target.nextBtn = finder.castView(view, R.id.forgetpw_next_btn, "field 'nextBtn'");
    }

    /**
     * Clears every field that bind assigned, so the activity holds no view reference until it is
     * bound again.
     */
    @Override public void unbind(T target) {
        target.phoneNumber = null;
        target.verification = null;
        target.getVerBtn = null;
        target.nextBtn = null;
    }
}
