/*
 * Binds LaunchActivity's splash image and skip button from the inflated layout, with
 * findRequiredView failing if either id is missing. unbind sets both fields back to null.
 */
package tech.belrovik.shuangkuai.launch;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class LaunchActivity$$ViewBinder<T extends LaunchActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = finder.castView(view, R.id.image, "field 'image'");
        view = finder.findRequiredView(source, R.id.skip, "field 'skip'");
        target.skip = finder.castView(view, R.id.skip, "field 'skip'");
    }

    @Override public void unbind(T target) {
        target.image = null;
        target.skip = null;
    }
}
