/*
 * Turns a list of SysMessage notifications into rows for a list widget, each showing a title, a
 * formatted time, the message body and an optional "more" link. Callers load data through setList
 * or addList and can drop entries with removeItem; these methods only change the list, and
 * redrawing is left to the caller. getView reuses inflated rows through a ViewHolder kept in the
 * view tag. A tap on a row's link hands that message's notify_url to the OnItemMoreClickListener
 * given at construction.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrilio.bean.SysMessage;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class SyncNotifyAdapter extends BaseAdapter {
	private Context mContext;
	private List<SysMessage> smgs;
	private OnItemMoreClickListener listener;

	/**
	 * Receives the tapped link view and its URL, and is only called when both the URL and the
	 * listener are non-null.
	 */
	public interface OnItemMoreClickListener {
		void onItemClick(View v, String url);
	}

	public SyncNotifyAdapter(Context context, OnItemMoreClickListener listener) {
		this.mContext = context;
		this.listener = listener;
	}

	/**
	 * Keeps a reference to the caller's list, so later changes the caller makes to it show up here
	 * too.
	 */
	public void setList(List<SysMessage> datas) {
		smgs = datas;
	}

	/**
	 * Creates the list on first use so appending works before setList has run; addAll throws if
	 * datas is null.
	 */
	public void addList(List<SysMessage> datas) {
		if (smgs == null) {
			smgs = new ArrayList<SysMessage>();
		}
		smgs.addAll(datas);
	}

	/**
	 * Removes the first element equal to sys; it is skipped when OtherUtils reports the list
	 * empty.
	 */
	public void removeItem(SysMessage sys) {
		if (!OtherUtils.isListEmpty(smgs)) {
			smgs.remove(sys);
		}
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_sync_notify, null);
			holder.content_layout = convertView.findViewById(R.id.content_layout);
			holder.message_title_tv = (TextView) convertView.findViewById(R.id.message_title_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.message_content_tv = (TextView) convertView.findViewById(R.id.message_content_tv);
			holder.more_tv = (TextView) convertView.findViewById(R.id.more_tv);
			holder.line_v = convertView.findViewById(R.id.line_v);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SysMessage msg = getItem(position);
		if (msg != null) {
			holder.message_title_tv.setText(msg.title);
			// Multiplying by the long 1000L turns seconds into milliseconds in long arithmetic, so
			// 1,700,000,000 becomes 1,700,000,000,000 with no int overflow.
			holder.time_tv.setText(TimeUtil.getStrToDate(msg.notify_time * 1000L));
			holder.message_content_tv.setText(msg.context);
			// Recycled rows may carry an earlier row's link, so the listener is cleared as well as
			// hidden.
			if(TextUtils.isEmpty(msg.notify_url) ){
				holder.more_tv.setVisibility(View.GONE);
				holder.more_tv.setOnClickListener(null);
			}else{
				// The URL is stored on the view and read back on click, so the handler always uses
				// the URL of the message currently bound to the row.
				holder.more_tv.setTag(msg.notify_url);
				holder.more_tv.setVisibility(View.VISIBLE);
				holder.more_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = (String) v.getTag();
						if(url != null && listener != null){
							listener.onItemClick(v, url);
						}
					}
				});
			}
			// Only the last row shows the divider line; both branches must set visibility because
			// a recycled row keeps its previous state.
			if(position == getCount() - 1){
				holder.line_v.setVisibility(View.VISIBLE);
			}else{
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
		TextView more_tv;
		View line_v;
	}
}
