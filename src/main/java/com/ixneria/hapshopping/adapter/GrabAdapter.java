/*
 * Binds GrabModel orders into item_grab rows, each with an action button whose click passes the
 * order's supply id and position to the listener. Two adapter-wide settings shape every row:
 * isShowOtherTwo chooses between the get_type tags and a store-distance line, and a non-empty
 * btnString replaces the button text. The caller sets the list, both settings and an onClickItem,
 * and getView reads them on each bind.
 */
package com.ixneria.hapshopping.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.model.GrabModel;

import java.util.List;

public class GrabAdapter extends BaseAdapter {

    /**
     * Held by reference, so clear and removePosition change the caller's list as well.
     */
    private List<GrabModel> list;
    private List moreList;
    private Context mycontext;

    /**
     * When true, rows show the xitong or zhuandan tag by get_type; when false, the distance line
     * shows store_distance and the tags' visibility is not touched.
     */
    private boolean isShowOtherTwo=false;
    /**
     * Applied to every row's button, but only when non-empty.
     */
    private String btnString;

    public String getBtnString() {
        return btnString;
    }

    public void setBtnString(String btnString) {
        this.btnString = btnString;
    }

    public boolean isShowOtherTwo() {
        return isShowOtherTwo;
    }

    /**
     * Only stores the flag; rows change on their next bind.
     */
    public void setShowOtherTwo(boolean showOtherTwo) {
        isShowOtherTwo = showOtherTwo;
    }

    public List<GrabModel> getList() {
        return list;
    }

    public void setList(List<GrabModel> list) {
        this.list = list;
    }

    public GrabAdapter(Context mContext) {
        mycontext = mContext;
    }


