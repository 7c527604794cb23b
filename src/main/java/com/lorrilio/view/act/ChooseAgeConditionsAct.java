/*
 * Shows a grid of age options passed in by the launching screen, highlights the option at
 * curPosition, and hands the tapped option back to the caller. LaunchActFroResult starts it from a
 * fragment with a bundle holding curPosition, values, keys and sex. onCreate loads those extras
 * into the adapter. onItemClick packs the chosen key and value into a ConditionsResult, sets
 * RESULT_OK and closes.
 */
package com.lorrilio.view.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.adapter.AgeConditionsAdapter;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;

public class ChooseAgeConditionsAct extends FragmentActivity implements OnItemClickListener
{
	/**
	 * These are the display texts. keys holds the matching key at the same index, so both lists
	 * must have the same length and order.
	 */
	private ArrayList<String> values;
	private ArrayList<String> keys;
	private AgeConditionsAdapter mAdapter;

	private GridView conditions_lv;

	/**
	 * onCreate overwrites this with getInt, which gives 0 when the extra is missing. The -1 stays
	 * only when there is no intent.
	 */
	private int curPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_conditions);
		if (getIntent() != null)
		{
			Bundle bundle = getIntent().getExtras();
			curPosition = bundle.getInt("curPosition");
			values = bundle.getStringArrayList("values");
			keys = bundle.getStringArrayList("keys");
			String sex = bundle.getString("sex");

			conditions_lv = (GridView) findViewById(R.id.conditions_lv);
			conditions_lv.setOnItemClickListener(this);
			mAdapter = new AgeConditionsAdapter(this, sex);
			conditions_lv.setAdapter(mAdapter);
			mAdapter.setSelectPosition(curPosition);
			mAdapter.setList(values, keys);
			mAdapter.notifyDataSetChanged();

			// The window width fits the widest grid child, with no upper limit here, while the
			// height fills the screen.
			int width = OtherUtils.getListViewChildrenMaxWidth(conditions_lv);
			getWindow().setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.x = Cfg.scrrenWidth;
			lp.y = 0;
			lp.horizontalMargin = 0.0f;
			lp.verticalMargin = 0.0f;
		}
	}

	public static void LaunchActFroResult(Fragment context, int requestCode,
			Bundle bundle)
	{
		Intent intent = new Intent(context.getActivity(),
				ChooseAgeConditionsAct.class);
		if (bundle != null)
			intent.putExtras(bundle);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// position indexes both lists in parallel. The selection is redrawn, then the pair is
		// returned as a ConditionsResult under the "result" extra.
		String value = values.get(position);
		String key = keys.get(position);
		mAdapter.setSelectPosition(position);
		mAdapter.notifyDataSetChanged();

		ConditionsResult result = new ConditionsResult();
		result.value = value;
		result.key = key;
		Intent i = new Intent();
		i.putExtra("result", result);
		setResult(RESULT_OK, i);
		finish();
	}
}
