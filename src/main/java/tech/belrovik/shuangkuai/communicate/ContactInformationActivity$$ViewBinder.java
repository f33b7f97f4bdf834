/*
 * Connects seven views in the contact-information layout to the activity's fields: the image, the
 * name, remarks, mobile phone, telephone and location texts, and the chat button. bind fills the
 * fields from the layout, and unbind clears each one of them.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.CircleImageView;

// Generated code from Butter Knife. Do not modify!
public class ContactInformationActivity$$ViewBinder<T extends ContactInformationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view must exist under its id; it is cast to the type of the field, CircleImageView,
   * TextView or Button, and a failure names the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.remarks, "field 'remarks'");
    target.remarks = finder.castView(view, R.id.remarks, "field 'remarks'");
    view = finder.findRequiredView(source, R.id.mobilephone, "field 'mobilephone'");
    target.mobilephone = finder.castView(view, R.id.mobilephone, "field 'mobilephone'");
    view = finder.findRequiredView(source, R.id.telephone, "field 'telephone'");
    target.telephone = finder.castView(view, R.id.telephone, "field 'telephone'");
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = finder.castView(view, R.id.location, "field 'location'");
    view = finder.findRequiredView(source, R.id.chat, "field 'chat'");
    target.chat = finder.castView(view, R.id.chat, "field 'chat'");
  }

  /**
   * Releases the seven views by setting each field back to null.
   */
  @Override public void unbind(T target) {
    target.image = null;
    target.name = null;
    target.remarks = null;
    target.mobilephone = null;
    target.telephone = null;
    target.location = null;
    target.chat = null;
  }
}
