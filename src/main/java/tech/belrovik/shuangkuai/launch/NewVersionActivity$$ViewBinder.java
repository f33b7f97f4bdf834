/*
 * Binds NewVersionActivity's pager, start button and page indicator from the inflated layout,
 * where findRequiredView fails when any of the three ids is absent. unbind sets all three fields
 * back to null so the activity no longer refers to those views.
 */
package tech.belrovik.shuangkuai.launch;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class NewVersionActivity$$ViewBinder<T extends NewVersionActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.to_use, "field 'to_use'");
        target.to_use = finder.castView(view, R.id.to_use, "field 'to_use'");
        view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
        target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    }

    @Override public void unbind(T target) {
        target.viewPager = null;
        target.to_use = null;
        target.indicator = null;
    }
}
