/*
 * Binds the eight profile views of PersonalInfoModifyActivity's layout into its fields by resource
 * id, and clears them again.
 */
package tech.belrovik.shuangkuai.center;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.CircleImageView;

public class PersonalInfoModifyActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.center.PersonalInfoModifyActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up in source with findRequiredView, which fails with the quoted field
   * description when the view is absent. castView then casts the view to the field's declared
   * type. A layout lacking any of these eight ids therefore fails at bind time instead of leaving
   * a null field.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.mobilephone, "field 'mobilephone'");
    target.mobilephone = finder.castView(view, R.id.mobilephone, "field 'mobilephone'");
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = finder.castView(view, R.id.location, "field 'location'");
    view = finder.findRequiredView(source, R.id.enterprise, "field 'enterprise'");
    target.enterprise = finder.castView(view, R.id.enterprise, "field 'enterprise'");
    view = finder.findRequiredView(source, R.id.introduction, "field 'introduction'");
    target.introduction = finder.castView(view, R.id.introduction, "field 'introduction'");
    view = finder.findRequiredView(source, R.id.gender, "field 'gender'");
    target.gender = finder.castView(view, R.id.gender, "field 'gender'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.industry, "field 'industry'");
    target.industry = finder.castView(view, R.id.industry, "field 'industry'");
  }

  /**
   * Nulls exactly the eight fields that bind sets, so the activity stops holding the views; a
   * field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.mobilephone = null;
    target.location = null;
    target.enterprise = null;
    target.introduction = null;
    target.gender = null;
    target.image = null;
    target.industry = null;
  }
}
