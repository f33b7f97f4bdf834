/*
 * Copies the page counter and the gallery pager from the inflated layout into the activity's
 * fields, raising an error if either id is absent; unbind nulls both so the activity stops holding
 * the views.
 */
package tech.belrovik.shuangkuai;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.GalleryWidget.GalleryViewPager;

public class BigImageActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.BigImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted string only names the field in the error message.
    view = finder.findRequiredView(source, R.id.page, "field 'page'");
    target.page = finder.<TextView>castView(view, R.id.page, "field 'page'");
    view = finder.findRequiredView(source, R.id.viewer, "field 'mViewPager'");
    target.mViewPager = finder.<GalleryViewPager>castView(view, R.id.viewer, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.page = null;
    target.mViewPager = null;
  }
}
