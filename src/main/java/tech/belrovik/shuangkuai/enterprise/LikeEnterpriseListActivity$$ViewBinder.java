/*
 * Butter Knife binder for LikeEnterpriseListActivity: bind finds the pull-to-refresh container and
 * the list view by id in source and stores them in the target's package-visible fields, and unbind
 * clears both fields again.
 */
package tech.belrovik.shuangkuai.enterprise;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.AbPullToRefreshView;

public class LikeEnterpriseListActivity$$ViewBinder<T extends LikeEnterpriseListActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from
        // source, and castView uses the same description when the view does not fit the field's
        // type.
        view = (View) finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
        target.mAbPullToRefreshView = (AbPullToRefreshView) finder.castView(view, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
        view = (View) finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
        target.mListView = (ListView) finder.castView(view, R.id.mListView, "field 'mListView'");
    }

    @Override
    public void unbind(T target) {
        target.mAbPullToRefreshView = null;
        target.mListView = null;
    }
}
