/*
 * Shows the work screens as a three-column grid and opens the screen for a tapped cell. The view
 * is inflated once and kept in mainView, so later onCreateView calls return that same view.
 * lazyLoad builds the grid only while gridView is still null.
 */
package tech.belrovik.shuangkuai.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.ChatFragmentGridViewAdapter;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseFragment;
import tech.belrovik.tools.WindowSizeUtil;

/**
 * 沟通: the work screens as a three-column grid. A tap opens the class named at the same position
 * of R.array.chat_fragment_item_class_list, with the signed-in user's id as "id".
 */
public class CommunicateFragment extends BaseFragment {
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only when mainView is null keeps one view across calls, so the grid and its
        // listener are not built twice.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_communicate, container, false);
            act = (BaseActivity) getActivity();
            scale = WindowSizeUtil.getWindowScale(act, 640);
            isPrepared = true;
            lazyLoad();
        }
        return mainView;
    }

    @Override
    protected void lazyLoad() {
        // The null check makes repeated lazyLoad calls harmless: a second call leaves the adapter
        // and the click listener as they are.
        if (gridView == null) {
            gridView = (GridView) mainView.findViewById(R.id.gridView);
            gridView.setNumColumns(3);
            gridView.setAdapter(new ChatFragmentGridViewAdapter(act));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The class name is read at tap time by the cell's position. For example,
                        // the third cell (position 2) opens the third class named in the array.
                        Intent intent = new Intent(act, Class.forName(getResources().getStringArray(R.array.chat_fragment_item_class_list)[position]));
                        intent.putExtra("id", BelrovikSKApplication.user.getUserid());
                        sA(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }
}
