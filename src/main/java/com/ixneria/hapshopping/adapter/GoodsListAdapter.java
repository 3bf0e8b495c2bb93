/*
 * Shows a list of GoodsModel entries as item_good rows with name, quantity and price. The caller
 * sets the list with setList; getView reuses recycled rows through a holder and fills the three
 * text views from the row's model on each bind.
 */
package com.ixneria.hapshopping.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.model.GoodsModel;

import java.util.List;

public class GoodsListAdapter extends BaseAdapter {

    /**
     * Held by reference, so clear and removePosition change the caller's list as well.
     */
    private List<GoodsModel> list;
    private List moreList;
    private Context mycontext;

    public List<GoodsModel> getList() {
        return list;
    }

    public void setList(List<GoodsModel> list) {
        this.list = list;
    }

    public GoodsListAdapter(Context mContext) {
        mycontext = mContext;
    }

    /**
     * Skips a null or empty list; otherwise empties it and refreshes the view.
     */
    public void clear(){
        if (list == null || list.size() == 0) {
        } else {
            list.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * postion must be a valid index; the guard only skips a null or empty list.
     */
    public void removePosition(int postion){
        if (list == null || list.size() == 0) {
        } else {
            list.remove(postion);
            notifyDataSetChanged();
        }
    }
    ;

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View pView;
        ListViewItem _tag;
        // With no recycled row, inflate one and cache its three text views in the tag; otherwise
        // reuse the cached holder.
        if (convertView == null) {
            pView = LayoutInflater.from(this.mycontext).inflate(R.layout.item_good, parent, false);
            _tag = new ListViewItem();
            _tag.name = (TextView) pView.findViewById(R.id.name);
            _tag.count = (TextView) pView.findViewById(R.id.count);
            _tag.money = (TextView) pView.findViewById(R.id.money);
            pView.setTag(_tag);
        } else {
            pView = convertView;
            _tag = (ListViewItem) pView.getTag();
        }
        final GoodsModel model = list.get(position);
        _tag.name.setText(model.getName());
        // Example: num 3 and price 12.5 show as x3 and ¥12.5, with the values printed as the model
        // returns them.
        _tag.count.setText("x"+model.getNum());
        _tag.money.setText("¥"+model.getPrice());
        return pView;
    }

    class ListViewItem {
        public TextView name;
        public TextView count;
        public TextView money;
    }


}
