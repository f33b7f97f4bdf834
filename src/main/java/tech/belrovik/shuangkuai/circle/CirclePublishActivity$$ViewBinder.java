/*
 * Binds the publish screen's text box, location label and image grid to the target activity's
 * fields by view id. Binding fails when a required view is absent, and unbind clears those three
 * references again.
 */
package tech.belrovik.shuangkuai.circle;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class CirclePublishActivity$$ViewBinder<T extends CirclePublishActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit, "field 'edit'");
    target.edit = finder.castView(view, R.id.edit, "field 'edit'");
    view = finder.findRequiredView(source, R.id.location_text, "field 'location'");
    target.location = finder.castView(view, R.id.location_text, "field 'location'");
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
  }

  /**
   * Nulls the bound fields so the target no longer holds references to the views.
   */
  @Override public void unbind(T target) {
    target.edit = null;
    target.location = null;
    target.gridView = null;
  }
}
