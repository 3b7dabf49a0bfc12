/*
 * Adapts a list of role entries for a list view, showing each entry's game role name and server
 * name in one row. getView inflates a row only when no recycled view is given, keeps its views in
 * an Item stored as the view's tag, and refills the two texts on every call. A tap on a row's
 * container calls the OnItemClickListener set through setOnItemClickListener or the public field.
 */
package com.telvora.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvora.R;
import com.telvora.entity.QGUserInfo;

import java.util.List;

public class SwitchAccountRoleAdapter extends BaseAdapter {
     private Context context; //运行上下文
     /**
      * Kept by reference from the constructor, so getCount, getItem and getView read whatever this
      * list holds at call time; a null list makes getCount throw.
      */
     private List<QGUserInfo.roleList> bindUsers; //列表集对像
     private LayoutInflater layoutInflater;
    /**
     * Read when a click happens rather than when a row is built, so a listener set after rows
     * exist still receives clicks; null means clicks do nothing.
     */
    public OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * Carries no position, so the receiver cannot tell from the call which row was tapped.
         */
        void onItemClick();
    }

    public SwitchAccountRoleAdapter(Context _context, List<QGUserInfo.roleList>  _bindusers) {
        this.context = _context;
        this.bindUsers = _bindusers;
        this.layoutInflater = LayoutInflater.from(_context);
    }

    //如果需要所列表件目不可用时，需要要重写isEnabled方法,这样才会去判断当前选项是不是可用，然后决定是否重写布局
    @Override
    public boolean areAllItemsEnabled() {
        // isEnabled is not overridden, so BaseAdapter's default of true still applies to each row.
        return false;
    }

    @Override
    public int getCount() {
        return bindUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return bindUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the entry when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Item item = null;
        if (convertView == null) {
            item = new Item();
            convertView = layoutInflater.inflate(R.layout.qg_switch_account_list_role_item, parent, false);

            item.switch_account_rname = convertView.findViewById(R.id.switch_account_rname);
            item.switch_account_sname = convertView.findViewById(R.id.switch_account_sname);
            item.nut_rl_item = convertView.findViewById(R.id.nut_rl_item);

            // Attached once per inflated row; since the callback takes no position, a recycled row
            // needs no new listener.
            item.nut_rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick();
                    }
                }
            });

            // The tag lets a recycled row skip the findViewById lookups in the branch below.
            convertView.setTag(item);
        } else {
            item = (Item) convertView.getTag();
        }

        // 复用的视图也要按当前位置重新设置文字
        item.switch_account_rname.setText("昵称: " + bindUsers.get(position).getGameRoleName());
        item.switch_account_sname.setText("区服: " + bindUsers.get(position).getServerName());
        return convertView;
    }

    //初始化时得到所有的控件，避免多次外FindViewById
    public static class Item {
        public TextView switch_account_rname;
        public TextView switch_account_sname;
        public LinearLayout nut_rl_item;
    }

    public interface ItemChcekListener {
        public void onResult(int position);
    }

    private ItemChcekListener mListener = null;

    public void setOnCheckedListener(ItemChcekListener l) {
        this.mListener = l;
    }

}
