/*
 * Binds the coupon screen's views to its fields. bind looks up each required view by id in the
 * source and casts the three text views before storing all five on the target. unbind clears the
 * same five fields so the target no longer holds them.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class CouponInformationActivity$$ViewBinder<T extends CouponInformationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the id is absent, so a layout
    // missing any of these ids cannot be bound.
    view = finder.findRequiredView(source, R.id.no, "field 'coupon_no'");
    target.coupon_no = (TextView) finder.castView(view, R.id.no, "field 'coupon_no'");
    view = finder.findRequiredView(source, R.id.info, "field 'coupon_info'");
    target.coupon_info = (TextView) finder.castView(view, R.id.info, "field 'coupon_info'");
    view = finder.findRequiredView(source, R.id.date, "field 'coupon_date'");
    target.coupon_date = (TextView) finder.castView(view, R.id.date, "field 'coupon_date'");
    // use and bottom are stored as plain View, so no cast is checked for them.
    view = finder.findRequiredView(source, R.id.use, "field 'use'");
    target.use = view;
    view = finder.findRequiredView(source, R.id.bottom, "field 'bottom'");
    target.bottom = view;
  }

  @Override public void unbind(T target) {
    target.coupon_no = null;
    target.coupon_info = null;
    target.coupon_date = null;
    target.use = null;
    target.bottom = null;
  }
}
