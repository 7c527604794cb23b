/*
 * Shows a list of CirList records as rows with a relative day label, an exact timestamp and a
 * remark line. Data arrives only through setList, which keeps the given list, and getView reuses
 * inflated rows through the ViewHodler stored in each view's tag.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrilio.bean.CirList;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.TimeUtil;

import java.util.ArrayList;

public class TranAgentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CirList> cir;

	public void setList(ArrayList<CirList> data) {
		this.cir = data;
	}

	public TranAgentAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return OtherUtils.listSize(cir);
	}

	@Override
	public Object getItem(int position) {
		return cir.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		// A new row is inflated and its three text views are looked up once; recycled rows get
		// them back from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_tran_agent, null);
			holder = new ViewHodler();
			holder.visit_day_tv = (TextView) convertView.findViewById(R.id.visit_day_tv);
			holder.visit_time_tv = (TextView) convertView.findViewById(R.id.visit_time_tv);
			holder.visit_context_tv = (TextView) convertView.findViewById(R.id.visit_context_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		CirList info = cir.get(position);
		if(info != null){
			// cir_time is scaled from seconds to milliseconds in long arithmetic, and the same
			// instant feeds both the relative label and a pattern whose month and day have no zero
			// padding, so month 3 prints as 3, not 03.
			holder.visit_day_tv.setText(TimeUtil.getTimeState(info.cir_time * 1000L));
			holder.visit_time_tv.setText(TimeUtil.getTimesIntToStr(info.cir_time * 1000L, "yyyy/M/d HH:mm"));
			holder.visit_context_tv.setText("备注 :" + info.context);
		}
		return convertView;
	}

	class ViewHodler {
		TextView visit_day_tv;
		TextView visit_time_tv;
		TextView visit_context_tv;
	}
}
