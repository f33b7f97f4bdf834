/*
 * Connects the customer information screen's layout views to the activity's fields and releases
 * them again. bind looks up each of nineteen ids in the source and stores the view in the matching
 * field, casting it to the field's declared type. unbind sets those same fields back to null so
 * the activity no longer holds the views. bind must run after the layout is in place, because
 * every lookup is required.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class CustomerInformationActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.communicate.CustomerInformationActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment_list, "field 'comment_list'");
    target.comment_list = finder.castView(view, R.id.comment_list, "field 'comment_list'");
    view = finder.findRequiredView(source, R.id.comment_text, "field 'comment_text'");
    // comment_text is declared as a plain View, so the found view is stored without a cast; the
    // same holds for layout2, more_layout and state_layout below.
    target.comment_text = view;
    view = finder.findRequiredView(source, R.id.edit, "field 'edit'");
    target.edit = finder.castView(view, R.id.edit, "field 'edit'");
    view = finder.findRequiredView(source, R.id.send, "field 'send'");
    target.send = finder.castView(view, R.id.send, "field 'send'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.state, "field 'state'");
    target.state = finder.castView(view, R.id.state, "field 'state'");
    view = finder.findRequiredView(source, R.id.create_customer_full_name, "field 'create_customer_full_name'");
    target.create_customer_full_name = finder.castView(view, R.id.create_customer_full_name, "field 'create_customer_full_name'");
    view = finder.findRequiredView(source, R.id.create_customer_phone, "field 'create_customer_phone'");
    target.create_customer_phone = finder.castView(view, R.id.create_customer_phone, "field 'create_customer_phone'");
    view = finder.findRequiredView(source, R.id.create_customer_level, "field 'create_customer_level'");
    target.create_customer_level = finder.castView(view, R.id.create_customer_level, "field 'create_customer_level'");
    view = finder.findRequiredView(source, R.id.create_customer_address, "field 'create_customer_address'");
    target.create_customer_address = finder.castView(view, R.id.create_customer_address, "field 'create_customer_address'");
    view = finder.findRequiredView(source, R.id.create_customer_website, "field 'create_customer_website'");
    target.create_customer_website = finder.castView(view, R.id.create_customer_website, "field 'create_customer_website'");
    view = finder.findRequiredView(source, R.id.create_customer_description, "field 'create_customer_description'");
    target.create_customer_description = finder.castView(view, R.id.create_customer_description, "field 'create_customer_description'");
    view = finder.findRequiredView(source, R.id.toBack_btn, "field 'toBack_btn'");
    target.toBack_btn = finder.castView(view, R.id.toBack_btn, "field 'toBack_btn'");
    // The id more is bound to the field moreBtn, so the description string names the field rather
    // than the id.
    view = finder.findRequiredView(source, R.id.more, "field 'moreBtn'");
    target.moreBtn = finder.castView(view, R.id.more, "field 'moreBtn'");
    view = finder.findRequiredView(source, R.id.layout2, "field 'layout2'");
    target.layout2 = view;
    view = finder.findRequiredView(source, R.id.more_layout, "field 'more_layout'");
    target.more_layout = view;
    view = finder.findRequiredView(source, R.id.state_layout, "field 'state_layout'");
    target.state_layout = view;
    view = finder.findRequiredView(source, R.id.toInfoModify, "field 'toInfoModify'");
    target.toInfoModify = finder.castView(view, R.id.toInfoModify, "field 'toInfoModify'");
  }

  @Override
  public void unbind(T target) {
    target.comment_list = null;
    target.comment_text = null;
    target.edit = null;
    target.send = null;
    target.image = null;
    target.name = null;
    target.state = null;
    target.create_customer_full_name = null;
    target.create_customer_phone = null;
    target.create_customer_level = null;
    target.create_customer_address = null;
    target.create_customer_website = null;
    target.create_customer_description = null;
    target.toBack_btn = null;
    target.moreBtn = null;
    target.layout2 = null;
    target.more_layout = null;
    target.state_layout = null;
    target.toInfoModify = null;
  }
}
