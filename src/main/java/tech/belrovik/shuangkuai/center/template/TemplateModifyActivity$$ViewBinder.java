/*
 * Links the activity's four bound fields to their views. bind looks up each id in the source as a
 * required view and casts it to the field's type. unbind sets the same four fields back to null.
 */
package tech.belrovik.shuangkuai.center.template;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.ScrollableViewPager;

public class TemplateModifyActivity$$ViewBinder<T extends TemplateModifyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.save, "field 'save'");
    // save is declared as a plain View, so it is assigned without a castView step, unlike the
    // other three fields.
    target.save = view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.storage_viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.storage_viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.layout, "field 'layout'");
    target.layout = finder.castView(view, R.id.layout, "field 'layout'");
  }

  @Override public void unbind(T target) {
    target.save = null;
    target.name = null;
    target.viewPager = null;
    target.layout = null;
  }
}
