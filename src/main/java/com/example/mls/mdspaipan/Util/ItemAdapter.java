/*
 * Shows the rows of a list it does not copy, through subclass factories for each data row and for
 * the trailing "more" row.
 */
package com.example.mls.mdspaipan.Util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a shared item list; while hasMore is true, a "more" row follows the items.
 */
public abstract class ItemAdapter extends BaseAdapter {
    private boolean hasMore = true;
    private List<Object> list;

    public ItemAdapter(List<Object> list, Context context) {
        // Keeps the caller's list by reference, so rows the owner adds appear after
        // notifyDataSetChanged.
        this.list = list;
    }

    public void setHasMore(boolean more) {
        hasMore = more;
    }

    protected abstract View createMoreView();

    protected abstract View createRowView(Object data, int position);

    @Override
    public int getCount() {
        // With 10 items and hasMore true, the count is 11, and position 10 is the "more" row.
        return hasMore ? list.size() + 1 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // The "more" row has no data, so getItem gives null for it.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < list.size()) {
            return createRowView(list.get(position), position);
        }
        return createMoreView();
    }
}
