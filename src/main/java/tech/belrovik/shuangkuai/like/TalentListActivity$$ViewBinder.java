/*
 * Binds TalentListActivity's tab bar and pager fields to their views by id, and clears them again
 * on unbind.
 */
package tech.belrovik.shuangkuai.like;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class TalentListActivity$$ViewBinder<T extends TalentListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field name when the id is absent from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.page_selector, "field 'page_selector'");
    target.page_selector = finder.castView(view, R.id.page_selector, "field 'page_selector'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.page_selector = null;
    target.viewPager = null;
  }
}
