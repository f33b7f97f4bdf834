package tech.belrovik.view;

import android.view.View;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * TagFlowLayout的适配器：每一项数据生成一个标签View
 */
public abstract class TagAdapter<T> {

    private List<T> mTagDatas;
    /** 预选中的位置，按加入的先后顺序 */
    private final Set<Integer> mCheckedPosList = new LinkedHashSet<Integer>();
    private OnDataChangedListener mOnDataChangedListener;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /**
     * Builds the tag view for one item; the returned view becomes a child of the layout.
     */
    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * Rebuilds the tags of the attached layout from the current data.
     */
    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    /**
     * Marks the given positions as selected, in addition to the ones already marked. When the
     * layout's maximum selection count is exceeded, the earliest marked ones are dropped.
     */
    public void setSelectedList(int... poss) {
        for (int pos : poss) {
            mCheckedPosList.remove(pos);
            mCheckedPosList.add(pos);
        }
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onSelected(poss);
        }
    }

    Set<Integer> getPreCheckedList() {
        return mCheckedPosList;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    interface OnDataChangedListener {
        void onChanged();

        void onSelected(int[] poss);
    }
}
