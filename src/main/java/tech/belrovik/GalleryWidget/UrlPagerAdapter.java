/*
 * Makes one pager page per URL. instantiateItem creates a UrlTouchImageView for that URL and adds
 * it to the container, and destroyItem removes it again. Because the page view itself is the key
 * object, isViewFromObject compares by identity. setPrimaryItem passes the current page to a
 * GalleryViewPager container for its click listener.
 */
package tech.belrovik.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tech.belrovik.TouchView.UrlTouchImageView;

/**
 * 大图浏览的页面：每个地址一页，页面是加载该地址图片的UrlTouchImageView
 */
public class UrlPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mUrls;

    public UrlPagerAdapter(Context context, List<String> urls) {
        mContext = context;
        mUrls = urls;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so instantiateItem is never asked for a position.
        return mUrls == null ? 0 : mUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UrlTouchImageView page = new UrlTouchImageView(mContext);
        page.setUrl(mUrls.get(position));
        container.addView(page, 0);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Any other container gets only the base behaviour, and no current view is recorded.
        if (container instanceof GalleryViewPager) {
            ((GalleryViewPager) container).mCurrentView = (View) object;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
