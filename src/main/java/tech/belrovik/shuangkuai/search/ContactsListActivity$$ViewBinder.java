/*
 * Implements ButterKnife's ViewBinder for ContactsListActivity. bind finds the required
 * R.id.mPullRefreshView and R.id.mListView views in the source, casts them to AbPullToRefreshView
 * and ListView, and stores them in the target's mAbPullToRefreshView and mListView fields. unbind
 * sets both fields back to null.
 */
package tech.belrovik.shuangkuai.search;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.AbPullToRefreshView;

public class ContactsListActivity$$ViewBinder<T extends ContactsListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
    target.mAbPullToRefreshView = (AbPullToRefreshView) finder.castView(view, R.id.mPullRefreshView, "field 'mAbPullToRefreshView'");
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.mListView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mAbPullToRefreshView = null;
    target.mListView = null;
  }
}
