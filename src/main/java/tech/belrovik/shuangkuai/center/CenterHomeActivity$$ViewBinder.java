/*
 * Looks up the five views of a CenterHomeActivity by resource id and stores them in its fields,
 * then clears those fields again on unbind. Each lookup is followed by a cast to the field's own
 * type, so a layout whose view at that id has another type fails when binding.
 */
package tech.belrovik.shuangkuai.center;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.CircleImageView;

public class CenterHomeActivity$$ViewBinder<T extends CenterHomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView is used for every field, so each of these ids must be present in the
    // inflated layout.
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.to_icon, "field 'to_icon'");
    target.to_icon = finder.castView(view, R.id.to_icon, "field 'to_icon'");
    view = finder.findRequiredView(source, R.id.qrCode_icon, "field 'qrCode_icon'");
    target.qrCode_icon = finder.castView(view, R.id.qrCode_icon, "field 'qrCode_icon'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.signature, "field 'signature'");
    target.signature = finder.castView(view, R.id.signature, "field 'signature'");
  }

  /**
   * Sets every bound field back to null so the activity no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.image = null;
    target.to_icon = null;
    target.qrCode_icon = null;
    target.name = null;
    target.signature = null;
  }
}
