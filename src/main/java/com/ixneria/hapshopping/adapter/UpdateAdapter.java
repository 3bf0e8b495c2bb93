/*
 * Shows a String array as rows of the text layout, one element per row. setList replaces the
 * array, and getView writes the element at each position into the single TextView, reusing
 * recycled rows through a holder.
 */
package com.ixneria.hapshopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixneria.hapshopping.R;

public class UpdateAdapter extends BaseAdapter {

    private String[] list;

    public String[] getList() {
        return list;
    }

    public void setList(String[] list) {
        this.list = list;
    }

    public UpdateAdapter(Context mContext) {
        mycontext = mContext;
    }

    Context mycontext;


    @Override
    public int getCount() {
        // A null array counts as zero rows.
        return list == null ? 0 : list.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the element itself; the array is held by reference, not copied.
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View pView;
        ListViewItem _tag;
        // With no recycled row, inflate one and cache its TextView in the tag; otherwise reuse the
        // cached holder.
        if (convertView == null) {
            pView = LayoutInflater.from(this.mycontext).inflate(R.layout.text, parent, false);
            _tag = new ListViewItem();
            _tag.name = (TextView) pView.findViewById(R.id.text);
            pView.setTag(_tag);
        } else {
            pView = convertView;
            _tag = (ListViewItem) pView.getTag();
        }
        _tag.name.setText(list[position]);
        return pView;
    }

    class ListViewItem {
        public TextView name;
    }

}
