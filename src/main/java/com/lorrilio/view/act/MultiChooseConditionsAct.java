/*
 * Shows a multi-select grid of labelled options in a window no wider than 61.8% of the screen. The
 * caller passes parallel lists of display values and keys, plus optional preselected positions, as
 * extras. The adapter holds the current selection and onItemClick toggles entries in it. onClick
 * returns the chosen values and keys as a ConditionsResult under "result" with RESULT_OK.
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
import android.widget.Button;
import android.widget.GridView;

import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.adapter.ConditionsAdapter;
import com.lorrilio.view.utils.OtherUtils;

import java.util.ArrayList;

public class MultiChooseConditionsAct extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ArrayList<String> values;
	private ArrayList<String> keys;
	private ArrayList<Integer> curPositions;
	private GridView conditions_lv;
	private ConditionsAdapter mAdapter;
	private View title_layout;
	private Button submit_btn;

	/**
	 * The two launchers differ only in who receives onActivityResult: the fragment or the
	 * activity.
	 */
	public static void LaunchActFroResult(Fragment context, int requestCode, Bundle bundle) {
		Intent intent = new Intent(context.getActivity(), MultiChooseConditionsAct.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivityForResult(intent, requestCode);
	}

	public static void LaunchActFroResult(Activity context, int requestCode, Bundle bundle) {
		Intent intent = new Intent(context, MultiChooseConditionsAct.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_conditions);
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			// values and keys are parallel lists: the same position indexes a label and its key.
			values = bundle.getStringArrayList("values");
			keys = bundle.getStringArrayList("keys");
			curPositions = bundle.getIntegerArrayList("curPosition");
			if (curPositions == null)
				curPositions = new ArrayList<Integer>();
			conditions_lv = (GridView) findViewById(R.id.conditions_lv);
			conditions_lv.setOnItemClickListener(this);
			mAdapter = new ConditionsAdapter(this);
			conditions_lv.setAdapter(mAdapter);
			mAdapter.setList(values);
			mAdapter.setAllPosition(curPositions);
			mAdapter.notifyDataSetChanged();
			// The window is as wide as the widest grid child, capped at 0.618 of the screen width;
			// on a 1080-pixel screen, a 900-pixel child gives 667.
			int width = OtherUtils.getListViewChildrenMaxWidth(conditions_lv);
			if (width > Cfg.scrrenWidth * 0.618) {
				width = (int) (Cfg.scrrenWidth * 0.618);
			}
			getWindow().setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.x = Cfg.scrrenWidth;
			lp.y = 0;
			lp.horizontalMargin = 0.0F;
			lp.verticalMargin = 0.0F;
			title_layout = findViewById(R.id.title_layout);
			title_layout.setVisibility(View.VISIBLE);
			submit_btn = (Button) findViewById(R.id.submit_btn);
			submit_btn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit_btn) {
			int count = mAdapter.getSelectPosition().size();
			String result = "";
			String key = "";
			// Builds both strings in selection order, with values separated by spaces and keys by
			// commas and no trailing separator. Selecting 2 then 0 over values A,B,C and keys
			// a,b,c gives "C A" and "c,a"; with nothing selected, both stay empty.
			for (int i = 0; i < count; i++) {
				if (i < count - 1) {
					result = result + values.get(mAdapter.getSelectPosition().get(i)) + " ";
					key = key + keys.get(mAdapter.getSelectPosition().get(i)) + ",";
				} else {
					result = result + values.get(mAdapter.getSelectPosition().get(i));
					key = key + keys.get(mAdapter.getSelectPosition().get(i));
				}
			}
			ConditionsResult condition = new ConditionsResult();
			condition.key = key;
			condition.value = result;
			Intent i = new Intent();
			i.putExtra("result", condition);
			setResult(RESULT_OK, i);
			finish();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// indexOf boxes the position and searches by value, while remove(int) removes by index, so
		// a selected position is first found and then dropped from the selection.
		int index = mAdapter.getSelectPosition().indexOf(position);
		if (index < 0) {
			mAdapter.setSelectPosition(position);
		} else {
			mAdapter.getSelectPosition().remove(index);
		}
		mAdapter.notifyDataSetChanged();

	}

}