    /**
     * Nothing happens for a null or empty list; otherwise the list is emptied and the view is
     * refreshed.
     */
    public void clear(){
        if (list == null || list.size() == 0) {
        } else {
            list.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * postion must be a valid index; the guard only skips a null or empty list, and the shorter
     * list is redrawn after removal.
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
        // A null list counts as zero rows, so the adapter can be attached before setList is
        // called.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View pView;
        ListViewItem _tag;
        // With no recycled row, inflate one and cache its child views in a ListViewItem tag;
        // otherwise reuse the holder from the recycled row.
        if (convertView == null) {
            pView = LayoutInflater.from(this.mycontext).inflate(R.layout.item_grab, parent, false);
            _tag = new ListViewItem();
            _tag.address_qu = (TextView) pView.findViewById(R.id.address_qu);
            _tag.address_song = (TextView) pView.findViewById(R.id.address_song);
            _tag.te_pay_method = (TextView) pView.findViewById(R.id.te_pay_method);
            _tag.te_code = (TextView) pView.findViewById(R.id.te_code);
            _tag.store_name = (TextView) pView.findViewById(R.id.store_name);
            _tag.te_create_time = (TextView) pView.findViewById(R.id.te_create_time);
            _tag.distance = (TextView) pView.findViewById(R.id.distance);
            _tag.people_name = (TextView) pView.findViewById(R.id.people_name);
            _tag.phone = (TextView) pView.findViewById(R.id.phone);
            _tag.qiwangtime = (TextView) pView.findViewById(R.id.qiwangtime);
            _tag.yingshou = (TextView) pView.findViewById(R.id.yingshou);
            _tag.des = (TextView) pView.findViewById(R.id.des);
            _tag.seeLocation = (TextView) pView.findViewById(R.id.seeLocation);
            _tag.btn_sure = (TextView) pView.findViewById(R.id.btn_sure);
            _tag.zhuandan=pView.findViewById(R.id.zhuandan);
            _tag.xitong=pView.findViewById(R.id.xitong);
            _tag.beizhu=pView.findViewById(R.id.beizhu);
            pView.setTag(_tag);
        } else {
            pView = convertView;
            _tag = (ListViewItem) pView.getTag();
        }
        final GrabModel model = list.get(position);
        _tag.address_qu.setText(model.getFrom_site());
        _tag.address_song.setText(model.getAim_site());
        // Pay method 1 gets the first label with the zaixian background and main color; any other
        // value gets the huodao styling.
        if (model.getPay_method()==1){
            _tag.te_pay_method.setText("在线支付");
            _tag.te_pay_method.setBackground(mycontext.getResources().getDrawable(R.drawable.textview_bg_zaixian));
            _tag.te_pay_method.setTextColor(mycontext.getResources().getColor(R.color.colorMain));
        }else {
            _tag.te_pay_method.setText("货到付款");
            _tag.te_pay_method.setTextColor(mycontext.getResources().getColor(R.color.huodaocolor));
            _tag.te_pay_method.setBackground(mycontext.getResources().getDrawable(R.drawable.textview_bg_huodao));
        }
        _tag.te_code.setText("订单编号:"+model.getReal_orderid());
        _tag.store_name.setText(model.getStore_name());
        _tag.te_create_time.setText("下单时间:"+model.getOrder_time());
        _tag.people_name.setText(model.getName());
        _tag.phone.setText(model.getPhone());
        _tag.qiwangtime.setText("期望送达:"+model.getAppoint_time());
        _tag.yingshou.setText("应收金额:"+model.getDeliver_cash());
        // The note row is hidden for a null or empty note and shown with its prefix otherwise;
        // both states are set because the view may be recycled.
        if (TextUtils.isEmpty(model.getNote())){
            _tag.beizhu.setVisibility(View.GONE);
        }else{
            _tag.beizhu.setVisibility(View.VISIBLE);
            _tag.beizhu.setText("客户备注:"+model.getNote());
        }
        _tag.des.setText("配送距离" + model.getDistance() + "公里,配送费" + model.getFreight_charge() + "元");
        // get_type 1 shows xitong, 2 shows zhuandan with change_name filled in, and any other
        // value, such as 0 or 3, hides both. With the flag off, neither tag is changed here, so
        // each keeps the state from the layout or from the row the view last showed.
        if (isShowOtherTwo){
            switch (model.getGet_type()) {
                case 1:
                    if (_tag.xitong.getVisibility() != View.VISIBLE)
                        _tag.xitong.setVisibility(View.VISIBLE);
                    if (_tag.zhuandan.getVisibility() != View.GONE)
                        _tag.zhuandan.setVisibility(View.GONE);
                    break;
                case 2:
                    if (_tag.zhuandan.getVisibility() != View.VISIBLE)
                        _tag.zhuandan.setVisibility(View.VISIBLE);
                    if (_tag.xitong.getVisibility() != View.GONE)
                        _tag.xitong.setVisibility(View.GONE);
                    _tag.zhuandan.setText("订单来源于" + model.getChange_name() + "配送员");
                    break;
                default:
                    if (_tag.zhuandan.getVisibility() != View.GONE)
                        _tag.zhuandan.setVisibility(View.GONE);
                    if (_tag.xitong.getVisibility() != View.GONE)
                        _tag.xitong.setVisibility(View.GONE);
                    break;
            }
        }else{
            // store_distance is appended as the model returns it, with no unit added.
            _tag.distance.setText("距离我"+model.getStore_distance());
        }
        // For a null or empty btnString the button keeps whatever text it already has.
        if (!TextUtils.isEmpty(btnString)){
            _tag.btn_sure.setText(btnString);
        }
//        添加监听事件
        _tag.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onclickItem != null) {
                    onclickItem.doCall(model.getPhone());
                }
            }
        });

        // Listeners are set again on each bind so they capture this row's model and position
        // rather than those of the row the view last held.
        _tag.seeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onclickItem!=null){
                    onclickItem.seeLoaction(position);
                }
            }
        });

        // position is the index in the current list, the same kind of index removePosition takes.
        _tag.btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclickItem != null) {
                    onclickItem.grab(model.getSupply_id(), position);
                }
            }
        });

        return pView;
    }

    /**
     * View holder stored as the row's tag; its fields are filled once, when the row is inflated.
     */
    class ListViewItem {
        public TextView te_pay_method;
        public TextView te_code;
        public TextView store_name;
        public TextView te_create_time;
        public TextView address_qu;
        public TextView address_song;
        public TextView distance;
        public TextView people_name;
        public TextView phone;
        public TextView qiwangtime;
        public TextView yingshou;
        public TextView des;
        public TextView seeLocation;
        public TextView btn_sure;
        public TextView  xitong;
        public TextView  zhuandan;
        public TextView beizhu;
    }
    /**
     * Optional; each click handler checks it for null, so rows still work with no listener set.
     */
    onClickItem onclickItem;

    public onClickItem getOnclickItem() {
        return onclickItem;
    }

    public void setOnclickItem(onClickItem onclickItem) {
        this.onclickItem = onclickItem;
    }

    /**
     * Row callbacks: doCall receives the row's phone text, grab the supply id and position, and
     * seeLoaction only the position.
     */
    public interface onClickItem {
        void doCall(String phone);

        void grab(String supply_id, int index);

        void seeLoaction(int index);
    }

}
