/*
 * Connects EnterpriseInfoActivity to its layout. bind looks up six views by resource id in the
 * source, casts each to the type of the matching activity field, and stores it there. unbind sets
 * the same six fields back to null, so the activity must not touch them after unbinding.
 */
package tech.belrovik.shuangkuai.enterprise;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.ScrollableViewPager;

public class EnterpriseInfoActivity$$ViewBinder<T extends EnterpriseInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is filled in two steps. findRequiredView fetches the view, and the quoted field
   * name is used in ButterKnife's error if that id is missing from the source. castView then
   * converts the view to the declared field type, for example Button for like and
   * ScrollableViewPager for viewPager.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.like, "field 'like'");
    target.like = finder.castView(view, R.id.like, "field 'like'");
    view = finder.findRequiredView(source, R.id.enterpriseInfo_info_image, "field 'enterpriseImage'");
    target.enterpriseImage = finder.castView(view, R.id.enterpriseInfo_info_image, "field 'enterpriseImage'");
    view = finder.findRequiredView(source, R.id.enterpriseInfo_info_name, "field 'enterpriseName'");
    target.enterpriseName = finder.castView(view, R.id.enterpriseInfo_info_name, "field 'enterpriseName'");
    view = finder.findRequiredView(source, R.id.enterpriseInfo_info_like_count, "field 'enterpriseLikeCount'");
    target.enterpriseLikeCount = finder.castView(view, R.id.enterpriseInfo_info_like_count, "field 'enterpriseLikeCount'");
    view = finder.findRequiredView(source, R.id.enterpriseInfo_page_choose, "field 'pageChooseLayout'");
    target.pageChooseLayout = finder.castView(view, R.id.enterpriseInfo_page_choose, "field 'pageChooseLayout'");
    view = finder.findRequiredView(source, R.id.enterpriseInfo_viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.enterpriseInfo_viewPager, "field 'viewPager'");
  }

  /**
   * Clears the same six fields that bind set, in the same order, so the activity no longer holds
   * references to the views.
   */
  @Override public void unbind(T target) {
    target.like = null;
    target.enterpriseImage = null;
    target.enterpriseName = null;
    target.enterpriseLikeCount = null;
    target.pageChooseLayout = null;
    target.viewPager = null;
  }
}
