/*
 * Finds the list view of an IndustrySelectorActivity by id, casts it to ListView and stores it in
 * mListView; unbind sets that field back to null.
 */
package tech.belrovik.shuangkuai.center;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class IndustrySelectorActivity$$ViewBinder<T extends IndustrySelectorActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.mListView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
