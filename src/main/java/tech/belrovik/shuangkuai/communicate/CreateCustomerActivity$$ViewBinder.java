/*
 * Connects the twelve annotated widget fields of the customer create/edit screen to views in its
 * layout, then clears them again. bind looks each id up through the ButterKnife finder and casts
 * the view to the field's type. The finder fails with the given description when a required view
 * is absent. unbind nulls the same fields so the screen stops referencing its views. bind has to
 * run before any of these fields is read.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class CreateCustomerActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.communicate.CreateCustomerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the finder searches for each id. The quoted text names the field in the
   * error raised when that id has no view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.phone_layout, "field 'phone_layout'");
    target.phone_layout = finder.castView(view, R.id.phone_layout, "field 'phone_layout'");
    view = finder.findRequiredView(source, R.id.create_customer_simple_name, "field 'create_customer_simple_name'");
    target.create_customer_simple_name = finder.castView(view, R.id.create_customer_simple_name, "field 'create_customer_simple_name'");
    view = finder.findRequiredView(source, R.id.create_customer_full_name, "field 'create_customer_full_name'");
    target.create_customer_full_name = finder.castView(view, R.id.create_customer_full_name, "field 'create_customer_full_name'");
    view = finder.findRequiredView(source, R.id.create_customer_id, "field 'create_customer_id'");
    target.create_customer_id = finder.castView(view, R.id.create_customer_id, "field 'create_customer_id'");
    view = finder.findRequiredView(source, R.id.create_customer_address, "field 'create_customer_address'");
    target.create_customer_address = finder.castView(view, R.id.create_customer_address, "field 'create_customer_address'");
    view = finder.findRequiredView(source, R.id.create_customer_website, "field 'create_customer_website'");
    target.create_customer_website = finder.castView(view, R.id.create_customer_website, "field 'create_customer_website'");
    view = finder.findRequiredView(source, R.id.create_customer_description, "field 'create_customer_description'");
    target.create_customer_description = finder.castView(view, R.id.create_customer_description, "field 'create_customer_description'");
    view = finder.findRequiredView(source, R.id.create_customer_add_phone, "field 'create_customer_add_phone'");
    target.create_customer_add_phone = finder.castView(view, R.id.create_customer_add_phone, "field 'create_customer_add_phone'");
    // The state and level layouts are declared as plain View fields, so they are assigned without
    // a cast; the screen only attaches click listeners to them.
    view = finder.findRequiredView(source, R.id.create_customer_state_layout, "field 'create_customer_state_layout'");
    target.create_customer_state_layout = view;
    view = finder.findRequiredView(source, R.id.create_customer_level_layout, "field 'create_customer_level_layout'");
    target.create_customer_level_layout = view;
    view = finder.findRequiredView(source, R.id.create_customer_state_hint_text, "field 'create_customer_state_hint_text'");
    target.create_customer_state_hint_text = finder.castView(view, R.id.create_customer_state_hint_text, "field 'create_customer_state_hint_text'");
    view = finder.findRequiredView(source, R.id.create_customer_level_hint_text, "field 'create_customer_level_hint_text'");
    target.create_customer_level_hint_text = finder.castView(view, R.id.create_customer_level_hint_text, "field 'create_customer_level_hint_text'");
  }

  /**
   * Clears exactly the fields that bind set. Any later read of one of them returns null, and
   * calling a method on it throws NullPointerException.
   */
  @Override public void unbind(T target) {
    target.phone_layout = null;
    target.create_customer_simple_name = null;
    target.create_customer_full_name = null;
    target.create_customer_id = null;
    target.create_customer_address = null;
    target.create_customer_website = null;
    target.create_customer_description = null;
    target.create_customer_add_phone = null;
    target.create_customer_state_layout = null;
    target.create_customer_level_layout = null;
    target.create_customer_state_hint_text = null;
    target.create_customer_level_hint_text = null;
  }
}
