/*
 * Connects the news activity's six view fields to the views with matching ids in the given source:
 * title, date line, image, content, join button and outer layout. bind finds each view, casts it
 * to the field's type and assigns it. unbind nulls all six fields, so the activity no longer holds
 * the views.
 */
package tech.belrovik.shuangkuai.enterprise;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

// Generated code from Butter Knife. Do not modify!
public class EnterpriseNewsInfoActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.enterprise.EnterpriseNewsInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes the lookup fail, with the quoted field name in the message, rather than
    // leaving the field null.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.date_creator, "field 'dateCreator'");
    target.dateCreator = finder.castView(view, R.id.date_creator, "field 'dateCreator'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.join_btn, "field 'joinBtn'");
    target.joinBtn = finder.castView(view, R.id.join_btn, "field 'joinBtn'");
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.mainLayout, "field 'mainLayout'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.dateCreator = null;
    target.image = null;
    target.content = null;
    target.joinBtn = null;
    target.mainLayout = null;
  }
}
