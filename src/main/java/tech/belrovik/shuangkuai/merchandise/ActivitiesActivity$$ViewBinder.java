/*
 * Copies the views of ActivitiesActivity's layout into that activity's injected fields, and clears
 * them again. bind looks up each id in source through the ButterKnife finder and casts most views
 * to the field's declared type. The finder throws when a required view is missing. unbind sets the
 * same 23 fields back to null, so the activity keeps no view references between the two calls.
 */
package tech.belrovik.shuangkuai.merchandise;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

/**
 * T is bounded by ActivitiesActivity so the binder can write that class's package-private fields
 * directly; any subclass of it can be bound the same way.
 */
public class ActivitiesActivity$$ViewBinder<T extends ActivitiesActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the views are looked up in. The quoted descriptions are used only in the
   * error raised when a view is missing or has the wrong type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // to_storage, insert and delete are declared as plain View, so the found view is stored
    // without a castView step.
    view = finder.findRequiredView(source, R.id.to_storage, "field 'to_storage'");
    target.to_storage = view;
    view = finder.findRequiredView(source, R.id.insert, "field 'insert'");
    target.insert = view;
    view = finder.findRequiredView(source, R.id.delete, "field 'delete'");
    target.delete = view;
    view = finder.findRequiredView(source, R.id.top, "field 'top'");
    // castView checks the view against the field's declared type; for example, top must be a
    // Button.
    target.top = finder.castView(view, R.id.top, "field 'top'");
    view = finder.findRequiredView(source, R.id.mGridView, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.mGridView, "field 'mGridView'");
    // Here the field name differs from the id: R.id.timer fills timerLayout.
    view = finder.findRequiredView(source, R.id.timer, "field 'timerLayout'");
    target.timerLayout = finder.castView(view, R.id.timer, "field 'timerLayout'");
    view = finder.findRequiredView(source, R.id.timer_title, "field 'timerTitle'");
    target.timerTitle = finder.castView(view, R.id.timer_title, "field 'timerTitle'");
    view = finder.findRequiredView(source, R.id.timer_count, "field 'timerCount'");
    target.timerCount = finder.castView(view, R.id.timer_count, "field 'timerCount'");
    view = finder.findRequiredView(source, R.id.day_site_0, "field 'daySite0'");
    target.daySite0 = finder.castView(view, R.id.day_site_0, "field 'daySite0'");
    view = finder.findRequiredView(source, R.id.day_site_1, "field 'daySite1'");
    target.daySite1 = finder.castView(view, R.id.day_site_1, "field 'daySite1'");
    view = finder.findRequiredView(source, R.id.day_text, "field 'dayText'");
    target.dayText = finder.castView(view, R.id.day_text, "field 'dayText'");
    view = finder.findRequiredView(source, R.id.hour_site_0, "field 'hourSite0'");
    target.hourSite0 = finder.castView(view, R.id.hour_site_0, "field 'hourSite0'");
    view = finder.findRequiredView(source, R.id.hour_site_1, "field 'hourSite1'");
    target.hourSite1 = finder.castView(view, R.id.hour_site_1, "field 'hourSite1'");
    view = finder.findRequiredView(source, R.id.hour_text, "field 'hourText'");
    target.hourText = finder.castView(view, R.id.hour_text, "field 'hourText'");
    view = finder.findRequiredView(source, R.id.minute_site_0, "field 'minuteSite0'");
    target.minuteSite0 = finder.castView(view, R.id.minute_site_0, "field 'minuteSite0'");
    view = finder.findRequiredView(source, R.id.minute_site_1, "field 'minuteSite1'");
    target.minuteSite1 = finder.castView(view, R.id.minute_site_1, "field 'minuteSite1'");
    view = finder.findRequiredView(source, R.id.minute_text, "field 'minuteText'");
    target.minuteText = finder.castView(view, R.id.minute_text, "field 'minuteText'");
    view = finder.findRequiredView(source, R.id.second_site_0, "field 'secondSite0'");
    target.secondSite0 = finder.castView(view, R.id.second_site_0, "field 'secondSite0'");
    view = finder.findRequiredView(source, R.id.second_site_1, "field 'secondSite1'");
    target.secondSite1 = finder.castView(view, R.id.second_site_1, "field 'secondSite1'");
    view = finder.findRequiredView(source, R.id.second_text, "field 'secondText'");
    target.secondText = finder.castView(view, R.id.second_text, "field 'secondText'");
    view = finder.findRequiredView(source, R.id.activity_image, "field 'activityImage'");
    target.activityImage = finder.castView(view, R.id.activity_image, "field 'activityImage'");
    view = finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mPullRefreshView'");
    target.mPullRefreshView = finder.castView(view, R.id.mPullRefreshView, "field 'mPullRefreshView'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
  }

  /**
   * Nulls the same 23 fields that bind set, in the same order. After this call the target's view
   * fields must not be used until bind runs again.
   */
  @Override public void unbind(T target) {
    target.to_storage = null;
    target.insert = null;
    target.delete = null;
    target.top = null;
    target.mGridView = null;
    target.timerLayout = null;
    target.timerTitle = null;
    target.timerCount = null;
    target.daySite0 = null;
    target.daySite1 = null;
    target.dayText = null;
    target.hourSite0 = null;
    target.hourSite1 = null;
    target.hourText = null;
    target.minuteSite0 = null;
    target.minuteSite1 = null;
    target.minuteText = null;
    target.secondSite0 = null;
    target.secondSite1 = null;
    target.secondText = null;
    target.activityImage = null;
    target.mPullRefreshView = null;
    target.scrollView = null;
  }
}
