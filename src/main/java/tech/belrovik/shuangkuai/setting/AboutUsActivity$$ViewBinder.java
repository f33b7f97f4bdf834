/*
 * Fills an AboutUsActivity's three TextView fields from the views with matching ids in source, and
 * clears them again on unbind. Each findRequiredView call fails with its field description if the
 * id is missing, so binding either sets every field or stops.
 */
package tech.belrovik.shuangkuai.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class AboutUsActivity$$ViewBinder<T extends AboutUsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.copyright, "field 'copyright'");
    target.copyright = finder.castView(view, R.id.copyright, "field 'copyright'");
    view = finder.findRequiredView(source, R.id.company_name, "field 'company_name'");
    target.company_name = finder.castView(view, R.id.company_name, "field 'company_name'");
  }

  @Override public void unbind(T target) {
    target.text = null;
    target.copyright = null;
    target.company_name = null;
  }
}
