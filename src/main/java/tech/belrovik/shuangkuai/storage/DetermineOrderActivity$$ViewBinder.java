/*
 * Binds the seven view fields of DetermineOrderActivity to the views with matching resource ids in
 * the given source, and clears them again on unbind. Each lookup is a required one, so a missing
 * id fails the bind instead of leaving a field null. Each found view is then cast to the declared
 * type of its field.
 */
package tech.belrovik.shuangkuai.storage;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class DetermineOrderActivity$$ViewBinder<T extends DetermineOrderActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The target fields are written directly, so they must stay non-private and in this package; the
   * description strings only label errors.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.pay_btn, "field 'pay_btn'");
    target.pay_btn = (Button) finder.castView(view, R.id.pay_btn, "field 'pay_btn'");
    view = (View) finder.findRequiredView(source, R.id.sum, "field 'sum'");
    target.sum = (TextView) finder.castView(view, R.id.sum, "field 'sum'");
    view = (View) finder.findRequiredView(source, R.id.location_icon, "field 'location_icon'");
    target.location_icon = (ImageView) finder.castView(view, R.id.location_icon, "field 'location_icon'");
    view = (View) finder.findRequiredView(source, R.id.more_icon, "field 'more_icon'");
    target.more_icon = (ImageView) finder.castView(view, R.id.more_icon, "field 'more_icon'");
    view = (View) finder.findRequiredView(source, R.id.consignee, "field 'consignee'");
    target.consignee = (TextView) finder.castView(view, R.id.consignee, "field 'consignee'");
    view = (View) finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = (TextView) finder.castView(view, R.id.location, "field 'location'");
    view = (View) finder.findRequiredView(source, R.id.phoneNumber, "field 'phoneNumber'");
    target.phoneNumber = (TextView) finder.castView(view, R.id.phoneNumber, "field 'phoneNumber'");
  }

  /**
   * Must clear exactly the fields that bind sets, so the activity stops holding views after
   * unbind.
   */
  @Override public void unbind(T target) {
    target.pay_btn = null;
    target.sum = null;
    target.location_icon = null;
    target.more_icon = null;
    target.consignee = null;
    target.location = null;
    target.phoneNumber = null;
  }
}
