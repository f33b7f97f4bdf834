/*
 * Fills the two view fields of a TweetListActivity from its layout. bind finds each required view
 * by id in the source and casts it into the matching field, and unbind sets both fields back to
 * null.
 */
package tech.belrovik.shuangkuai.search;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.AbPullToRefreshView;

public class TweetListActivity$$ViewBinder<T extends TweetListActivity> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
		target.mAbPullToRefreshView = finder.castView(view, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
		view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
		target.mListView = finder.castView(view, R.id.mListView, "field 'mListView'");
	}

	@Override public void unbind(T target) {
		target.mAbPullToRefreshView = null;
		target.mListView = null;
	}
}
