/*
 * Connects the settings screen's views to the activity's fields and releases them again. bind
 * looks up fifteen view ids in the source through the finder, casts each found view to the type of
 * its field and stores it on the target. unbind sets the same fifteen fields back to null. The
 * activity reads these fields, so bind has to run before they are first used, and nothing should
 * read them after unbind.
 */
package tech.belrovik.shuangkuai.setting;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.SwitchView;

/**
 * The type parameter lets the one binder serve SettingActivity or any subclass of it, because only
 * the shared fields are written.
 */
public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls does the same thing: a required lookup in source, then a cast to the
   * field's declared type (TextView, ImageView, Button or SwitchView). With ButterKnife's Finder,
   * a required lookup throws when the id is absent, so a layout that lacks any of these ids fails
   * here rather than leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is passed only so that a failed lookup or cast can name the
    // field it was filling.
    view = finder.findRequiredView(source, R.id.clear_cache, "field 'clear_cache'");
    target.clear_cache = finder.castView(view, R.id.clear_cache, "field 'clear_cache'");
    view = finder.findRequiredView(source, R.id.cache_size, "field 'cache_size'");
    target.cache_size = finder.castView(view, R.id.cache_size, "field 'cache_size'");
    view = finder.findRequiredView(source, R.id.modify_login_password_text, "field 'modify_login_password_text'");
    target.modify_login_password_text = finder.castView(view, R.id.modify_login_password_text, "field 'modify_login_password_text'");
    view = finder.findRequiredView(source, R.id.clear_cache_to_icon, "field 'clear_cache_to_icon'");
    target.clear_cache_to_icon = finder.castView(view, R.id.clear_cache_to_icon, "field 'clear_cache_to_icon'");
    view = finder.findRequiredView(source, R.id.modify_login_password_to_icon, "field 'modify_login_password_to_icon'");
    target.modify_login_password_to_icon = finder.castView(view, R.id.modify_login_password_to_icon, "field 'modify_login_password_to_icon'");
    view = finder.findRequiredView(source, R.id.about_us, "field 'about_us'");
    target.about_us = finder.castView(view, R.id.about_us, "field 'about_us'");
    view = finder.findRequiredView(source, R.id.about_us_to_icon, "field 'about_us_to_icon'");
    target.about_us_to_icon = finder.castView(view, R.id.about_us_to_icon, "field 'about_us_to_icon'");
    view = finder.findRequiredView(source, R.id.version_text, "field 'version_text'");
    target.version_text = finder.castView(view, R.id.version_text, "field 'version_text'");
    view = finder.findRequiredView(source, R.id.version, "field 'version'");
    target.version = finder.castView(view, R.id.version, "field 'version'");
    view = finder.findRequiredView(source, R.id.version_to_icon, "field 'version_to_icon'");
    target.version_to_icon = finder.castView(view, R.id.version_to_icon, "field 'version_to_icon'");
    view = finder.findRequiredView(source, R.id.log_out, "field 'log_out'");
    target.log_out = finder.castView(view, R.id.log_out, "field 'log_out'");
    view = finder.findRequiredView(source, R.id.feedback_text, "field 'feedback_text'");
    target.feedback_text = finder.castView(view, R.id.feedback_text, "field 'feedback_text'");
    view = finder.findRequiredView(source, R.id.feedback_to_icon, "field 'feedback_to_icon'");
    target.feedback_to_icon = finder.castView(view, R.id.feedback_to_icon, "field 'feedback_to_icon'");
    view = finder.findRequiredView(source, R.id.push, "field 'push'");
    target.push = finder.castView(view, R.id.push, "field 'push'");
    // Here castView produces the custom SwitchView that the activity later drives with setOpened
    // and a state listener.
    view = finder.findRequiredView(source, R.id.push_SliderBtn, "field 'push_SliderBtn'");
    target.push_SliderBtn = finder.castView(view, R.id.push_SliderBtn, "field 'push_SliderBtn'");
  }

  /**
   * Clears exactly the fields that bind set, so the target keeps no references to views it no
   * longer owns.
   */
  @Override public void unbind(T target) {
    target.clear_cache = null;
    target.cache_size = null;
    target.modify_login_password_text = null;
    target.clear_cache_to_icon = null;
    target.modify_login_password_to_icon = null;
    target.about_us = null;
    target.about_us_to_icon = null;
    target.version_text = null;
    target.version = null;
    target.version_to_icon = null;
    target.log_out = null;
    target.feedback_text = null;
    target.feedback_to_icon = null;
    target.push = null;
    target.push_SliderBtn = null;
  }
}
