package tech.belrovik.shuangkuai.baseclass;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of BaseFragment2, one page per fragment in list order.
 */
public class BaseViewPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment2> list;

    public BaseViewPagerAdapter(FragmentManager fm, List<BaseFragment2> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int location) {
        return list.get(location);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
