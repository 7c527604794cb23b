/*
 * Turns a list of SysMessage records into notification rows for a list view, reusing inflated rows
 * through a ViewHolder kept in each view's tag. getView colours each row by its notify_type and
 * prefixes the title with a label looked up through CustomerUtil. It also formats the send time
 * and shows the voice and picture controls only when those fields are set. Clicks on either
 * control go, with the row position, to the OnNotifyTouchCallBack given at construction. setList
 * and addList change the backing list, which getCount, getItem and getView all read.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.bean.SysMessage;
import com.lorrilio.imp.OnNotifyTouchCallBack;
import com.lorrilio.view.DisplayImageOptionsCfg;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NotifyAdapter extends BaseAdapter {


    /**
     * Backing list; setList stores the caller's list object itself, so later changes the caller
     * makes to it show up here too.
     */
    private List<SysMessage> smgs;

    private Context mContext;

    /**
     * May be null; both click listeners check it before calling.
     */
    private OnNotifyTouchCallBack callBack;

    public NotifyAdapter(Context context, OnNotifyTouchCallBack callBack) {
        mContext = context;
        this.callBack = callBack;
    }

    public void setList(List<SysMessage> temp) {
        smgs = temp;
    }

    /**
     * Creates an empty ArrayList first when none was set, so addList also works as the first call;
     * after setList this appends into the caller's own list.
     */
    public void addList(List<SysMessage> temp) {
        if (smgs == null) {
            smgs = new ArrayList<SysMessage>();
        }
        smgs.addAll(temp);
    }

    @Override
    public int getCount() {
        return OtherUtils.listSize(smgs);
    }

    @Override
    public SysMessage getItem(int position) {
        return smgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh row is inflated and has its child views looked up; a recycled row gets its
        // holder back from the tag and may still show another message, so each view touched below
        // is reset on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_notify, null);
            holder.content_layout = convertView.findViewById(R.id.content_layout);
            holder.message_title_tv = (TextView) convertView.findViewById(R.id.message_title_tv);
            holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.message_content_tv = (TextView) convertView.findViewById(R.id.message_content_tv);
            holder.voice_v = convertView.findViewById(R.id.voice_v);
            holder.voice_iv = (ImageView) convertView.findViewById(R.id.voice_iv);
            holder.pic_iv = (ImageView) convertView.findViewById(R.id.pic_iv);
            holder.line_v = convertView.findViewById(R.id.line_v);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SysMessage sys = smgs.get(position);
        // A null entry leaves a recycled row showing whatever it was last bound to.
        if (sys != null) {
            // Type "4" gets the red background and title colour, "3" the yellow, and any other
            // value, null included, the green.
            if (TextUtils.equals("4", sys.notify_type)) {
                holder.content_layout.setBackgroundResource(R.drawable.sys_msg_bg_red);
                holder.message_title_tv.setTextColor(mContext.getResources().getColor(R.color.color_a22511));
            } else if (TextUtils.equals("3", sys.notify_type)) {
                holder.content_layout.setBackgroundResource(R.drawable.sys_msg_bg_yellow);
                holder.message_title_tv.setTextColor(mContext.getResources().getColor(R.color.color_eb7e1d));
            } else {
                holder.content_layout.setBackgroundResource(R.drawable.sys_msg_bg_green);
                holder.message_title_tv.setTextColor(mContext.getResources().getColor(R.color.color_33be6e));
            }
            // When the lookup yields nothing, the bare title is shown; otherwise, for example,
            // label L and title T give "[L]T".
            String notify_type = CustomerUtil.getSysVale(mContext, "notify_type", sys.notify_type);
            if (TextUtils.isEmpty(notify_type)) {
                holder.message_title_tv.setText(sys.title);
            } else {
                holder.message_title_tv.setText("[" + notify_type + "]" + sys.title);
            }

            // send_time is in seconds and is scaled to milliseconds, e.g. 1500 becomes 1500000;
            // the long literal keeps the product from overflowing when send_time is an int.
            holder.time_tv.setText(TimeUtil.getStrToDate(sys.send_time * 1000L));
            holder.message_content_tv.setText(sys.context);


            if (TextUtils.isEmpty(sys.voice)) {
                holder.voice_v.setVisibility(View.GONE);
            } else {
                holder.voice_v.setVisibility(View.VISIBLE);
                // The position goes in the tag and the listener reads it back at click time, so
                // the callback gets the position of the message this row currently shows.
                holder.voice_v.setTag(position);
                // The row's own voice ImageView is handed to the callback together with the
                // position.
                final ImageView image = holder.voice_iv;
                holder.voice_v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        if (callBack != null) {
                            callBack.onVoiceClick(position, image);
                        }
                    }
                });
            }

            if (TextUtils.isEmpty(sys.pic)) {
                holder.pic_iv.setVisibility(View.GONE);
            } else {
                holder.pic_iv.setVisibility(View.VISIBLE);
                // Only the first entry of a comma-separated list is loaded, e.g. "a.jpg,b.jpg"
                // shows a.jpg, with notify_pic_default as the placeholder option.
                ImageLoader.getInstance().displayImage(sys.pic.split(",", -1)[0], holder.pic_iv,
                        DisplayImageOptionsCfg.getInstance().getOptions(R.drawable.notify_pic_default));

                holder.pic_iv.setTag(position);
                holder.pic_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        if (callBack != null) {
                            callBack.onImageClick(position);
                        }
                    }
                });

            }

            // Only the last row shows line_v; every row sets it explicitly because rows are
            // recycled.
            if (position == getCount() - 1) {
                holder.line_v.setVisibility(View.VISIBLE);
            } else {
                holder.line_v.setVisibility(View.GONE);
            }


        }

        return convertView;

    }

    class ViewHolder {
        View content_layout;
        TextView message_title_tv;
        TextView time_tv;
        TextView message_content_tv;
        View voice_v;
        ImageView voice_iv;
        View line_v;
        ImageView pic_iv;
    }

}
