/*
 * Looks up each required view by its resource id in the given source and stores it in the matching
 * field of a MissionPlanningModifyActivity, cast to that field's type. unbind later nulls the same
 * six fields, so the activity no longer holds the views.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class MissionPlanningModifyActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.communicate.MissionPlanningModifyActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in that
    // failure message.
    view = finder.findRequiredView(source, R.id.title_edit, "field 'title_edit'");
    target.title_edit = finder.castView(view, R.id.title_edit, "field 'title_edit'");
    view = finder.findRequiredView(source, R.id.remarks_edit, "field 'remarks_edit'");
    target.remarks_edit = finder.castView(view, R.id.remarks_edit, "field 'remarks_edit'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.alert, "field 'alert'");
    target.alert = finder.castView(view, R.id.alert, "field 'alert'");
    // date_layout and alert_layout are plain View fields, so they are stored without a cast.
    view = finder.findRequiredView(source, R.id.date_layout, "field 'date_layout'");
    target.date_layout = view;
    view = finder.findRequiredView(source, R.id.alert_layout, "field 'alert_layout'");
    target.alert_layout = view;
  }

  @Override
  public void unbind(T target) {
    target.title_edit = null;
    target.remarks_edit = null;
    target.date = null;
    target.alert = null;
    target.date_layout = null;
    target.alert_layout = null;
  }
}
