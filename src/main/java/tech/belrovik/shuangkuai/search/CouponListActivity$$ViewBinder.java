/*
 * Implements ButterKnife's ViewBinder for CouponListActivity. bind finds the required
 * R.id.viewPager view in the source and casts it into the target's viewPager field, and unbind
 * sets that field back to null.
 */
package tech.belrovik.shuangkuai.search;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.ScrollableViewPager;

public class CouponListActivity$$ViewBinder<T extends CouponListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = (ScrollableViewPager) finder.castView(view, R.id.viewPager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
  }
}
