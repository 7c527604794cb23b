/*
 * Shows condition strings from the launching screen in a narrow window and returns the tapped
 * entry's key and value. Each LaunchActFroResult overload, one for a fragment and one for an
 * activity, forwards a bundle with values, keys and curPosition. onCreate loads values into the
 * adapter and marks curPosition. onItemClick toggles the tapped entry, returns it under "result"
 * with RESULT_OK, and finishes.
 */
package com.lorrilio.view.act;

import android.app.Activity;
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
import com.lorrilio.view.adapter.ConditionsAdapter;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;

public class ChooseConditionsAct extends FragmentActivity implements
		OnItemClickListener
{
	private ArrayList<String> values;
	private ArrayList<String> keys;
	private ConditionsAdapter mAdapter;

	private GridView conditions_lv;

	private int curPosition = -1;

	public static void LaunchActFroResult(Fragment context, int requestCode,
			Bundle bundle)
	{
		Intent intent = new Intent(context.getActivity(),
				ChooseConditionsAct.class);
		if (bundle != null)
			intent.putExtras(bundle);
		context.startActivityForResult(intent, requestCode);
	}

	public static void LaunchActFroResult(Activity context, int requestCode,
			Bundle bundle)
	{
		Intent intent = new Intent(context, ChooseConditionsAct.class);
		if (bundle != null)
			intent.putExtras(bundle);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_conditions);

		// Without extras the grid gets no adapter and no click listener, so nothing can be tapped.
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			Bundle bundle = getIntent().getExtras();
			values = bundle.getStringArrayList("values");
			keys = bundle.getStringArrayList("keys");
			curPosition = bundle.getInt("curPosition");

			conditions_lv = (GridView) findViewById(R.id.conditions_lv);
			conditions_lv.setOnItemClickListener(this);
			mAdapter = new ConditionsAdapter(this);
			conditions_lv.setAdapter(mAdapter);
			// Only values go to the adapter. keys stay here and are looked up by position in
			// onItemClick.
			mAdapter.setList(values);
			mAdapter.setSelectPosition(curPosition);
			mAdapter.notifyDataSetChanged();

			int width = OtherUtils.getListViewChildrenMaxWidth(conditions_lv);
			// The width is capped at 0.618 of Cfg.scrrenWidth. For a screen width of 1080 and a
			// widest child of 800: 1080 * 0.618 = 667.44, so the window becomes 667 wide.
			if (width > Cfg.scrrenWidth * 0.618)
			{
				width = (int) (Cfg.scrrenWidth * 0.618);
			}
			getWindow().setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.x = Cfg.scrrenWidth;
			lp.y = 0;
			lp.horizontalMargin = 0.0f;
			lp.verticalMargin = 0.0f;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{

		ConditionsResult result = new ConditionsResult();
		// The adapter's selection is searched for the tapped position. If it is absent, it is
		// selected and its key and value are returned. If it is already selected, it is removed
		// and empty strings are returned, so tapping the current entry again gives an empty
		// result.
		int index = mAdapter.getSelectPosition().indexOf(position);
		if (index < 0)
		{
			mAdapter.setSelectPosition(position);
			result.key = keys.get(position);
			result.value = values.get(position);
		}
		else
		{
			mAdapter.getSelectPosition().remove(index);
			result.key = "";
			result.value = "";
		}
		mAdapter.notifyDataSetChanged();
		Intent i = new Intent();
		i.putExtra("result", result);
		setResult(RESULT_OK, i);
		finish();
	}
}
