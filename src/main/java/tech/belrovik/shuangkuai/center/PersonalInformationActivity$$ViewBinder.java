/*
 * Fills the view fields of a PersonalInformationActivity from its layout and clears them again.
 * bind looks up each view by resource id through the ButterKnife finder, casts it to the field's
 * declared type and assigns it. unbind sets the same thirteen fields back to null, so the activity
 * should not touch them after that.
 */
package tech.belrovik.shuangkuai.center;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.CircleImageView;

public class PersonalInformationActivity$$ViewBinder<T extends PersonalInformationActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The single view local is reused for every lookup. Each id is fetched with
        // findRequiredView, and the quoted field description is the text the finder reports if a
        // lookup or cast fails for that id.
        View view;
        view = (View) finder.findRequiredView(source, R.id.mobilephone, "field 'mobilephone'");
        target.mobilephone = (TextView) finder.castView(view, R.id.mobilephone, "field 'mobilephone'");
        view = (View) finder.findRequiredView(source, R.id.location, "field 'location'");
        target.location = (TextView) finder.castView(view, R.id.location, "field 'location'");
        view = (View) finder.findRequiredView(source, R.id.enterprise, "field 'enterprise'");
        target.enterprise = (TextView) finder.castView(view, R.id.enterprise, "field 'enterprise'");
        view = (View) finder.findRequiredView(source, R.id.gender, "field 'gender'");
        target.gender = (TextView) finder.castView(view, R.id.gender, "field 'gender'");
        view = (View) finder.findRequiredView(source, R.id.industry, "field 'industry'");
        target.industry = (TextView) finder.castView(view, R.id.industry, "field 'industry'");
        // to_chat and bottom are declared as plain View in the activity, so the found view is
        // assigned directly without a castView step.
        view = (View) finder.findRequiredView(source, R.id.to_chat, "field 'to_chat'");
        target.to_chat = view;
        view = (View) finder.findRequiredView(source, R.id.bottom, "field 'bottom'");
        target.bottom = view;
        view = (View) finder.findRequiredView(source, R.id.circle_btn, "field 'circle_btn'");
        target.circle_btn = (TextView) finder.castView(view, R.id.circle_btn, "field 'circle_btn'");
        view = (View) finder.findRequiredView(source, R.id.toBack, "field 'toBack'");
        target.toBack = (Button) finder.castView(view, R.id.toBack, "field 'toBack'");
        view = (View) finder.findRequiredView(source, R.id.toInfoModify, "field 'toInfoModify'");
        target.toInfoModify = (Button) finder.castView(view, R.id.toInfoModify, "field 'toInfoModify'");
        view = (View) finder.findRequiredView(source, R.id.image, "field 'image'");
        // The image field has the custom CircleImageView type, so the cast must match the widget
        // declared in the layout under R.id.image.
        target.image = (CircleImageView) finder.castView(view, R.id.image, "field 'image'");
        view = (View) finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
        view = (View) finder.findRequiredView(source, R.id.introduction, "field 'introduction'");
        target.introduction = (TextView) finder.castView(view, R.id.introduction, "field 'introduction'");
    }
    @Override
    public void unbind(T target) {
        // Every field assigned in bind is cleared here, in the same order, so the activity holds
        // no view references after unbinding.
        target.mobilephone = null;
        target.location = null;
        target.enterprise = null;
        target.gender = null;
        target.industry = null;
        target.to_chat = null;
        target.bottom = null;
        target.circle_btn = null;
        target.toBack = null;
        target.toInfoModify = null;
        target.image = null;
        target.name = null;
        target.introduction = null;
    }
}
