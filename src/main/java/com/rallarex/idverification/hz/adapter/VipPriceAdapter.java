/*
 * Builds one list row per entry in a JsonVIPPriceList. Each row shows the entry's description and
 * price, plus a check box whose state comes from a parallel int array.
 */
package com.rallarex.idverification.hz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallarex.idverification.hz.model.JsonVIPPriceList;
import com.rallarex.idverification.hz.utils.ResourceHelper;

public class VipPriceAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    /**
     * These two fields always refer to the row that getView built most recently.
     */
    private TextView titleView;
    private CheckBox checkBox;
    /**
     * Parallel to the price entries and at least as long. A 1 means checked and a 0 unchecked; any
     * other value leaves the box as it was inflated.
     */
    private int[] selectedFlags;
    private JsonVIPPriceList priceList;
    private Context context;

    public VipPriceAdapter(Context context, JsonVIPPriceList priceList, int[] selectedFlags) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.priceList = priceList;
        this.selectedFlags = selectedFlags;
    }

    public int getCount() {
        return priceList.getData().length;
    }

    public Object getItem(int position) {
        return priceList.getData()[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, with no parent passed.
        View itemView = inflater.inflate(
                context.getResources().getIdentifier("item_vip_price_list", "layout", context.getPackageName()),
                null);
        titleView = ((TextView) itemView.findViewById(ResourceHelper.getInstance(context).getIdResId("tv_item_vip_price")));
        checkBox = ((CheckBox) itemView.findViewById(ResourceHelper.getInstance(context).getIdResId("cb_item_vip_price")));
        // The description and price are joined directly and followed by a closing parenthesis.
        titleView.setText(priceList.getData()[position].getDescription()+ ""+priceList.getData()[position].getPrice()+")");
        if (selectedFlags[position] == 1) {
            checkBox.setChecked(true);
        }else if (selectedFlags[position] == 0){
            checkBox.setChecked(false);
        }
        return itemView;
    }
}
