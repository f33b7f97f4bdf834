/*
 * Looks up each view that NetworkRegistrationActivity binds by id and stores it in the matching
 * field. bind must run before the activity touches those fields, and unbind drops the references.
 */
package tech.belrovik.shuangkuai.chinatelecom;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class NetworkRegistrationActivity$$ViewBinder<T extends NetworkRegistrationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a missing id fails with the quoted field name in the message.
   * upload_now and commit are plain View fields, so they are stored without a cast.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.phone_owner_name, "field 'phone_owner_name'");
    target.phone_owner_name = finder.castView(view, R.id.phone_owner_name, "field 'phone_owner_name'");
    view = finder.findRequiredView(source, R.id.id_card, "field 'id_card'");
    target.id_card = finder.castView(view, R.id.id_card, "field 'id_card'");
    view = finder.findRequiredView(source, R.id.upload_now, "field 'upload_now'");
    target.upload_now = view;
    view = finder.findRequiredView(source, R.id.commit, "field 'commit'");
    target.commit = view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
  }

  /**
   * Nulls all five bound fields so the activity no longer holds references to its views.
   */
  @Override
  public void unbind(T target) {
    target.phone_owner_name = null;
    target.id_card = null;
    target.upload_now = null;
    target.commit = null;
    target.description = null;
  }
}
