/*
 * Binds DebugActivity's edit field to the view with id debug_message, failing through
 * findRequiredView when that view is absent, and unbind clears the reference again.
 */
package tech.belrovik.shuangkuai.debug;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class DebugActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.debug.DebugActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.debug_message, "field 'edit'");
    target.edit = finder.castView(view, R.id.debug_message, "field 'edit'");
  }

  @Override public void unbind(T target) {
    target.edit = null;
  }
}
