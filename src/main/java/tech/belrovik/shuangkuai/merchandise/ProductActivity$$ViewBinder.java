/*
 * Binds the views of the ProductActivity layout into the activity's fields and clears them again.
 * bind looks up each required view by its resource id inside source through the ButterKnife
 * Finder. Where the field's type is narrower than View, it casts the view to that type, then
 * assigns it to target. unbind sets every one of the same fields back to null. bind must run
 * before the activity touches any of these fields, and unbind mirrors bind field for field, so a
 * view added to one must be added to the other.
 */
package tech.belrovik.shuangkuai.merchandise;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bigkoo.convenientbanner.ConvenientBanner;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.view.AbPullToRefreshView;

/**
 * Typed on ProductActivity or a subclass, and placed in the same package, so the activity's
 * package-private fields can be written directly.
 */
public class ProductActivity$$ViewBinder<T extends ProductActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description string passed with each lookup names the field. The Finder puts it in the
   * error it raises when a view is missing or has the wrong type, so a layout lacking any of these
   * ids fails here rather than with a later null dereference.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.specifications_layout, "field 'specifications_layout'");
    target.specifications_layout = (LinearLayout) finder.castView(view, R.id.specifications_layout, "field 'specifications_layout'");
    view = finder.findRequiredView(source, R.id.specifications, "field 'specifications_text'");
    target.specifications_text = (TextView) finder.castView(view, R.id.specifications, "field 'specifications_text'");
    // to_storage, insert, delete, shopping_cart and unfold are declared as plain View, so they are
    // assigned without a cast and any view class under these ids is accepted.
    view = finder.findRequiredView(source, R.id.to_storage, "field 'to_storage'");
    target.to_storage = view;
    view = finder.findRequiredView(source, R.id.insert, "field 'insert'");
    target.insert = view;
    view = finder.findRequiredView(source, R.id.delete, "field 'delete'");
    target.delete = view;
    view = finder.findRequiredView(source, R.id.top, "field 'top'");
    target.top = (Button) finder.castView(view, R.id.top, "field 'top'");
    view = finder.findRequiredView(source, R.id.shopping_cart, "field 'shopping_cart'");
    target.shopping_cart = view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.c_price, "field 'c_price'");
    target.c_price = (TextView) finder.castView(view, R.id.c_price, "field 'c_price'");
    view = finder.findRequiredView(source, R.id.o_price_text, "field 'o_price_text'");
    target.o_price_text = (TextView) finder.castView(view, R.id.o_price_text, "field 'o_price_text'");
    view = finder.findRequiredView(source, R.id.o_price, "field 'o_price'");
    target.o_price = (TextView) finder.castView(view, R.id.o_price, "field 'o_price'");
    view = finder.findRequiredView(source, R.id.shippingFee, "field 'shippingFee'");
    target.shippingFee = (TextView) finder.castView(view, R.id.shippingFee, "field 'shippingFee'");
    view = finder.findRequiredView(source, R.id.commission, "field 'commission'");
    target.commission = (TextView) finder.castView(view, R.id.commission, "field 'commission'");
    view = finder.findRequiredView(source, R.id.stock, "field 'stock'");
    target.stock = (TextView) finder.castView(view, R.id.stock, "field 'stock'");
    view = finder.findRequiredView(source, R.id.sales, "field 'sales'");
    target.sales = (TextView) finder.castView(view, R.id.sales, "field 'sales'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (ImageView) finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.company, "field 'company'");
    target.company = (TextView) finder.castView(view, R.id.company, "field 'company'");
    // The cast fails at bind time if the layout declares a different widget class under this id;
    // the same holds for convenientBanner and the WebView below.
    view = finder.findRequiredView(source, R.id.mPullRefreshView, "field 'mPullRefreshView'");
    target.mPullRefreshView = (AbPullToRefreshView) finder.castView(view, R.id.mPullRefreshView, "field 'mPullRefreshView'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = (ScrollView) finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.unfold, "field 'unfold'");
    target.unfold = view;
    view = finder.findRequiredView(source, R.id.exchange, "field 'exchange'");
    target.exchange = (TextView) finder.castView(view, R.id.exchange, "field 'exchange'");
    view = finder.findRequiredView(source, R.id.description_webView, "field 'description_webView'");
    target.description_webView = (WebView) finder.castView(view, R.id.description_webView, "field 'description_webView'");
    view = finder.findRequiredView(source, R.id.information_text, "field 'information_text'");
    target.information_text = (TextView) finder.castView(view, R.id.information_text, "field 'information_text'");
    view = finder.findRequiredView(source, R.id.convenientBanner, "field 'convenientBanner'");
    target.convenientBanner = (ConvenientBanner) finder.castView(view, R.id.convenientBanner, "field 'convenientBanner'");
  }

  /**
   * Dropping the references lets the views be released with the layout. After this call, any use
   * of these fields meets null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.specifications_layout = null;
    target.specifications_text = null;
    target.to_storage = null;
    target.insert = null;
    target.delete = null;
    target.top = null;
    target.shopping_cart = null;
    target.name = null;
    target.c_price = null;
    target.o_price_text = null;
    target.o_price = null;
    target.shippingFee = null;
    target.commission = null;
    target.stock = null;
    target.sales = null;
    target.image = null;
    target.company = null;
    target.mPullRefreshView = null;
    target.scrollView = null;
    target.unfold = null;
    target.exchange = null;
    target.description_webView = null;
    target.information_text = null;
    target.convenientBanner = null;
  }
}
