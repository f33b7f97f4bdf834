/*
 * Home tab that holds two child fragments, a hot-products page at index 0 and a company-news page
 * at index 1, and switches between them by hiding one and showing or adding the other. init first
 * recovers any children the child fragment manager already holds and hides them, then shows page
 * 0, then installs a static listener on LikeFragmentBaseFragment through which the page selector
 * calls setPage. onDestroy clears that listener only if it is still the one this instance
 * installed.
 */
package tech.belrovik.shuangkuai.home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseFragment;
import tech.belrovik.shuangkuai.baseclass.LikeFragmentBaseFragment;
import tech.belrovik.shuangkuai.like.CompanyNewsFragment;
import tech.belrovik.shuangkuai.like.HeatProductsFragment;
import tech.belrovik.shuangkuai.login.LoginActivity;
import tech.belrovik.tools.WindowSizeUtil;

public class LikeFragment extends BaseFragment {
    private static final String FRAGMENT_TAG_TAB1 = "Tab1";
    private static final String FRAGMENT_TAG_TAB2 = "Tab2";
    private static final String FRAGMENT_TAG_TAB3 = "Tab3";
    public LikeFragmentBaseFragment Ftab1;            // 企业好货
    public LikeFragmentBaseFragment Ftab3;            //企业动态
    public LikeFragmentBaseFragment mFragment;  //当前显示Fragment
    private FragmentManager mFragmentManager;
    private View mCurTabItemView;
    /**
     * Kept so onDestroy can tell whether the static listener still belongs to this instance.
     */
    private LikeFragmentBaseFragment.OnPageSelectorItemClick mPageSelectorListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and init run once per instance; later calls return the cached view.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_like, container, false);
            act = (BaseActivity) getActivity();
            scale = WindowSizeUtil.getWindowScale(act, 640);
            isPrepared = true;
            lazyLoad();
        }
        return mainView;
    }

    @Override
    protected void lazyLoad() {
        init();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Another LikeFragment may have replaced the static listener since, and clearing only our
        // own keeps that one working.
        if (LikeFragmentBaseFragment.onPageSelectorItemClick == mPageSelectorListener) {
            LikeFragmentBaseFragment.onPageSelectorItemClick = null;
        }
    }

    private void init() {
        // Must run before setPage, which needs mFragmentManager.
        setFragmentManager();
        setPage(0);
        LikeFragmentBaseFragment.onPageSelectorItemClick = mPageSelectorListener = new LikeFragmentBaseFragment.OnPageSelectorItemClick() {
            @Override
            public void onItemClick(int position) {
                setPage(position);
            }
        };
    }

    public void setPage(int index) {
        if (Ftab1 == null) {
            Ftab1 = new HeatProductsFragment();
        }
        if (Ftab3 == null) {
            Ftab3 = new CompanyNewsFragment();
        }
        String tag;
        LikeFragmentBaseFragment toFragment;
        // Indexes other than 0 and 1 return without any change.
        switch (index) {
            case 0:
                if (Ftab1 == null) {
                    Ftab1 = new HeatProductsFragment();
                }
                tag = FRAGMENT_TAG_TAB1;
                toFragment = Ftab1;
                break;
            case 1:
                if (Ftab3 == null) {
                    Ftab3 = new CompanyNewsFragment();
                }
                tag = FRAGMENT_TAG_TAB3;
                toFragment = Ftab3;
                break;
            default:
                return;
        }

        // Selecting the page already shown does nothing.
        if (mFragment != toFragment) {
            FragmentTransaction fg = mFragmentManager.beginTransaction();
            // A fragment already added is shown again with its state; otherwise it is added into
            // R.id.page under its tag, which is how setFragmentManager finds it after recreation.
            if (toFragment.isAdded()) {
                if (mFragment != null) {
                    fg.hide(mFragment);
                }

                fg.show(toFragment);
            } else {
                if (mFragment != null) {
                    fg.hide(mFragment);
                }

                fg.add(R.id.page, toFragment, tag);
            }
            fg.commit();
            // After recreation mFragment starts null, so the first setPage hides nothing;
            // setFragmentManager has already hidden the recovered children.
            mFragment = toFragment;
        }
    }

    private void setFragmentManager() {
        mFragmentManager = getChildFragmentManager();
        // Children kept by the child manager after recreation are found by tag, so setPage reuses
        // them and does not add duplicates.
        Ftab1 = (LikeFragmentBaseFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_TAB1);
        Ftab3 = (LikeFragmentBaseFragment) mFragmentManager.findFragmentByTag(FRAGMENT_TAG_TAB3);

        FragmentTransaction fg = mFragmentManager.beginTransaction();
        if (Ftab1 != null && Ftab1.isAdded()) {
            fg.hide(Ftab1);
        }
        if (Ftab3 != null && Ftab3.isAdded()) {
            fg.hide(Ftab3);
        }
        fg.commit();
    }

    private void toLogin() {
        sA(new Intent(act, LoginActivity.class));
        act.finish();
    }
}
