/*
 * Binds the six views of the receiving-address form to ReceivingAddressActivity's fields on bind
 * and clears them all on unbind. Each id is looked up with findRequiredView, which fails with the
 * quoted field description if the view is absent.
 */
package tech.belrovik.shuangkuai.storage;

import android.view.View;

import butterknife.ButterKnife;

import tech.belrovik.shuangkuai.R;

public class ReceivingAddressActivity$$ViewBinder<T extends tech.belrovik.shuangkuai.storage.ReceivingAddressActivity> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// info_layout is stored without a cast because its field is a plain View; the other five
		// are cast to their declared types.
		view = finder.findRequiredView(source, R.id.info_layout, "field 'info_layout'");
		target.info_layout = view;
		view = finder.findRequiredView(source, R.id.receiver, "field 'receiver'");
		target.receiver = finder.castView(view, R.id.receiver, "field 'receiver'");
		view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
		target.phone = finder.castView(view, R.id.phone, "field 'phone'");
		view = finder.findRequiredView(source, R.id.area, "field 'area'");
		target.area = finder.castView(view, R.id.area, "field 'area'");
		view = finder.findRequiredView(source, R.id.address, "field 'address'");
		target.address = finder.castView(view, R.id.address, "field 'address'");
		view = finder.findRequiredView(source, R.id.save_btn, "field 'save_btn'");
		target.save_btn = finder.castView(view, R.id.save_btn, "field 'save_btn'");
	}

	@Override public void unbind(T target) {
		target.info_layout = null;
		target.receiver = null;
		target.phone = null;
		target.area = null;
		target.address = null;
		target.save_btn = null;
	}
}
