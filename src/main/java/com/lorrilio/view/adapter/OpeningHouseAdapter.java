/*
 * Renders open-house records as list rows, each with a customer name, three step cells and a phone
 * button. Rows are reused through a ViewHolder stored in the view tag. Each step cell, taken from
 * the qd, xf and rg fields, is styled by setBackground according to its state. The phone button
 * passes the record's number to the CallPhoneBack given at construction. setList replaces the
 * backing list, and addList appends to it, creating it when unset.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.bean.OpenHouseResult;
import com.lorrilio.imp.CallPhoneBack;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;

import java.util.ArrayList;

public class OpeningHouseAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * May be null; the click handler checks it before use.
     */
    private CallPhoneBack callPhoneBack;

    private ArrayList<OpenHouseResult.OpenHouse> houses;


    public OpeningHouseAdapter(Context context, CallPhoneBack callPhoneBack) {
        mContext = context;
        this.callPhoneBack = callPhoneBack;
    }

    public void setList(ArrayList<OpenHouseResult.OpenHouse> houses) {
        this.houses = houses;
    }

    /**
     * Creates an empty list on first use so appending works without setList; after setList this
     * adds into the caller's own list.
     */
    public void addList(ArrayList<OpenHouseResult.OpenHouse> temp) {
        if (houses == null) {
            houses = new ArrayList<OpenHouseResult.OpenHouse>();
        }
        houses.addAll(temp);
    }

    @Override
    public int getCount() {
        return OtherUtils.listSize(houses);
    }

    @Override
    public OpenHouseResult.OpenHouse getItem(int position) {
        return houses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows are inflated and their child views cached in a ViewHolder; recycled rows reuse
        // it, so each field below is rewritten on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_open_house, null);
            holder.customer_tv = (TextView) convertView.findViewById(R.id.customer_tv);
            holder.sign_tv = (TextView) convertView.findViewById(R.id.sign_tv);
            holder.select_house_tv = (TextView) convertView.findViewById(R.id.select_house_tv);
            holder.ren_gou_tv = (TextView) convertView.findViewById(R.id.ren_gou_tv);
            holder.phone_iv = (ImageView) convertView.findViewById(R.id.phone_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OpenHouseResult.OpenHouse house = getItem(position);
        if (house != null) {
            holder.customer_tv.setText(house.name);
            // Each of qd, xf and rg must be non-null, because setBackground reads its state.
            setBackground(house.qd, holder.sign_tv);
            setBackground(house.xf, holder.select_house_tv);
            setBackground(house.rg, holder.ren_gou_tv);

            if (TextUtils.isEmpty(house.phone)) {
                // INVISIBLE keeps the icon's space in the layout, and removing the listener stops
                // a recycled row from passing on the previous record's number.
                holder.phone_iv.setVisibility(View.INVISIBLE);
                holder.phone_iv.setOnClickListener(null);
            } else {
                // The number travels in the tag and is read back and checked again at click time
                // before callPhone receives it.
                holder.phone_iv.setTag(house.phone);
                holder.phone_iv.setVisibility(View.VISIBLE);
                holder.phone_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = (String) v.getTag();
                        if (!TextUtils.isEmpty(phone)) {
                            if (callPhoneBack != null) {
                                callPhoneBack.callPhone(phone);
                            }
                        }
                    }
                });
            }
        }
        return convertView;
    }


    /**
     * State "0" shows the step name on grey. Any other state shows its time, given in seconds, as
     * HH:mm on red. step and step.state must not be null, since equals is called on state.
     */
    private void setBackground(OpenHouseResult.HouseOpearte step, TextView tv) {
        if (step.state.equals("0")) {
            tv.setText(step.name);
            tv.setTextColor(mContext.getResources().getColor(R.color.color_7d7d7d));
            tv.setBackgroundResource(R.drawable.bg_open_house_e8e8e8);
        } else {
            // The seconds value is multiplied in long arithmetic, e.g. 3600 becomes 3600000
            // milliseconds before formatting.
            tv.setText(TimeUtil.getTimesIntToStr(step.time * 1000L, "HH:mm"));
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.bg_open_house_dd5555);
        }
    }

    class ViewHolder {
        TextView customer_tv;
        TextView sign_tv;
        TextView select_house_tv;
        TextView ren_gou_tv;
        ImageView phone_iv;
    }


}
