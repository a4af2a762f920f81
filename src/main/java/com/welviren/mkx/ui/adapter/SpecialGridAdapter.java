/*
 * Abstract base that lays out a flat list as a grid inside a list view, packing columnCount items
 * into each row. getCount turns the item count into a row count. getView builds or reuses one
 * TableLayout row of equal-width cells and calls getGridView once per cell. Subclasses supply
 * createItemView for a blank cell and getGridView to fill it: the base owns rows and recycling,
 * and the subclass owns cell content.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

public abstract class SpecialGridAdapter<T> extends BaseAdapter {
    private List<T> list = new ArrayList<T>();
    private int columnCount = 1;
    protected Context mContext;

    public SpecialGridAdapter(Context context) {
        mContext = context;
    }

    public SpecialGridAdapter(Context context, List<T> objList) {
        mContext = context;
        list = objList;
    }

    public SpecialGridAdapter(Context context, List<T> objList, int column) {
        mContext = context;
        list = objList;
        columnCount = column;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int column) {
        columnCount = column;
    }

    /**
     * Rounds up: 7 items in 3 columns give 7/3 = 2 full rows plus 1 row for the leftover item, so
     * 3 rows. An empty list gives 0.
     */
    @Override
    public int getCount() {
        int size = list.size();
        int haslast = 0;
        if ((size % columnCount) != 0) {
            haslast++;
        }
        return (size / columnCount) + haslast;
    }

    public int getNormalListSize() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A reused row is rebuilt when its cell count differs from the current columnCount, so a
        // column change takes effect on the next bind.
        if (convertView == null
                || ((Holder) convertView.getTag()).itemLayouts.length != columnCount) {
            holder = new Holder();
            TableLayout mTableLayout = new TableLayout(mContext);
            AbsListView.LayoutParams mParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mTableLayout.setLayoutParams(mParams);
            // 各列均分宽度
            mTableLayout.setStretchAllColumns(true);

            TableRow tlr = new TableRow(mContext);

            for (int i = 0; i < columnCount; i++) {
                // Each cell gets zero width and weight 1, so the cells share the row width
                // equally.
                holder.itemLayouts[i] = createItemView();
                TableRow.LayoutParams mTableRowParams = new TableRow.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                tlr.addView(holder.itemLayouts[i], mTableRowParams);
            }
            mTableLayout.addView(tlr);
            convertView = mTableLayout;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Cells whose flat index falls past the end of the list are made INVISIBLE, not GONE, so
        // the last row keeps its column widths. For row 2 of 7 items in 3 columns, indices 6, 7
        // and 8 give one visible cell. getGridView is still called for hidden cells, so subclasses
        // must check the index themselves.
        int firstpost = position * columnCount;
        int len = getNormalListSize();
        for (int i = 0; i < columnCount; i++) {
            if ((firstpost + i) < len) {
                holder.itemLayouts[i].setVisibility(View.VISIBLE);
            } else {
                holder.itemLayouts[i].setVisibility(View.INVISIBLE);
            }
            getGridView(position, i, holder.itemLayouts[i],
                    (ViewGroup) convertView);

        }
        return convertView;
    }
    /**
     * Returns the current columnCount cells of a row built by getView. For a null view, or one
     * without a tag, every slot stays null.
     */
    public View[] getViewsByConvertView(View convertView){
        View[] ret = new View[columnCount];
        if (null != convertView) {
            if (convertView.getTag() != null) {
                Holder holder = (Holder) convertView.getTag();
                for (int i = 0; i < columnCount; i++) {
                    ret[i] = holder.itemLayouts[i];
                }
            }
        }
        return ret;
    }

    /**
     * The array is sized from columnCount when the holder is created, which is why getView
     * compares its length on reuse.
     */
    class Holder {
        View[] itemLayouts = new View[columnCount];
    }

    public abstract void getGridView(int position, int column,
                                     View itemLayout, ViewGroup viewGroup);

    public abstract View createItemView();

    public List<T> getArrayList() {
        return list;
    }

    /**
     * Swaps the reference only; no redraw is requested here.
     */
    public void setArrayList(List<T> objList) {
        list = objList;
    }
}
