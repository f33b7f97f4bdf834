/*
 * Finds the text field of an InformationModifyActivity by id, casts it to EditText and stores it
 * in eidttext; unbind sets that field back to null.
 */
package tech.belrovik.shuangkuai.center;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class InformationModifyActivity$$ViewBinder<T extends InformationModifyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.eidttext, "field 'eidttext'");
    target.eidttext = finder.castView(view, R.id.eidttext, "field 'eidttext'");
  }

  @Override public void unbind(T target) {
    target.eidttext = null;
  }
}
