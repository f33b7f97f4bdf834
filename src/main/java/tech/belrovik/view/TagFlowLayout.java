/*
 * Builds one child view per adapter item and keeps the selected positions in an insertion-ordered
 * set, which refreshSelected copies onto the children with setSelected. The set changes on a tag
 * click, on the adapter's setSelectedList, on setMaxSelectCount and on a full rebuild. Each of
 * these trims the set to the maximum by dropping the oldest entries, then refreshes the children.
 * A rebuild discards click selections and seeds the set again from the adapter's preselected
 * positions.
 */
package tech.belrovik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 标签流式布局：由TagAdapter为每项数据生成一个标签，点击标签会选中它（选中的标签setSelected(true)）
 * 并回调OnTagClickListener。默认最多选中一个，setMaxSelectCount可修改，负数表示不限。
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter<?> mTagAdapter;
    /**
     * 1 is single choice, 0 lets no click select anything, and a negative value means no limit.
     */
    private int mSelectedMax = 1;
    /** 选中的位置，按选中的先后顺序 */
    private final Set<Integer> mSelectedView = new LinkedHashSet<Integer>();
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        mTagAdapter = adapter;
        // Registering here lets notifyDataChanged rebuild the tags and setSelectedList reach
        // onSelected.
        mTagAdapter.setOnDataChangedListener(this);
        changeAdapter();
    }

    public void setMaxSelectCount(int count) {
        mSelectedMax = count;
        // Lowering the limit keeps the newest selections; with {1,4,2} and a new maximum of 1,
        // only 2 stays.
        trimSelected();
        refreshSelected();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    private void changeAdapter() {
        removeAllViews();
        // The old positions belonged to the removed children, so they are dropped.
        mSelectedView.clear();
        int count = mTagAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View tagView = buildTag(mTagAdapter, i);
            // the view may come from a layout it was looked up in
            if (tagView.getParent() instanceof ViewGroup) {
                ((ViewGroup) tagView.getParent()).removeView(tagView);
            }
            ViewGroup.LayoutParams lp = tagView.getLayoutParams();
            if (lp == null) {
                // A tag without LayoutParams gets a 5 dp margin on each side, rounded; at density
                // 3 that is 15 px.
                int margin = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                MarginLayoutParams mlp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mlp.setMargins(margin, margin, margin, margin);
                addView(tagView, mlp);
            } else {
                addView(tagView);
            }
            final int position = i;
            // This replaces any click listener the adapter put on the view.
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSelect(position);
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
        }
        // Preselected positions are applied in the adapter's order, skipping any beyond the new
        // count, so the trim below keeps the latest ones.
        for (Integer pos : mTagAdapter.getPreCheckedList()) {
            if (pos >= 0 && pos < count) {
                mSelectedView.add(pos);
            }
        }
        trimSelected();
        refreshSelected();
    }

    /**
     * Binds the wildcard to T, so getItem's result fits getView's parameter.
     */
    private <T> View buildTag(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void doSelect(int position) {
        // With maximum 2 and {1,3}, a tap on 5 gives {1,3,5}, and the trim reduces it to {3,5}.
        if (mSelectedView.contains(position)) {
            // with a single choice the selected tag stays selected
            if (mSelectedMax != 1) {
                mSelectedView.remove(position);
            }
        } else if (mSelectedMax != 0) {
            mSelectedView.add(position);
            trimSelected();
        }
        refreshSelected();
    }

    /** Drops the earliest selections beyond the maximum. */
    private void trimSelected() {
        if (mSelectedMax < 0) {
            return;
        }
        Iterator<Integer> it = mSelectedView.iterator();
        // The set iterates in insertion order, so the earliest selections go first.
        while (mSelectedView.size() > mSelectedMax && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    private void refreshSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            // Child index equals adapter position, because children are added in position order
            // after all old ones are removed.
            getChildAt(i).setSelected(mSelectedView.contains(i));
        }
    }

    @Override
    public void onChanged() {
        // Only selections the adapter also holds, from setSelectedList, survive this rebuild.
        changeAdapter();
    }

    @Override
    public void onSelected(int[] poss) {
        for (int pos : poss) {
            if (pos >= 0 && pos < getChildCount()) {
                // Removing and re-adding moves a position to the end, so it counts as newest when
                // trimming.
                mSelectedView.remove(pos);
                mSelectedView.add(pos);
            }
        }
        trimSelected();
        refreshSelected();
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
