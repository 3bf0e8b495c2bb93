/*
 * Binds a list of CompletedModel orders into rows of the item_grab2 layout for an AdapterView, and
 * can turn each row into a selectable item. The caller supplies the list through setList, switches
 * selection mode with setShowCheckBox and registers an onClickItem to receive row actions. getView
 * reads the flag and the row's model on every bind. The check state is kept on each model rather
 * than in the view, so it survives row recycling, and each toggle is reported to the listener
 * through add or jian.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneria.hapshopping.R;
import com.ixneria.hapshopping.model.CompletedModel;

import java.util.List;

public class CompletedAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so clear, removePosition and setMoreList change the caller's
     * list as well.
     */
    private List<CompletedModel> list;
    private List moreList;
    private Context mycontext;
    /**
     * When true, every row shows a check image in place of the pay-method badge and the location
     * link, and the get_type tags are hidden.
     */
    private boolean isShowCheckBox=false;

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    /**
     * Only stores the flag; rows change on the next bind, for example after notifyDataSetChanged.
     */
    public void setShowCheckBox(boolean showCheckBox) {
        isShowCheckBox = showCheckBox;
    }

    public List<CompletedModel> getList() {
        return list;
    }

    public void setList(List<CompletedModel> list) {
        this.list = list;
    }

    public CompletedAdapter(Context mContext) {
        mycontext = mContext;
    }

    /**
     * Appends to the current list in place, so setList must have supplied a list first; no
     * notifyDataSetChanged is made here.
     */
    public void setMoreList(List<CompletedModel> _list) {
        list.addAll(_list);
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
        // With no recycled row, inflate one and cache each child view in a ListViewItem tag so
        // later binds skip findViewById; otherwise reuse the holder from the recycled row.
        if (convertView == null) {
            pView = LayoutInflater.from(this.mycontext).inflate(R.layout.item_grab2, parent, false);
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
            _tag.zhuandan=pView.findViewById(R.id.zhuandan);
            _tag.xitong=pView.findViewById(R.id.xitong);
            _tag.img_check=pView.findViewById(R.id.img_check);
            _tag.li_check=pView.findViewById(R.id.li_check);
            _tag.beizhu=pView.findViewById(R.id.beizhu);
            pView.setTag(_tag);
        } else {
            pView = convertView;
            _tag = (ListViewItem) pView.getTag();
        }
        // Views are recycled, so each field below is set on every bind, including both visibility
        // states, so that no value from the row the view last showed remains.
        final CompletedModel model = list.get(position);
        _tag.address_qu.setText(model.getFrom_site());
        _tag.address_song.setText(model.getAim_site());
        // Pay method 1 gets the first label with the zaixian background and main color; any other
        // value, such as 0 or 2, gets the huodao styling.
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
        _tag.des.setText("配送距离" + model.getDistance() + "公里,配送费" + model.getFreight_charge() + "元");
        // The note row is hidden for a null or empty note and shown with its prefix otherwise.
        if (TextUtils.isEmpty(model.getNote())){
           _tag.beizhu.setVisibility(View.GONE);
        }else{
            _tag.beizhu.setVisibility(View.VISIBLE);
            _tag.beizhu.setText("客户备注:"+model.getNote());
        }
        // get_type 1 shows xitong, 2 shows zhuandan with change_name filled in, and any other
        // value hides both. In selection mode the type is forced to 0, so a row with get_type 2
        // shows neither tag.
        int type=model.getGet_type();
        if (isShowCheckBox){
            type=0;
        }
        switch (type) {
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

        //设置选择框
        final ListViewItem item=_tag;
        // In selection mode, tapping li_check flips the model's check flag, swaps the image and
        // calls jian on uncheck or add on check; the image is then drawn from the model, so a
        // recycled row shows its own state.
        if (isShowCheckBox){
            _tag.te_pay_method.setVisibility(View.GONE);
            _tag.seeLocation.setVisibility(View.GONE);
            _tag.img_check.setVisibility(View.VISIBLE);
            _tag.li_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // model and item are the row and holder captured at this bind, so the click
                    // acts on the row that set the listener.
                    if (model.isCheck()){
                        model.setCheck(false);
                        item.img_check.setImageResource(R.drawable.check_no);
                        if (onclickItem!=null){
                            onclickItem.jian();
                        }
                    }else{
                        model.setCheck(true);
                        item.img_check.setImageResource(R.drawable.checked);
                        if (onclickItem!=null){
                            onclickItem.add();
                        }
                    }
                }
            });
            if (model.isCheck()){
                _tag.img_check.setImageResource(R.drawable.checked);
            }else{
                _tag.img_check.setImageResource(R.drawable.check_no);
            }
        }else{
            // Outside selection mode, each row's check flag is cleared as it is bound, so those
            // rows start unchecked when selection mode is turned on again.
            model.setCheck(false);
            _tag.te_pay_method.setVisibility(View.VISIBLE);
            _tag.seeLocation.setVisibility(View.VISIBLE);
            _tag.img_check.setVisibility(View.GONE);
        }
        // Listeners are set again on each bind so they capture this row's model and position
        // rather than those of the row the view last held.
        _tag.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onclickItem != null) {
                    onclickItem.doCall(model.getPhone());
                }
            }
        });

        _tag.seeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onclickItem!=null){
                    // The receiver gets only the list position, not the model.
                    onclickItem.seeLoaction(position);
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
        public TextView  xitong;
        public TextView  zhuandan;
        public ImageView img_check;
        public LinearLayout li_check;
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
     * Row callbacks: doCall receives the row's phone text, seeLoaction the position, and add and
     * jian fire when a row is checked or unchecked.
     */
    public interface onClickItem {
        void doCall(String phone);

        void grab(String supply_id, int index);

        void seeLoaction(int index);

        void add();

        void jian();
    }

}
