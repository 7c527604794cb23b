/*
 * Renders Comm visit or follow-up records as a numbered timeline of rows with date labels, an
 * optional voice item and an optional remark. visitType, fixed at construction, picks which title
 * wording is used. Taps on a row's edit icon go to the EditCommRemarkCallBack with the row
 * position and its Comm, and taps on the voice item go to the CheckViewActionListener with that
 * row's voice image. The list is set and read back through setList and getList, and rows are
 * reused through a ViewHodler tag.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.bean.Comm;
import com.lorrilio.imp.CheckViewActionListener;
import com.lorrilio.imp.EditCommRemarkCallBack;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;

import java.util.ArrayList;

public class VisitAdapter extends BaseAdapter {
	/**
	 * Compared with Cfg.VisitType.GEN_JIN to choose between the two title wordings.
	 */
	private int visitType;
	private Context mContext;
	private ArrayList<Comm> comms;
	private EditCommRemarkCallBack callBack;
	private CheckViewActionListener listener;

	public VisitAdapter(Context mContext,int visitType, EditCommRemarkCallBack callBack, CheckViewActionListener listener) {
		this.visitType = visitType;
		this.mContext = mContext;
		this.callBack = callBack;
		this.listener = listener;
	}

	public void setList(ArrayList<Comm> datas) {
		this.comms = datas;
	}

	public ArrayList<Comm> getList() {
		return comms;
	}


	@Override
	public int getCount() {
		return OtherUtils.listSize(comms);
	}

	@Override
	public Comm getItem(int position) {
		return comms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_visit_rec_view, null);
			holder = new ViewHodler();
			holder.line_iv = (ImageView) convertView.findViewById(R.id.line_iv);
			holder.visit_day_tv = (TextView) convertView.findViewById(R.id.visit_day_tv);
			holder.visit_time_tv = (TextView) convertView.findViewById(R.id.visit_time_tv);
			holder.visit_type_iv = (ImageView) convertView.findViewById(R.id.visit_type_iv);
			holder.visit_title_tv = (TextView) convertView.findViewById(R.id.visit_title_tv);
			holder.visit_context_tv = (TextView) convertView.findViewById(R.id.visit_context_tv);
			holder.voice_v = convertView.findViewById(R.id.voice_v);
			holder.voice_iv = (ImageView) convertView.findViewById(R.id.voice_img);
			holder.edit_iv = (ImageView) convertView.findViewById(R.id.edit_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		Comm comm = comms.get(position);
		holder.visit_day_tv.setText(TimeUtil.getTimeState(comm.end_time * 1000L));
		holder.visit_time_tv.setText(TimeUtil.getTimesIntToStr(comm.end_time * 1000L, "yyyy/M/d HH:mm"));
		// Rows are numbered from the end, so with getCount() of 5, position 0 reads as number 5
		// and position 4 as number 1.
		if(visitType == Cfg.VisitType.GEN_JIN){
			holder.visit_title_tv.setText("第" + (getCount() - position) + "次跟进");
		}else{
			holder.visit_title_tv.setText("第" + (getCount() - position) + "次到访");
		}
		// Only the visibility changes here, because the voice click handler is attached below for
		// every row either way.
		if(TextUtils.isEmpty(comm.url)){
			holder.voice_v.setVisibility(View.GONE);
		}else{
			holder.voice_v.setVisibility(View.VISIBLE);
		}
		// The Comm is stored on the icon and read back on click, while position is captured as a
		// final value; both refer to the row as bound when this getView ran.
		holder.edit_iv.setTag(comm);
		holder.edit_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Comm comm = (Comm) v.getTag();
				if(comm != null){
					callBack.editRemarkCallback(position, comm);
				}
			}
		});
		// Copied to a final local so the anonymous listener can pass this row's image to
		// viewAction.
		final ImageView img = holder.voice_iv;
		holder.voice_v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.viewAction(img, position);
				}
			}
		});
		// An empty remark hides the text view; otherwise the project phase line is added in front
		// only when fenqi_name is non-empty.
		if(TextUtils.isEmpty(comm.context)){
			holder.visit_context_tv.setVisibility(View.GONE);
		}else{
			holder.visit_context_tv.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(comm.fenqi_name)){
				holder.visit_context_tv.setText("备注 :" + comm.context);
			}else{
				holder.visit_context_tv.setText("项目分期：" + comm.fenqi_name + "\n备注 :" + comm.context);
			}
			
		}
		return convertView;
	}

	class ViewHodler {
		ImageView line_iv;
		TextView visit_day_tv;
		TextView visit_time_tv;
		ImageView visit_type_iv;
		TextView visit_title_tv;
		TextView visit_context_tv;
		View voice_v;
		ImageView voice_iv;
		ImageView edit_iv;
	}

}
