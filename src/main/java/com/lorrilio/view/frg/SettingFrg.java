/*
 * Builds the settings menu at runtime from four pairs of parallel arrays holding string and
 * drawable resource ids. Each pair becomes one inflated group inside content_layout. Each row's
 * view id is its label's string id plus BASE_ID, so onClick routes a tap by matching that sum.
 * initView(Bundle) fills the arrays through initView() before calling addgroup, and groups appear
 * in the order they are added.
 */
package com.lorrilio.view.frg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilio.backgroudTask.CheckVersionUp;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.R;
import com.lorrilio.view.act.ContactsAct;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.act.WebViewAct;
import com.lorrilio.view.base.BaseFrg;

public class SettingFrg extends BaseFrg {

	/**
	 * Offset added to a row's string resource id to form its view id, and the onClick cases use
	 * the same sums. Example: the about-us row gets id R.string.about_us + 77.
	 */
	private static final int BASE_ID = 77;

	private LinearLayout content_layout;

	/**
	 * Filled by initView(). Each StrId array pairs index by index with the IconId array of the
	 * same number.
	 */
	private int[] groupStrId1;

	private int[] groupIconId1;

	private int[] groupStrId2;

	private int[] groupIconId2;

	private int[] groupStrId3;

	private int[] groupIconId3;

	 private int[] groupStrId4;
	
	 private int[] groupIconId4;

	@Override
	protected int contentView() {

		return R.layout.frg_setting;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		initTitleBar(R.string.setting_tab);

		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		// Must run before the addgroup calls, because addgroup reads the array lengths and would
		// fail on the still-null fields.
		initView();
		addgroup(groupStrId1, groupIconId1);
		addgroup(groupStrId2, groupIconId2);
		addgroup(groupStrId3, groupIconId3);
		 addgroup(groupStrId4, groupIconId4);

	}

	/**
	 * strIds and iconIds are parallel: entry i names the label and the icon of one row. If the
	 * lengths differ, the whole group is skipped without notice.
	 */
	private void addgroup(int[] strIds, int[] iconIds) {
		if (strIds.length != iconIds.length)
			return;
		LinearLayout group = (LinearLayout) View.inflate(mContext,
				R.layout.setting_group_view, null);
		LinearLayout groupLayout = (LinearLayout) group
				.findViewById(R.id.group_layout);
		for (int i = 0; i < strIds.length; i++) {
			// Flags only the final row, so addGroupItem leaves its divider hidden.
			addGroupItem(groupLayout, strIds[i], iconIds[i], i == strIds.length - 1);
		}
		content_layout.addView(group);
	}

	private void addGroupItem(LinearLayout group, final int strId, int iconId,
			boolean isLast) {
		LinearLayout item_child = (LinearLayout) View.inflate(mContext,
				R.layout.setting_item_view, null);
		TextView item_name_tv = (TextView) item_child
				.findViewById(R.id.item_name_tv);
		item_name_tv.setText(mContext.getString(strId));

		ImageView icon_iv = (ImageView) item_child
				.findViewById(R.id.item_icon_iv);
		icon_iv.setImageResource(iconId);

		// Only the about-us row shows the new-version marker. Its visibility is set once, from
		// CheckVersionUp, when the row is built.
		if (strId == R.string.about_us) {
			ImageView ver_iv = (ImageView) item_child.findViewById(R.id.new_iv);
			if (CheckVersionUp.getInstance().hasNewVersion)
				ver_iv.setVisibility(View.VISIBLE);
			else
				ver_iv.setVisibility(View.GONE);
		}

		// 不是最后一个，显示item的底线，
		if (!isLast) {
			View line = item_child.findViewById(R.id.line_v);
			line.setVisibility(View.VISIBLE);
		}

		// This id is the key the onClick switch matches.
		item_child.setId(strId + BASE_ID);
		item_child.setOnClickListener(this);
		group.addView(item_child);
	}

	private void initView() {

		// First group. A label and an icon at the same index describe one row, so both arrays must
		// keep equal length.
		groupStrId1 = new int[] { R.string.intent_house,
				R.string.price_display, R.string.opening_house,
				R.string.charged_sales_query };

		groupIconId1 = new int[] { R.drawable.icon_hotmap,
				R.drawable.icon_price, R.drawable.icon_paperaction,
				R.drawable.setting_charged_sales_query_icon };

		// Second group: loan calculator, contacts and sales Q&A.
		groupStrId2 = new int[] { R.string.loan_calculator,
				R.string.contacts, R.string.sale_q };

		groupIconId2 = new int[] { R.drawable.setting_loan_calculator_icon,
				R.drawable.icon_contact_daoru_daochu,
				R.drawable.setting_sale_q_icon };

		// Third group: personal info and password reset, followed by a group holding only
		// about-us.
		groupStrId3 = new int[] { R.string.self_info,
				R.string.reset_password };

		groupIconId3 = new int[] { R.drawable.setting_self_info_icon,
				R.drawable.setting_reset_pw_icon };

		groupStrId4 = new int[] { R.string.about_us };

		groupIconId4 = new int[] { R.drawable.setting_about_us_icon };

	}

	@Override
	public void onClick(View v) {
		// Each case is a row id built in addGroupItem, so every label placed in the arrays has its
		// own case here.
		switch (v.getId()) {

		case R.string.self_info + BASE_ID:
			FragmentSingleAct.LaunchAct(mContext, MyPersonalFrg.class);
			break;
		case R.string.reset_password + BASE_ID:
			FragmentSingleAct.LaunchAct(mContext, ResetPwdFrg.class);
			break;
		case R.string.contacts + BASE_ID:
			Intent intent = new Intent(mContext, ContactsAct.class);
			startActivity(intent);

			break;
		case R.string.loan_calculator + BASE_ID:

			FragmentSingleAct.LaunchAct(mContext, LoanCalculatorFrg.class);
			break;
		case R.string.sale_q + BASE_ID:
			// Opens the SALE_QA address in a web view titled with the same label as the row.
			WebViewAct
					.lanuch(mContext,
							NetConst.getUrl(NetConst.URL_TARGET.SALE_QA),
							mContext.getString(R.string.sale_q));
			break;
		// Opens FindHouseGroupFrg in QUERY mode with an empty second argument.
		case R.string.charged_sales_query + BASE_ID:
			FragmentSingleAct.LaunchAct(mContext, FindHouseGroupFrg.class,
					FindHouseGroupFrg.buildBundle(Cfg.FindHouseType.QUERY, ""));
			break;
		case R.string.about_us + BASE_ID:
			FragmentSingleAct.LaunchAct(mContext, SettingAboutFrg.class);
			break;
		case R.string.intent_house + BASE_ID:

			FragmentSingleAct.LaunchAct(
					mContext,
					IntentHouseListFrg.class,
					IntentHouseListFrg.buildBundle(IntentHouseListFrg.DETAIL_INFO, ""));

			break;

		case R.string.opening_house + BASE_ID:

			FragmentSingleAct.LaunchAct(mContext, OpeningHouseFrg.class);

			break;

		case R.string.price_display + BASE_ID:
			FragmentSingleAct.LaunchAct(mContext, PricePublicityFrg.class);

			break;

		}
		// Passes every click to the base class after the routing above.
		super.onClick(v);
	}
}
