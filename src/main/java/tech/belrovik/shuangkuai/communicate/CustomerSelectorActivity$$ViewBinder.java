/*
 * Binds the selector screen's single list view into CustomerSelectorActivity by resource id, and
 * clears that field again on unbind so no view reference remains.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class CustomerSelectorActivity$$ViewBinder<T extends CustomerSelectorActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.mListView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
