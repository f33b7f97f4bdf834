/*
 * Binds the activity's listView field to the view with id listView through ButterKnife's finder,
 * failing with the quoted field description if it is absent, and sets the field back to null on
 * unbind.
 */
package tech.belrovik.shuangkuai.storage;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class PaymentMethodActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.storage.PaymentMethodActivity> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
		target.listView = finder.castView(view, R.id.listView, "field 'listView'");
	}

	@Override public void unbind(T target) {
		target.listView = null;
	}
}
