/*
 * Generated view binder that looks up each widget of the mission-planning info screen in the given
 * source and stores it into the matching field of the target activity. Unbind clears the same
 * fields again, so the two methods must cover the same set of views.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class MissionPlanningInfomationActivity$$ViewBinder<T extends MissionPlanningInfomationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required: ButterKnife fails the bind if an id is absent. The quoted description
   * only names the field in that failure message. castView converts the found View to the declared
   * field type.
   */
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.state, "field 'state'");
    target.state = finder.castView(view, R.id.state, "field 'state'");
    view = finder.findRequiredView(source, R.id.remarks, "field 'remarks'");
    target.remarks = finder.castView(view, R.id.remarks, "field 'remarks'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.alert, "field 'alert'");
    target.alert = finder.castView(view, R.id.alert, "field 'alert'");
    view = finder.findRequiredView(source, R.id.modify, "field 'modify'");
    target.modify = finder.castView(view, R.id.modify, "field 'modify'");
    view = finder.findRequiredView(source, R.id.edit, "field 'edit'");
    target.edit = finder.castView(view, R.id.edit, "field 'edit'");
    view = finder.findRequiredView(source, R.id.send, "field 'send'");
    target.send = finder.castView(view, R.id.send, "field 'send'");
    view = finder.findRequiredView(source, R.id.comment_list, "field 'comment_list'");
    target.comment_list = finder.castView(view, R.id.comment_list, "field 'comment_list'");
  }

  /**
   * Clearing the fields drops the activity's references to the views, so nothing bound here
   * outlives the layout.
   */
  public void unbind(T target) {
    target.title = null;
    target.state = null;
    target.remarks = null;
    target.date = null;
    target.alert = null;
    target.modify = null;
    target.edit = null;
    target.send = null;
    target.comment_list = null;
  }
}
