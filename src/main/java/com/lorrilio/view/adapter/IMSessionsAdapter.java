/*
 * Shows conversation rows built from a list of SysMessage: an avatar drawable, a name, the title
 * prefixed with a bracketed notify_type label, a new-message dot and a formatted send time. updata
 * writes an unread-count badge straight into a row that is already on screen without rebinding it.
 * getView hides that badge on every bind, so a count shown by updata lasts only until that row is
 * bound again. update replaces one message but does not refresh the list.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.bean.SysMessage;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;

import java.util.ArrayList;

/**
 * IM会话列表适配器
 * 
 */
public class IMSessionsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SysMessage> msgs = new ArrayList<SysMessage>();
	private ListView listView;

	public IMSessionsAdapter(Context mContext, ListView listView) {
		this.mContext = mContext;
		this.listView = listView;
	}

	public void setList(ArrayList<SysMessage> msgs) {
		this.msgs = msgs;
	}

	/**
	 * Skipped when the list is empty; otherwise the position must be inside the list.
	 */
	public void update(int position, SysMessage msg) {
		if (!OtherUtils.isListEmpty(msgs)) {
			msgs.set(position, msg);
		}
	}

	@Override
	public int getCount() {
		return OtherUtils.listSize(msgs);
	}

	@Override
	public SysMessage getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_im_session, null);
			holder.user_head_iv = (ImageView) convertView.findViewById(R.id.user_head_iv);
			holder.new_iv = (ImageView) convertView.findViewById(R.id.new_iv);
			holder.new_count_tv = (TextView) convertView.findViewById(R.id.new_count_tv);
			holder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.send_time_tv = (TextView) convertView.findViewById(R.id.send_time_tv);
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SysMessage msg = msgs.get(position);

		if (msg != null) {
			holder.user_head_iv.setImageResource(msg.drawable);
			holder.user_name_tv.setText(msg.name);
			String notify_type = CustomerUtil.getSysVale(mContext, "notify_type", msg.notify_type);
			String msg_title = msg.title;
			if (TextUtils.isEmpty(notify_type)) {
				holder.content_tv.setText(msg_title);
			} else {
				// A label "X" and a title "T" give "[X]T"; with no label the bare title is shown.
				holder.content_tv.setText("[" + notify_type + "]" + msg_title);
			}

			// 复用的行不带上一会话的数字角标
			holder.new_count_tv.setVisibility(View.GONE);
			// The dot only marks that new_count is positive; the number itself appears only
			// through updata.
			if (msg.new_count > 0) {
				holder.new_iv.setVisibility(View.VISIBLE);
			} else {
				holder.new_iv.setVisibility(View.GONE);
			}
			if (msg.send_time >= 0) {
				// send_time is in seconds; multiplying by 1000L converts it to milliseconds as a
				// long, so a value such as 1,700,000,000 does not overflow int. A negative value
				// shows no time.
				holder.send_time_tv.setText(TimeUtil.getSessionTime(msg.send_time * 1000L));
			} else {
				holder.send_time_tv.setText("");
			}
		}

		return convertView;
	}

	public void updata(int position, int count) {
		// getChildAt counts only the rows currently attached to the ListView, starting at the
		// first visible one, so the row must be on screen and must have been built by getView for
		// its tag to hold a ViewHolder.
		View view = listView.getChildAt(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		// A count of 0 hides the badge; 5 shows "5".
		if (count == 0) {
			holder.new_count_tv.setVisibility(View.GONE);
		} else {
			holder.new_count_tv.setVisibility(View.VISIBLE);
			holder.new_count_tv.setText(count + "");
		}
	}

	class ViewHolder {
		public ImageView user_head_iv;
		public ImageView new_iv;
		public TextView new_count_tv;
		public TextView user_name_tv;
		public TextView send_time_tv;
		public TextView content_tv;
	}
}
