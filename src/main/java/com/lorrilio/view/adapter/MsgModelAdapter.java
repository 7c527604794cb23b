/*
 * Lists message templates, showing each one's context text with the title hidden. Taps on the left
 * and right buttons go to MsgModelCallBack as edit and delete requests by position. setList and
 * remove change the list without calling notifyDataSetChanged, so the caller must refresh it.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrilio.bean.MsgTel;
import com.lorrilio.imp.MsgModelCallBack;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class MsgModelAdapter extends BaseAdapter {
	private List<MsgTel.MsgModel> models = new ArrayList<MsgTel.MsgModel>();
	private Context context;
	private MsgModelCallBack callBack;

	public MsgModelAdapter(Context context, MsgModelCallBack callBack) {
		super();
		this.context = context;
		this.callBack = callBack;
	}

	public void setList(List<MsgTel.MsgModel> models) {
		this.models = models;
	}

	public List<MsgTel.MsgModel> getList() {
		return models;
	}

	/**
	 * List.remove(int) removes by index and throws for any pos outside 0 to size minus one.
	 */
	public void remove(int pos){
		models.remove(pos);
	}
	
	@Override
	public int getCount() {
		return OtherUtils.listSize(models);
	}

	@Override
	public MsgTel.MsgModel getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_msg_model, null);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.context_tv = (TextView) convertView.findViewById(R.id.context_tv);
			holder.left_tv = (TextView) convertView.findViewById(R.id.left_tv);
			holder.right_tv = (TextView) convertView.findViewById(R.id.right_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MsgTel.MsgModel model = models.get(position);

		if (model != null) {
			holder.title_tv.setVisibility(View.GONE);
			holder.context_tv.setText(model.context);
			// The row position is stored in each button's tag, so the click handler reports the
			// position the recycled view now shows rather than the one it was created for.
			holder.left_tv.setTag(position);
			holder.left_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					if (callBack != null) {
						callBack.editMsgModelCallBack(pos);
					}

				}
			});

			holder.right_tv.setTag(position);
			// The right button sends the same position as a delete request; the adapter itself
			// removes nothing here and leaves that to the callback.
			holder.right_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					if (callBack != null) {
						callBack.deleteMsgModelCallBack(pos);
					}
				}
			});
		}
		return convertView;
	}

	public class ViewHolder {
		TextView title_tv;
		TextView context_tv;
		TextView left_tv;
		TextView right_tv;
	}
}
