/*
 * Looks up the phone and password inputs and the next button by id and stores them in the
 * activity's fields, then clears those fields on unbind.
 */
package tech.belrovik.shuangkuai.center.bankcard;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class BindBankCardSecondStepActivity$$ViewBinder<T extends BindBankCardSecondStepActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each lookup is required, so a layout missing one of these ids fails during bind with the
        // quoted field description instead of leaving a null field.
        view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
        target.phone = finder.castView(view, R.id.phone, "field 'phone'");
        view = finder.findRequiredView(source, R.id.next, "field 'next'");
        target.next = finder.castView(view, R.id.next, "field 'next'");
        view = finder.findRequiredView(source, R.id.password, "field 'password'");
        target.password = finder.castView(view, R.id.password, "field 'password'");
    }

    @Override
    public void unbind(T target) {
        target.phone = null;
        target.next = null;
        target.password = null;
    }
}
