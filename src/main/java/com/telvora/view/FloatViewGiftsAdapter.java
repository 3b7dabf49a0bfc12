/*
 * Binds a list of Gift entries to ListView rows, each showing the name and code, a check mark when
 * the gift is marked, and buttons to copy the code or toggle the mark. Rows are inflated from the
 * plugin's resources, and their subviews are cached in an Item holder stored as the view tag, so
 * recycled rows skip the lookups. Toggling does not change the Gift here: the position and the
 * requested state go to the listener set through setOnSelectItemListener, which must be set before
 * any row is tapped. The check mark's color follows the theme string in the given InitData.
 */
package com.telvora.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvora.R;
import com.telvora.entity.Gift;
import com.telvora.entity.InitData;
import com.telvora.toast.Toaster;
import com.qihoo360.replugin.RePlugin;

import java.util.List;

public class FloatViewGiftsAdapter extends BaseAdapter {

    private final Context context;

    private final List<Gift> gifts;

    private final InitData initData;
    private final LayoutInflater layoutInflater;

    public FloatViewGiftsAdapter(Context context, List<Gift> gifts, InitData initData) {
        this.context = context;
        this.gifts = gifts;
        this.initData = initData;
        // The inflater comes from RePlugin's plugin context, not the given context, so the row
        // layout and ids resolve against the plugin's resources.
        layoutInflater = LayoutInflater.from(RePlugin.getPluginContext());
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay meaningful only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item;
        // Only a fresh row is tinted by setBackground; a recycled row keeps the background it got
        // when it was first inflated.
        if (convertView == null) {
            item = new Item();
            convertView = layoutInflater.inflate(R.layout.nut_voucher_float_view_list_item,parent,false);
            item.nut_tv_voucher_name = convertView.findViewById(R.id.nut_tv_voucher_name);
            item.nut_tv_voucher_code = convertView.findViewById(R.id.nut_tv_voucher_code);
            item.rl_check = convertView.findViewById(R.id.rl_check);
            item.rl_copy_code = convertView.findViewById(R.id.rl_copy_code);
            item.view_check = convertView.findViewById(R.id.view_check);

            setBackground(item.view_check);

            convertView.setTag(item);
        } else {
            item = (Item) convertView.getTag();
        }
        //如果当前礼包为选中状态则显示check图标，否则隐藏check图标
        if (gifts.get(position).isChecked()) {
            item.view_check.setVisibility(View.VISIBLE);
        } else {
            item.view_check.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind, so a recycled row acts on the position it now
        // shows rather than the one it was created for.
        item.rl_copy_code.setOnClickListener(v ->
                copyTextToClipboard(context, gifts.get(position).getCode()));
        item.rl_check.setOnClickListener(v -> {
            // Requests the opposite of the current state, e.g. tapping an unchecked gift at
            // position 3 calls onClick(3, true); the redraw that follows still shows the old state
            // until the listener updates the Gift.
            mOnSelectItemListener.onClick(position, !gifts.get(position).isChecked());
            notifyDataSetChanged();
        });
        item.nut_tv_voucher_name.setText(gifts.get(position).getName());
        // Selecting the text view is what lets marquee scrolling run for long names and codes, if
        // the layout enables it.
        item.nut_tv_voucher_name.setSelected(true);
        item.nut_tv_voucher_code.setText(gifts.get(position).getCode());
        item.nut_tv_voucher_code.setSelected(true);
        return convertView;
    }

    /**
     * Matches the first three characters of the theme string, e.g. a theme starting "07C" gives
     * the green button; a theme matching none of the prefixes leaves the layout's own background.
     */
    private void setBackground(View view) {
        if (initData.getAppAuthInfo().getTheme().startsWith("1CC")) {
            view.setBackgroundResource(R.drawable.nut_round_button_blue);
        } else if (initData.getAppAuthInfo().getTheme().startsWith("07C")) {
            view.setBackgroundResource(R.drawable.nut_round_button_green);
        } else if (initData.getAppAuthInfo().getTheme().startsWith("404")) {
            view.setBackgroundResource(R.drawable.nut_round_button_black);
        } else if (initData.getAppAuthInfo().getTheme().startsWith("663")) {
            view.setBackgroundResource(R.drawable.nut_round_button_purple);
        } else if (initData.getAppAuthInfo().getTheme().startsWith("FC4")) {
            view.setBackgroundResource(R.drawable.nut_round_button_red);
        } else if (initData.getAppAuthInfo().getTheme().startsWith("FF7")) {
            view.setBackgroundResource(R.drawable.nut_round_button_orange);
        }
    }

    /**
     * View holder kept in the row's tag so that getView looks up the subviews only once per
     * inflated row.
     */
    public static class Item {
        public TextView nut_tv_voucher_name;
        public TextView nut_tv_voucher_code;
        public View view_check;
        public RelativeLayout rl_check;
        public RelativeLayout rl_copy_code;
    }

    public void setOnSelectItemListener(onSelectItemListener onSelectItemListener) {
        mOnSelectItemListener = onSelectItemListener;
    }

    private FloatViewGiftsAdapter.onSelectItemListener mOnSelectItemListener;

    public interface onSelectItemListener {
        void onClick(int position, boolean isChecked);
    }

    /**
     * Copies the text as a plain-text clip and shows a centered toast; if the clipboard service is
     * unavailable, nothing is copied and no toast appears.
     */
    public static void copyTextToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);
            Toaster.setGravity(Gravity.CENTER);
            Toaster.showShort("礼包码已复制到剪切板");
        }
    }

}
