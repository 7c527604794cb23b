/*
 * Lists ConditionsResult choices for a popup, showing each value and marking the one whose key
 * equals the selected key with a check image and a highlighted background. setList and setSelect
 * only store their arguments. getView reads both on each bind, and rows are reused through a
 * ViewHolder in the view tag.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;

public class PopupViewAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<ConditionsResult> results;

    /**
     * Key of the selected choice, compared with each result's key; may be null.
     */
    private String select;


    public PopupViewAdapter(Context context) {
        mContext = context;
    }

    public void setList(ArrayList<ConditionsResult> result) {
        this.results = result;
    }

    public void setSelect(String select) {
        this.select = select;
    }


    @Override
    public int getCount() {
        return OtherUtils.listSize(results);
    }

    @Override
    public ConditionsResult getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_popup_view, null);
            holder.choose_img = (ImageView) convertView.findViewById(R.id.choose_img);
            holder.value_tv = (TextView) convertView.findViewById(R.id.value_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ConditionsResult result = getItem(position);
        // A null entry leaves the recycled row as it was last bound.
        if (result != null) {
            holder.value_tv.setText(result.value);

            // TextUtils.equals treats two nulls as equal, so with no selection set, a result whose
            // key is null gets marked; both branches set image and background because rows are
            // recycled.
            if (TextUtils.equals(select, result.key)) {
                holder.choose_img.setVisibility(View.VISIBLE);
                holder.value_tv.setBackgroundResource(R.drawable.condition_value_bg_sel);
            } else {
                holder.choose_img.setVisibility(View.GONE);
                holder.value_tv.setBackgroundResource(R.drawable.condition_value_bg_def);
            }
        }

        return convertView;
    }

    class ViewHolder {
        ImageView choose_img;
        TextView value_tv;
    }
}
