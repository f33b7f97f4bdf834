/*
 * Wraps the caller's adapter in HeaderAdapter, which shifts every data position by the header
 * slots and answers header positions itself. The column count that sizes those slots is held in
 * HeaderAdapter and refreshed from setNumColumns and after each measure; each change sends a data
 * change notice so the grid rebuilds its rows. Changes in the wrapped adapter reach the grid
 * through a forwarding observer, and headers added after setAdapter also trigger a refresh.
 */
package tech.belrovik.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带头部的GridView：addHeaderView加入的View占满整行，显示在格子上方，随网格一起滚动。
 * 每个头部占一整行的位置（第一格放头部，其余格子为空），所以数据从第 头部数×列数 个位置开始。
 */
public class HeaderGridView extends GridView {

    /**
     * Header rows in the order added, read only through headers().
     */
    private List<HeaderHolder> mHeaders;
    private HeaderAdapter mHeaderAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private List<HeaderHolder> headers() {
        // created lazily: GridView's constructor calls setNumColumns before fields are set
        if (mHeaders == null) {
            mHeaders = new ArrayList<HeaderHolder>();
        }
        return mHeaders;
    }

    /**
     * Adds a view spanning the full width above the grid's items.
     */
    public void addHeaderView(View view) {
        // A view can have only one parent, so it is detached from any earlier one before going
        // into its full-width container.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        HeaderHolder holder = new HeaderHolder();
        holder.container = new FullWidthLayout(getContext());
        holder.container.addView(view);
        headers().add(holder);
        // Before setAdapter there is no wrapper yet; the header list is read once the wrapper
        // exists.
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper stops observing the previous adapter, so that adapter's changes no
        // longer reach this grid.
        if (mHeaderAdapter != null) {
            mHeaderAdapter.setAdapter(null);
        }
        mHeaderAdapter = new HeaderAdapter();
        mHeaderAdapter.setAdapter(adapter);
        // The count read here may still be unresolved; setNumColumns or onMeasure corrects it
        // later.
        mHeaderAdapter.numColumns = columns();
        super.setAdapter(mHeaderAdapter);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Non-positive values, such as auto_fit, are left to onMeasure, which reads the resolved
        // count.
        if (mHeaderAdapter != null && numColumns > 0 && mHeaderAdapter.numColumns != numColumns) {
            mHeaderAdapter.numColumns = numColumns;
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // with auto_fit the column count is only known after measuring
        int columns = columns();
        if (mHeaderAdapter != null && mHeaderAdapter.numColumns != columns) {
            mHeaderAdapter.numColumns = columns;
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One column is used while the count is unresolved, which keeps the slot count and the
     * division in getView valid.
     */
    private int columns() {
        int columns = getNumColumns();
        return columns > 0 ? columns : 1;
    }

    /**
     * One entry per header; placeholders are created on demand and kept, so the same cell always
     * gets the same view.
     */
    private static class HeaderHolder {
        FrameLayout container;
        /** 同一行其余格子的占位View，按列 */
        final List<View> placeholders = new ArrayList<View>();
    }

    /** Holds a header and measures it at the grid's full inner width. */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid measures cells at column width, so the header is remeasured at the grid's
            // width minus padding; until the grid has a measured width the given spec is used.
            int width = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Fills the other cells of a header's row, as tall as the header. */
    private static class PlaceholderView extends View {

        private final View header;

        PlaceholderView(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width follows the cell, and height copies the header's last measured height so the
            // placeholder matches the header's row.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /** Puts the header rows in front of the wrapped adapter's items. */
    private class HeaderAdapter extends BaseAdapter {

        private ListAdapter adapter;
        int numColumns = 1;

        /**
         * Forwards the wrapped adapter's changes and invalidations as this adapter's own, so the
         * grid refreshes.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        /**
         * Moves the observer from the old adapter to the new one; a null adapter only detaches it.
         */
        void setAdapter(ListAdapter adapter) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(observer);
            }
            this.adapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        /**
         * Example: 2 headers in 3 columns give 6 slots, so data item 0 sits at position 6.
         */
        private int headerSlots() {
            return headers().size() * numColumns;
        }

        @Override
        public int getCount() {
            return headerSlots() + (adapter == null ? 0 : adapter.getCount());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are disabled, so any header makes this false.
            return headers().isEmpty() && (adapter == null || adapter.areAllItemsEnabled());
        }

        @Override
        public boolean isEnabled(int position) {
            int slots = headerSlots();
            // Header cells can't be clicked or selected; data positions are shifted back by the
            // slot count.
            if (position < slots) {
                return false;
            }
            return adapter != null && adapter.isEnabled(position - slots);
        }

        @Override
        public Object getItem(int position) {
            int slots = headerSlots();
            if (position < slots || adapter == null) {
                return null;
            }
            return adapter.getItem(position - slots);
        }

        @Override
        public long getItemId(int position) {
            int slots = headerSlots();
            if (position < slots || adapter == null) {
                // Header cells report -1 as their id.
                return -1;
            }
            return adapter.getItemId(position - slots);
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use a type outside this count, so only the wrapped adapter's types are
            // counted.
            return adapter == null ? 1 : adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int slots = headerSlots();
            if (position < slots) {
                // header cells are never recycled
                return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            return adapter == null ? 0 : adapter.getItemViewType(position - slots);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int slots = headerSlots();
            if (position < slots) {
                // Example with 3 columns: position 4 is header 1, column 1, and gets that header's
                // first placeholder.
                HeaderHolder holder = headers().get(position / numColumns);
                int column = position % numColumns;
                if (column == 0) {
                    return holder.container;
                }
                // Fills in every missing column up to this one, so placeholders stay indexed by
                // column minus one.
                while (holder.placeholders.size() < column) {
                    holder.placeholders.add(new PlaceholderView(getContext(), holder.container));
                }
                return holder.placeholders.get(column - 1);
            }
            return adapter.getView(position - slots, convertView, parent);
        }
    }
}
