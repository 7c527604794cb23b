/*
 * Shows a list of CirList entries passed in the arguments under "cir", with no network request.
 * The empty view appears when the adapter reports no rows.
 */
package com.lorrilio.view.frg;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorrilio.bean.CirList;
import com.lorrilio.view.R;
import com.lorrilio.view.adapter.TranAgentAdapter;
import com.lorrilio.view.base.BaseFrg;

import java.util.ArrayList;

public class TranAgentFrg extends BaseFrg {
	private ListView list_lv;

	public static Bundle buildBundle(ArrayList<CirList> cir) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("cir", cir); 
		return bundle;
	}

	@Override
	protected int contentView() {
		return R.layout.frg_list;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			initTitleBar(true, "转介路径");
			// The list comes only from the caller's bundle, so it reflects whatever was passed to
			// buildBundle.
			ArrayList<CirList> cir = (ArrayList<CirList>) getArguments().getSerializable("cir");
			list_lv = (ListView) findViewById(R.id.list_lv);
			TranAgentAdapter adapter= new TranAgentAdapter(mContext);
			adapter.setList(cir);
			list_lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// The empty view is shown only when the adapter has zero rows after setList.
			if (adapter.getCount() == 0) {
				findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
			}
		}
	}
}
