/*
 * Binds the six digit slots of the pay-password screen. bind looks up each slot view by id in
 * source, casts it to the field's TextView type and stores it on the target. unbind nulls the same
 * six fields. The activity reads these fields while it initialises, so bind has to run first.
 */
package tech.belrovik.shuangkuai.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class PayPasswordModifyActivity$$ViewBinder<T extends PayPasswordModifyActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup fails if source has no view with that id; the quoted field name is the text
        // used in that failure message.
        view = finder.findRequiredView(source, R.id.site1, "field 'site1'");
        target.site1 = finder.castView(view, R.id.site1, "field 'site1'");
        view = finder.findRequiredView(source, R.id.site2, "field 'site2'");
        target.site2 = finder.castView(view, R.id.site2, "field 'site2'");
        view = finder.findRequiredView(source, R.id.site3, "field 'site3'");
        target.site3 = finder.castView(view, R.id.site3, "field 'site3'");
        view = finder.findRequiredView(source, R.id.site4, "field 'site4'");
        target.site4 = finder.castView(view, R.id.site4, "field 'site4'");
        view = finder.findRequiredView(source, R.id.site5, "field 'site5'");
        target.site5 = finder.castView(view, R.id.site5, "field 'site5'");
        view = finder.findRequiredView(source, R.id.site6, "field 'site6'");
        target.site6 = finder.castView(view, R.id.site6, "field 'site6'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the activity's references to the slot views once unbinding is
        // done.
        target.site1 = null;
        target.site2 = null;
        target.site3 = null;
        target.site4 = null;
        target.site5 = null;
        target.site6 = null;
    }
}
