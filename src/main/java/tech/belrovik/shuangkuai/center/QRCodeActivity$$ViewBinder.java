/*
 * Assigns the four view fields of a QRCodeActivity by resource id through the ButterKnife finder,
 * casting each to its declared type. unbind clears those same four fields to null.
 */
package tech.belrovik.shuangkuai.center;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.CircleImageView;

public class QRCodeActivity$$ViewBinder<T extends QRCodeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each lookup reuses the view local. The quoted field text is what the finder reports if
        // an id is missing or the cast fails.
        view = (View) finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = (CircleImageView) finder.castView(view, R.id.image, "field 'image'");
        view = (View) finder.findRequiredView(source, R.id.qrcode, "field 'qrcode'");
        target.qrcode = (ImageView) finder.castView(view, R.id.qrcode, "field 'qrcode'");
        view = (View) finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
        view = (View) finder.findRequiredView(source, R.id.qrcode_tips, "field 'qrcode_tips'");
        target.qrcode_tips = (TextView) finder.castView(view, R.id.qrcode_tips, "field 'qrcode_tips'");
    }
    @Override
    public void unbind(T target) {
        // All four fields bound above are cleared, so the activity keeps no view references after
        // unbinding.
        target.image = null;
        target.qrcode = null;
        target.name = null;
        target.qrcode_tips = null;
    }
}
