/*
 * Generated-style binder that fills the two view fields of MissionPlanningActivity. bind looks up
 * each view by id in source and casts it into the target's field. unbind nulls both fields again.
 * The quoted field name labels the lookup and the cast.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.SwipeListView;

public class MissionPlanningActivity$$ViewBinder<T extends MissionPlanningActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (SwipeListView) finder.castView(view, R.id.listView, "field 'listView'");
    view = (View) finder.findRequiredView(source, R.id.page_selector, "field 'pageSelector'");
    target.pageSelector = (LinearLayout) finder.castView(view, R.id.page_selector, "field 'pageSelector'");
  }

  /**
   * Clears both references so the target stops holding the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.pageSelector = null;
  }
}
