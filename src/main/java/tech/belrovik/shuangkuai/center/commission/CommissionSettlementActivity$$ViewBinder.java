/*
 * Wires the activity's view fields to the views of its layout. bind looks up each of the seven ids
 * in source through the finder, casts each view to its field's type and stores it on the target.
 * unbind sets the same seven fields back to null so the target no longer holds the views. bind
 * must run before the activity touches any of these fields.
 */
package tech.belrovik.shuangkuai.center.commission;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.AbPullToRefreshView;

public class CommissionSettlementActivity$$ViewBinder<T extends CommissionSettlementActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView treats a missing id as an error and puts the quoted field description in
    // its message, so a layout lacking one of these ids stops binding instead of leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mPullRefreshView'");
    target.mPullRefreshView = finder.castView(view, R.id.mPullRefreshView, "field 'mPullRefreshView'");
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.mListView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.commission_this_month, "field 'commission_this_month'");
    target.commission_this_month = finder.castView(view, R.id.commission_this_month, "field 'commission_this_month'");
    view = finder.findRequiredView(source, R.id.commission_last_month, "field 'commission_last_month'");
    target.commission_last_month = finder.castView(view, R.id.commission_last_month, "field 'commission_last_month'");
    view = finder.findRequiredView(source, R.id.sale_this_month, "field 'sale_this_month'");
    target.sale_this_month = finder.castView(view, R.id.sale_this_month, "field 'sale_this_month'");
    view = finder.findRequiredView(source, R.id.audit_this_month, "field 'audit_this_month'");
    target.audit_this_month = finder.castView(view, R.id.audit_this_month, "field 'audit_this_month'");
    view = finder.findRequiredView(source, R.id.issue_this_month, "field 'issue_this_month'");
    target.issue_this_month = finder.castView(view, R.id.issue_this_month, "field 'issue_this_month'");
  }

  @Override public void unbind(T target) {
    // Each reset here matches one assignment in bind, so a field added there needs a matching line
    // here.
    target.mPullRefreshView = null;
    target.mListView = null;
    target.commission_this_month = null;
    target.commission_last_month = null;
    target.sale_this_month = null;
    target.audit_this_month = null;
    target.issue_this_month = null;
  }
}
