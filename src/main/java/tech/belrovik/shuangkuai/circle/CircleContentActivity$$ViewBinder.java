/*
 * Generated ButterKnife binder that looks up the five views CircleContentActivity declares, by id
 * in the given source, stores them in its fields, and sets those fields back to null on unbind.
 */
package tech.belrovik.shuangkuai.circle;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class CircleContentActivity$$ViewBinder<T extends CircleContentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so each of these views must exist in the
    // layout.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.layout, "field 'layout'");
    target.layout = finder.castView(view, R.id.layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.tips, "field 'tips'");
    // tips is declared as a plain View, so it is stored without a cast.
    target.tips = view;
    view = finder.findRequiredView(source, R.id.edit, "field 'edit'");
    target.edit = finder.castView(view, R.id.edit, "field 'edit'");
    view = finder.findRequiredView(source, R.id.send, "field 'send'");
    target.send = finder.castView(view, R.id.send, "field 'send'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.layout = null;
    target.tips = null;
    target.edit = null;
    target.send = null;
  }
}
