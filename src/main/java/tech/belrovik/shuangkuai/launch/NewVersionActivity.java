/*
 * Shows the welcome pages after a new install or a version change. init lists the asset folder
 * named by a string resource and builds one NewVersionFragment per file, paging them in a
 * ScrollableViewPager tied to a CircleIndicator. When there are no pages, when the folder can't be
 * read, or when the start button is tapped, toLogin records the first-run flag and the current
 * version so LaunchActivity skips these pages next time, then opens LoginActivity.
 */
package tech.belrovik.shuangkuai.launch;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Bind;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.login.LoginActivity;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.ScrollableViewPager;
import tech.belrovik.view.widget.CircleIndicator;

public class NewVersionActivity extends BaseActivity {
    @Bind(R.id.viewPager)
    ScrollableViewPager viewPager;
    @Bind(R.id.to_use)
    Button to_use;
    @Bind(R.id.indicator)
    CircleIndicator indicator;
    private List<Fragment> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);
        System.out.print("是否有虚拟按键" + FunctionUtil.hasNavBar(this));
        init();
    }

    private void init() {
        try {
            // Empties the list first so a repeated init does not duplicate pages.
            list.removeAll(list);

            String assets = getResources().getString(R.string.new_version_page);
            String files[] = getAssets().list(assets);
            // Each page gets the folder name, a "/" and the file name as its asset path.
            for (String s : files)
                list.add(NewVersionFragment.getInstance(assets + "/" + s));
            if (list.size() < 1) {
                toLogin();
                return;
            }
            // The adapter reads the shared list, so its pages and count follow what init put
            // there.
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return list.get(position);
                }

                @Override
                public int getCount() {
                    return list.size();
                }
            });
            indicator.setViewPager(viewPager);
        } catch (IOException e) {
            e.printStackTrace();
            toLogin();
        }
        // Padding follows scale and the bottom margin is twice the padding, e.g. 30 and 60 at a
        // scale of 1.5; an IOException still reaches this styling, since only the empty case
        // returns early.
        int padding = (int) (scale * 20);
        to_use.setPadding(padding, padding, padding, padding);
        TextUtil.setTextSize(to_use, scale * 30);
        rlp = (RelativeLayout.LayoutParams) to_use.getLayoutParams();
        rlp.bottomMargin = padding * 2;
        to_use.setLayoutParams(rlp);
        to_use.setOnClickListener(this);
    }

    private void toLogin() {
        // If the version lookup fails, only the flag is saved.
        FunctionUtil.edit(this, "IsFirst", true);
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            FunctionUtil.edit(this, "Launch_Version", version);
            System.out.println(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sA(new Intent(this, LoginActivity.class));
        exit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_use:
                toLogin();
                break;
        }
    }
}
