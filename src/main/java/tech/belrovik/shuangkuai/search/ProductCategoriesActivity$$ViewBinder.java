/*
 * Finds the required view with id listView, casts it to ListView and stores it in the activity's
 * listView field; unbind sets that field to null.
 */
package tech.belrovik.shuangkuai.search;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class ProductCategoriesActivity$$ViewBinder<T extends ProductCategoriesActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.<ListView>castView(view, R.id.listView, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
  }
}
