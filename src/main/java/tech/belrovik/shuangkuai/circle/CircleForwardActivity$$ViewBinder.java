/*
 * Binds four views of CircleForwardActivity by resource id into its annotated fields, and clears
 * them again. bind looks each id up as a required view and casts it to the field's declared type;
 * unbind sets all four fields back to null so the activity stops holding those views.
 */
package tech.belrovik.shuangkuai.circle;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class CircleForwardActivity$$ViewBinder<T extends CircleForwardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, if the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.edit, "field 'edit'");
    target.edit = finder.castView(view, R.id.edit, "field 'edit'");
    view = finder.findRequiredView(source, R.id.at, "field 'at'");
    target.at = finder.castView(view, R.id.at, "field 'at'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
  }

  @Override public void unbind(T target) {
    target.edit = null;
    target.at = null;
    target.content = null;
    target.image = null;
  }
}
