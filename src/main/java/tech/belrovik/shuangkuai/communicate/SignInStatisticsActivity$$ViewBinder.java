/*
 * Connects the sign-in statistics screen's layout to its fields: bind finds each of the four
 * required views by id and casts it to the field's declared type, and unbind sets the same four
 * fields back to null so the activity stops referencing those views.
 */
package tech.belrovik.shuangkuai.communicate;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.CircleImageView;

public class SignInStatisticsActivity$$ViewBinder<T extends SignInStatisticsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The layout id layout2 feeds the field listLayout, and the quoted text names that field in
    // the error ButterKnife raises when a required view is missing.
    view = finder.findRequiredView(source, R.id.layout2, "field 'listLayout'");
    target.listLayout = (LinearLayout) finder.castView(view, R.id.layout2, "field 'listLayout'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (CircleImageView) finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.count, "field 'count'");
    target.count = (TextView) finder.castView(view, R.id.count, "field 'count'");
  }

  @Override public void unbind(T target) {
    target.listLayout = null;
    target.image = null;
    target.name = null;
    target.count = null;
  }
}
