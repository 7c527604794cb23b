/*
 * Shows one customer's record on a pull-to-refresh screen and lets the user edit parts of it.
 * initView reads the user_id argument, binds the views and calls requestData. Its callback keeps
 * the server response in result, copies its info map into the string map of detail, and fills the
 * labels through refreshView. Clicks open other screens, mostly for a result. Chooser returns go
 * through updateUserInfo, and head-picture returns go through compression, fileUpload and then
 * editUserPic, each one an asynchronous NetDataTask started from the previous step's callback.
 */
package com.lorrilio.view.frg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.asyncTask.NetDataTask;
import com.lorrilio.bean.CirList;
import com.lorrilio.bean.Comm;
import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.bean.CustomerInfo;
import com.lorrilio.bean.TranDesc;
import com.lorrilio.bean.UpFileResult;
import com.lorrilio.bean.UserDetail;
import com.lorrilio.bean.UserDetailResult;
import com.lorrilio.httpapi.NetBuilder;
import com.lorrilio.httpapi.NetConst;
import com.lorrilio.httpapi.NetData;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.imp.Command;
import com.lorrilio.view.App;
import com.lorrilio.view.Cfg;
import com.lorrilio.view.DisplayImageOptionsCfg;
import com.lorrilio.view.R;
import com.lorrilio.view.act.ChooseConditionsAct;
import com.lorrilio.view.act.ChoosePhotoAct;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.act.MultiChooseConditionsAct;
import com.lorrilio.view.act.PersonalProfileAct;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.display.CircleRoundedBitmapDisplayer;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.PicUtil;
import com.lorrilio.view.utils.TimeUtil;
import com.lorrilio.view.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CustomerDetailFrg extends BaseFrg implements
		PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Request code shared by the profile, head-picture, intent-house, transaction, link-person,
	 * visit, reminder-date and remark screens. An OK return puts the header into its refreshing
	 * state.
	 */
	public final static int REFRESH_DATA_REQUESTCODE = 55;
	/**
	 * Request code for the follow-up list only. An OK return also sets result code 99 on the host
	 * activity.
	 */
	public final static int REFRESH_GEN_JIN = 33;
	/**
	 * Shared by the single-choice m_13 chooser and the multi-choice m_14 and m_15 choosers.
	 * clickView tells their returns apart.
	 */
	public final static int CHOOSE_CONDITIONS_REQUESTCODE = 77;
	/**
	 * Last successful USER_DETAIL response. It stays null until the first load succeeds, and while
	 * it is null or its info is empty, onClick ignores every click.
	 */
	private UserDetailResult result;
	private String user_id;
	private PullToRefreshView pull_refresh_view;
	private ImageView header_pic_tv;
	private View info_layout;
	private TextView name_tv;
	private TextView m_13_tv;
	private TextView m_13_iv;
	private ImageView remind_iv;
	private TextView sex_age_tv;
	private TextView wsd_tv;
	private TextView phone_tv;
	private ImageView call_phone_iv;
	private ImageView send_msg_iv;
	private Gson mGson;
	private View intent_layout;
	private TextView intent_value_tv;
	private View tran_layout;
	private TextView tran_title_tv;
	private TextView tran_value_tv;
	private View link_info_layout;
	private TextView link_info_tv;
	private TextView addsource_tv;
	private View remark_layout;
	private TextView remark_tv;
	private View buy_days_layout;
	private TextView buy_days_tv;
	private View visit_daofang_layout;
	private TextView visit_daofang_tv;
	private View visit_genjin_layout;
	private TextView visit_genjin_tv;
	private View resistance_layout;
	private View m_13_layout;
	private TextView resistance_tv;
	private View contact_layout;
	private TextView contact_tv;
	private View tran_agent_layout;
	private TextView tran_agent_tv;
	/**
	 * String-only copy of result.info built by initView(). It is passed to PersonalProfileAct and
	 * TranDetailFrg, and updateUserInfo patches it in place after an edit succeeds.
	 */
	private UserDetail detail;
	/**
	 * The view that opened the most recent chooser. Its tag is read back in onActivityResult.
	 */
	private View clickView;
	/**
	 * Form field name under which fileUpload sends the picture.
	 */
	private static final String UPFILE = "upfile[]";

	/**
	 * user_id is the only argument initView reads. A fragment created without this bundle skips
	 * all setup in initView, so it never binds views or sends a request.
	 */
	public static Bundle buildBundle(String user_id) {
		Bundle bundle = new Bundle();
		bundle.putString("user_id", user_id);
		return bundle;
	}

	@Override
	protected int contentView() {
		return R.layout.frg_customer_detail;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		if (getArguments() != null) {

			// The right icon of the title bar is handled by the R.id.right_image case in onClick,
			// which opens the reminder-date screen.
			initTitleBar(true, "客户资料", R.drawable.icon_add_remind_big);
			user_id = getArguments().getString("user_id");
			mGson = new Gson();
			detail = new UserDetail();
			pull_refresh_view = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
			pull_refresh_view.setOnHeaderRefreshListener(this);
			// Only pull-down reloads are used here, so the footer refresh is switched off.
			pull_refresh_view.setRefreshFooterState(false);
			header_pic_tv = (ImageView) findViewById(R.id.header_pic_tv);
			header_pic_tv.setOnClickListener(this);
			info_layout = findViewById(R.id.info_layout);
			info_layout.setOnClickListener(this);
			name_tv = (TextView) findViewById(R.id.name_tv);
			m_13_tv = (TextView) findViewById(R.id.m_13_tv);
			remind_iv = (ImageView) findViewById(R.id.remind_iv);
			sex_age_tv = (TextView) findViewById(R.id.sex_age_tv);
			wsd_tv = (TextView) findViewById(R.id.wsd_tv);
			phone_tv = (TextView) findViewById(R.id.phone_tv);
			send_msg_iv = (ImageView) findViewById(R.id.send_msg_iv);
			send_msg_iv.setOnClickListener(this);
			call_phone_iv = (ImageView) findViewById(R.id.call_phone_iv);
			call_phone_iv.setOnClickListener(this);
			intent_layout = findViewById(R.id.intent_layout);
			intent_layout.setOnClickListener(this);
			intent_value_tv = (TextView) findViewById(R.id.intent_value_tv);
			tran_layout = findViewById(R.id.tran_layout);
			tran_title_tv = (TextView) findViewById(R.id.tran_title_tv);
			tran_value_tv = (TextView) findViewById(R.id.tran_value_tv);

			link_info_layout = findViewById(R.id.link_info_layout);
			link_info_layout.setOnClickListener(this);
			link_info_tv = (TextView) findViewById(R.id.link_info_tv);
			m_13_layout = findViewById(R.id.m_13_layout);
			m_13_layout.setOnClickListener(this);
			m_13_iv = (TextView) findViewById(R.id.m_13_iv);
			addsource_tv = (TextView) findViewById(R.id.addsource_tv);

			remark_layout = findViewById(R.id.remark_layout);
			remark_layout.setOnClickListener(this);
			remark_tv = (TextView) findViewById(R.id.remark_tv);
			buy_days_layout = findViewById(R.id.buy_days_layout);
			buy_days_tv = (TextView) findViewById(R.id.buy_days_tv);
			visit_daofang_layout = findViewById(R.id.visit_daofang_layout);
			visit_daofang_layout.setOnClickListener(this);
			visit_daofang_tv = (TextView) findViewById(R.id.visit_daofang_tv);
			visit_genjin_layout = findViewById(R.id.visit_genjin_layout);
			visit_genjin_layout.setOnClickListener(this);
			visit_genjin_tv = (TextView) findViewById(R.id.visit_genjin_tv);
			resistance_layout = findViewById(R.id.resistance_layout);
			resistance_layout.setOnClickListener(this);
			resistance_tv = (TextView) findViewById(R.id.resistance_tv);
			contact_layout = findViewById(R.id.contact_layout);
			contact_layout.setOnClickListener(this);
			contact_tv = (TextView) findViewById(R.id.contact_tv);
			tran_agent_layout = findViewById(R.id.tran_agent_layout);
			tran_agent_layout.setOnClickListener(this);
			tran_agent_tv = (TextView) findViewById(R.id.tran_agent_tv);
			// The first load shows a progress dialog. Later pull-down reloads pass false.
			requestData(true);
		}
	}

	/**
	 * The callback ends the header refresh before anything else, so the spinner stops on success,
	 * on exception and on a failed head alike. On failure it only shows a toast and keeps the
	 * previous result. On success it replaces result, rebuilds detail through initView() and
	 * refills the labels.
	 */
	private void requestData(boolean showDialog) {
		HashMap<String, String> update = new HashMap<String, String>();
		update.put("user_id", user_id);
		new NetDataTask(mContext, showDialog, NetBuilder.getInstance()
				.getNetData(NetConst.URL_TARGET.USER_DETAIL, update),
				new Command() {
					public void requestCallback(NetData netData, Exception e) {
						pull_refresh_view.onHeaderRefreshComplete(TimeUtil
								.getCurrentTime("HH:mm"));
						if (e != null) {
							ExceptionHandler.toastException(mContext, e);
						} else {
							if (netData.headInfo.isFailed()) {
								ExceptionHandler.toastException(mContext,
										netData.headInfo.msg);
							} else {
								result = (UserDetailResult) netData
										.getExtraObject();
								initView();
								refreshView();
							}
						}
					}
				}).execute();
	}

	/**
	 * Copies result.info into a new HashMap<String, String> for detail. If info is empty or result
	 * is null, detail keeps its earlier map.
	 */
	protected void initView() {
		if (result != null && !OtherUtils.isMapEmpty(result.info)) {
			Object[] keys = result.info.keySet().toArray();
			HashMap<String, String> info = new HashMap<String, String>();
			for (int i = 0; i < keys.length; i++) {
				String key = (String) keys[i];
				String value;
				Object o = result.info.get(key);
				// Numeric values arrive as Double. String.valueOf would give text such as "3.0",
				// so they are formatted through OtherUtils instead.
				if (o instanceof Double) {
					value = OtherUtils.doubleToStr(OtherUtils
							.strTodouble(String.valueOf(o)));
				} else {
					value = String.valueOf(o);
				}
				// String.valueOf(null) yields the text "null". Mapping it to an empty string stops
				// "null" from showing in the profile screen.
				if (value == null || value.equals("null")) {
					value = "";
				}
				info.put(key, value);
			}
			detail.info = info;
		}
	}

	/**
	 * Fills every label from result.info. The nested lists and objects are stored untyped, so each
	 * is turned back into JSON with Gson and parsed into its bean type. Some labels (phone,
	 * resistance, contact, buy days) are only written when a value exists, so a reload that
	 * returns empty values leaves their earlier text in place.
	 */
	protected void refreshView() {
		if (result != null && !OtherUtils.isMapEmpty(result.info)) {
			String sex = result.getValue("sex");
			String age = result.getValue("age");
			// The placeholder drawable is chosen from the raw sex and age codes joined together.
			// The same id is also passed into the image options when a URL is present.
			if (TextUtils.isEmpty(result.getValue("headpic"))) {
				header_pic_tv.setImageResource(CustomerUtil
						.getAgeResId(sex + age));
			} else {
				ImageLoader.getInstance().displayImage(
						result.getValue("headpic"),
						header_pic_tv,
						DisplayImageOptionsCfg
								.getInstance()
								.getOptions(
										CustomerUtil.getAgeResId(sex + age),
										new CircleRoundedBitmapDisplayer(0)));
			}
			name_tv.setText(result.getValue("name"));
			// getSysVale turns the stored m_13 code into its display label. Both views are hidden
			// when the label is empty, and updateUserInfo applies the same rule.
			String m_13 = CustomerUtil.getSysVale(mContext, "m_13",
					result.getValue("m_13"));
			if (TextUtils.isEmpty(m_13)) {
				m_13_tv.setVisibility(View.GONE);
				m_13_iv.setVisibility(View.GONE);
			} else {
				m_13_tv.setVisibility(View.VISIBLE);
				m_13_iv.setVisibility(View.VISIBLE);
			}
			m_13_tv.setText(m_13);
			m_13_iv.setText(m_13);
			String sexValue = CustomerUtil.getSysVale(mContext, "sex", sex);
			String ageValue = CustomerUtil.getSysVale(mContext, "age", age);
			// An age label containing "以上" gets no "岁" suffix. For example, sex label S and age
			// label "30-40" give "S 30-40岁".
			if (TextUtils.isEmpty(ageValue)) {
				sex_age_tv.setText(sexValue);
			} else {
				if (ageValue.contains("以上")) {
					sex_age_tv.setText(sexValue + " " + ageValue);
				} else {
					sex_age_tv.setText(sexValue + " " + ageValue + "岁");
				}
			}
			// The value is shown with "%" appended even when it is empty.
			String wsd = result.getValue("wsd") + "%";
			wsd_tv.setText(wsd);
			wsd_tv.setVisibility(View.VISIBLE);
			String phone = result.getValue("phone");
			if (!TextUtils.isEmpty(phone)) {
				phone_tv.setText(phone);
			}
			// An absent key becomes the JSON text "null" through toJson, and fromJson then returns
			// null for the list.
			Object object = result.info.get("daofang_list");
			String s = mGson.toJson(object);
			ArrayList<Comm> daofang_list = mGson.fromJson(s,
					new TypeToken<ArrayList<Comm>>() {
					}.getType());
			int daofang = OtherUtils.listSize(daofang_list);
			if (daofang > 0) {
				// end_time counts seconds. The cast to long comes before the multiply, so
				// 3,000,000 × 1000 gives 3,000,000,000 without int overflow. With three entries
				// the label reads "第3次到访(…)", timed from the first entry.
				long time = (long) daofang_list.get(0).end_time * 1000;
				visit_daofang_tv.setText("第"
						+ daofang
						+ "次到访("
						+ TimeUtil.getTimeState(time) + ")");
			} else {
				visit_daofang_tv.setText("暂无到访记录");
			}

			object = result.info.get("huifang_list");
			s = mGson.toJson(object);
			ArrayList<Comm> huifang_list = mGson.fromJson(s,
					new TypeToken<ArrayList<Comm>>() {
					}.getType());
			if (OtherUtils.listSize(huifang_list) > 0) {
				long time = (long) huifang_list.get(0).end_time * 1000;
				visit_genjin_tv.setText(TimeUtil.getTimeState(time));
			} else {
				visit_genjin_tv.setText("暂无跟进记录");
			}

			// m_14 holds comma-separated codes. Each code is mapped to its label and followed by a
			// space, so "1,3" becomes "label1 label3 ". The resistance case in onClick splits this
			// text on spaces to find the preselected rows, so it relies on this format.
			String m_14 = result.getValue("m_14");
			StringBuffer valuebf;
			int i;
			if (!TextUtils.isEmpty(m_14)) {
				String[] m_14_values = m_14.split(",");
				int count = m_14_values.length;
				valuebf = new StringBuffer();
				for (i = 0; i < count; i++) {
					valuebf.append(CustomerUtil.getSysVale(mContext, "m_14",
							m_14_values[i]) + " ");
				}
				resistance_tv.setText(valuebf.toString());
			}
			String m_15 = result.getValue("m_15");
			if (!TextUtils.isEmpty(m_15)) {
				String[] m_15_values = m_15.split(",");
				int count = m_15_values.length;
				valuebf = new StringBuffer();
				for (i = 0; i < count; i++) {
					valuebf.append(CustomerUtil.getSysVale(mContext, "m_15",
							m_15_values[i]) + " ");
				}
				contact_tv.setText(valuebf.toString());
			}

			object = result.info.get("cir_list");
			s = mGson.toJson(object);
			ArrayList<CirList> cir_list = mGson.fromJson(s,
					new TypeToken<ArrayList<CirList>>() {
					}.getType());
			// The transfer-path label uses the last entry's cir_time, while the visit labels use
			// the first entry.
			int cir = OtherUtils.listSize(cir_list);
			if (cir > 0) {
				long time = (long) cir_list.get(cir - 1).cir_time * 1000;
				tran_agent_tv.setText(TimeUtil.getTimeState(time));
			} else {
				tran_agent_tv.setText("暂无转介路径");
			}

			// The reminder icon shows when daysBetween from now to yuyue_date is zero or less,
			// except when it returns -99999.
			int between = TimeUtil.daysBetween(new Date(),
					TimeUtil.strToDate(result.getValue("yuyue_date")));
			if (between <= 0 && between != -99999) {
				remind_iv.setVisibility(View.VISIBLE);
			} else {
				remind_iv.setVisibility(View.GONE);
			}
			// The buy-days row is only made visible here. A later reload with zero days does not
			// hide it again.
			int buy_days = result.getIntValue("buy_days");
			if (buy_days > 0) {
				buy_days_tv.setText(buy_days + "天");
				buy_days_layout.setVisibility(View.VISIBLE);
			}
			String addsource = CustomerUtil.getSysVale(mContext, "addsource",
					result.getValue("addsource"));
			addsource_tv.setText(addsource);
			String remark = result.getValue("remark");// 备注内容
			String remark_url = result.getValue("remark_url");// 语音备注
			// A text remark takes priority. A voice-only remark shows "语音", and a record with
			// neither shows the placeholder.
			if (!TextUtils.isEmpty(remark)) {
				remark_tv.setText(remark);
			} else if (!TextUtils.isEmpty(remark_url)) {
				remark_tv.setText("语音");
			} else {
				remark_tv.setText("暂无备注");
			}
			// The transaction row becomes clickable only when trans_recode parses to a non-null
			// object. The intent-housing count and the link-person name are filled only inside
			// this branch.
			object = result.info.get("trans_recode");
			s = mGson.toJson(object);
			TranDesc desc = mGson.fromJson(s, new TypeToken<TranDesc>() {
			}.getType());
			if (desc != null) {
				tran_title_tv.setText(desc.name);
				// cnt arrives as text, is parsed as a double and truncated. "2.0" shows 2, while
				// "0" or an unparseable value shows the placeholder, as long as strTodouble
				// returns zero or less for it.
				int cnt = (int) OtherUtils.strTodouble(desc.cnt);
				if (cnt > 0) {
					tran_value_tv.setText(cnt + "");
				} else {
					tran_value_tv.setText("暂无交易记录");
				}
				tran_layout.setOnClickListener(this);

				object = result.info.get("intent_housing");
				s = mGson.toJson(object);
				TranDesc intent = mGson.fromJson(s, new TypeToken<TranDesc>() {
				}.getType());
				if (intent != null) {
					if (TextUtils.isEmpty(intent.cnt)) {
						intent_value_tv.setText("暂无意向房源");
					} else {
						intent_value_tv.setText(intent.cnt);
					}
					link_info_tv.setText(result.getValue("glr_name"));
				}
			}

		}
	}

	/**
	 * Pull-down reload. It passes false so no progress dialog covers the list.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		requestData(false);
	}

	/**
	 * Both the switch and super.onClick are skipped until a record with a non-empty info map has
	 * loaded. This includes the title bar's right icon.
	 */
	@Override
	public void onClick(View v) {
		if (result != null && !OtherUtils.isMapEmpty(result.info)) {
			switch (v.getId()) {
			case R.id.info_layout:
				Intent i = new Intent(mContext, PersonalProfileAct.class);
				// detail is sent rather than result, so the profile screen gets the string-only
				// values built by initView().
				i.putExtra("detail", detail);
				startActivityForResult(i, REFRESH_DATA_REQUESTCODE);
				break;
			case R.id.header_pic_tv:
				ChoosePhotoAct.LaunchActForResult(this, REFRESH_DATA_REQUESTCODE);
				break;
			// The message screen gets a one-element customer list. Nothing opens when the phone is
			// empty.
			case R.id.send_msg_iv:
				String phone = result.getValue("phone");
				if (!TextUtils.isEmpty(phone)) {
					ArrayList<CustomerInfo> customers = new ArrayList<CustomerInfo>();
					CustomerInfo customer = new CustomerInfo();
					customer.phone = phone;
					customer.id = user_id;
					customer.name = result.getValue("name");
					customers.add(customer);
					FragmentSingleAct.LaunchAct(mContext,
							SendMsgToCustomerFrg.class,
							SendMsgToCustomerFrg.buildBundle(customers));
				}
				break;
			case R.id.call_phone_iv:
				phone = result.getValue("phone");
				if (!TextUtils.isEmpty(phone)) {
					OtherUtils.callPhone(mContext, phone);
				}
				break;
			case R.id.intent_layout:
				FragmentSingleAct.LaunchActFroResult(this,
						REFRESH_DATA_REQUESTCODE, IntentHouseFrg.class,
						IntentHouseFrg.buildBundle(user_id));
				break;
			case R.id.tran_layout:
				FragmentSingleAct.LaunchActFroResult(this,
						REFRESH_DATA_REQUESTCODE, TranDetailFrg.class,
						TranDetailFrg.buildBundle(2, user_id, detail));
				break;
			case R.id.link_info_layout:
				FragmentSingleAct.LaunchActFroResult(this,
						REFRESH_DATA_REQUESTCODE, LinkInfoFrg.class,
						LinkInfoFrg.buildBundle(result));
				break;
			// The visit list opens CustomerVisitFrg in DAO_FANG mode under REFRESH_DATA_REQUESTCODE.
			case R.id.visit_daofang_layout: {// 到访
				Object object = result.info.get("daofang_list");
				String s = mGson.toJson(object);
				ArrayList<Comm> daofang_list = mGson.fromJson(s,
						new TypeToken<ArrayList<Comm>>() {
						}.getType());
				FragmentSingleAct.LaunchActFroResult(this,
						REFRESH_DATA_REQUESTCODE, CustomerVisitFrg.class,
						CustomerVisitFrg.buildBundle(Cfg.VisitType.DAO_FANG, daofang_list, user_id));
			}
				break;
			case R.id.visit_genjin_layout: {// 跟进
				Object object = result.info.get("huifang_list");
				String s = mGson.toJson(object);
				ArrayList<Comm> huifang_list = mGson.fromJson(s,
						new TypeToken<ArrayList<Comm>>() {
						}.getType());
				// Uses REFRESH_GEN_JIN instead of REFRESH_DATA_REQUESTCODE, so an OK return also
				// sets result code 99 on the host activity.
				FragmentSingleAct.LaunchActFroResult(this, REFRESH_GEN_JIN,
						CustomerVisitFrg.class,
						CustomerVisitFrg.buildBundle(Cfg.VisitType.GEN_JIN, huifang_list, user_id));
			}
				break;
			// Loads the m_14 option labels and keys. With no options it returns at once, which
			// also skips super.onClick.
			case R.id.resistance_layout: {// 阻力
				clickView = v;
				ArrayList<String> values = new ArrayList<String>();
				ArrayList<String> keys = new ArrayList<String>();
				CustomerUtil.getSysValue(mContext, values, keys, "m_14");
				if (OtherUtils.listSize(values) == 0) {
					return;
				}
				ArrayList<Integer> position = new ArrayList<Integer>();
				// Recovers the current selection from the shown text. For example, "A C " with
				// values [A, B, C] gives positions [0, 2]. Split drops the trailing empty piece,
				// and labels not found are skipped.
				String value = resistance_tv.getText().toString();
				if (!TextUtils.isEmpty(value)) {
					String[] valueSlpit = value.split(" ");
					int count = valueSlpit.length;
					for (int i1 = 0; i1 < count; i1++) {
						if (values.indexOf(valueSlpit[i1]) >= 0) {
							position.add(values.indexOf(valueSlpit[i1]));
						}
					}
				}
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("values", values);
				bundle.putStringArrayList("keys", keys);
				bundle.putIntegerArrayList("curPosition", position);
				MultiChooseConditionsAct.LaunchActFroResult(this,
						CHOOSE_CONDITIONS_REQUESTCODE, bundle);
			}
				break;
			// Single-choice version: curPosition stays -1 when the label is empty or not among the
			// options.
			case R.id.m_13_layout: {
				clickView = v;
				ArrayList<String> values = new ArrayList<String>();
				ArrayList<String> keys = new ArrayList<String>();
				CustomerUtil.getSysValue(mContext, values, keys, "m_13");
				if (OtherUtils.listSize(values) == 0) {
					return;
				}
				String value = m_13_iv.getText().toString();
				int index = -1;
				if (!TextUtils.isEmpty(value)) {
					index = values.indexOf(value);
				}
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("values", values);
				bundle.putStringArrayList("keys", keys);
				bundle.putInt("curPosition", index);
				ChooseConditionsAct.LaunchActFroResult(this,
						CHOOSE_CONDITIONS_REQUESTCODE, bundle);
			}
				break;
			case R.id.contact_layout: {// 联系方式
				clickView = v;
				ArrayList<String> values = new ArrayList<String>();
				ArrayList<String> keys = new ArrayList<String>();
				CustomerUtil.getSysValue(mContext, values, keys, "m_15");
				if (OtherUtils.listSize(values) == 0) {
					return;
				}
				ArrayList<Integer> position = new ArrayList<Integer>();
				String value = contact_tv.getText().toString();
				if (!TextUtils.isEmpty(value)) {
					String[] valueSlpit = value.split(" ");
					int count = valueSlpit.length;
					for (int i1 = 0; i1 < count; i1++) {
						if (values.indexOf(valueSlpit[i1]) >= 0) {
							position.add(values.indexOf(valueSlpit[i1]));
						}
					}
				}
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("values", values);
				bundle.putStringArrayList("keys", keys);
				bundle.putIntegerArrayList("curPosition", position);
				MultiChooseConditionsAct.LaunchActFroResult(this,
						CHOOSE_CONDITIONS_REQUESTCODE, bundle);
			}
				break;
			// Opens the reminder-date screen with the stored yuyue_date, which refreshView uses
			// for the reminder icon.
			case R.id.right_image:
				FragmentSingleAct.LaunchActFroResult(this,
						REFRESH_DATA_REQUESTCODE, ChooseDataFrg.class,
						ChooseDataFrg.buildBundle(user_id,
								result.getValue("yuyue_date")));
				break;
			case R.id.remark_layout:
				FragmentSingleAct.LaunchActFroResult(this,
						REFRESH_DATA_REQUESTCODE, CustomerReamrkFrg.class,
						CustomerReamrkFrg.buildBundle(user_id,
								result.getValue("remark"),
								result.getValue("remark_url")));
				break;
			// Opened with LaunchAct rather than for a result, so returning from the transfer-path
			// screen does not reload the record.
			case R.id.tran_agent_layout: {
				Object object = result.info.get("cir_list");
				String s = mGson.toJson(object);
				ArrayList<CirList> cir_list = mGson.fromJson(s,
						new TypeToken<ArrayList<CirList>>() {
						}.getType());
				FragmentSingleAct.LaunchAct(mContext, TranAgentFrg.class,
						TranAgentFrg.buildBundle(cir_list));
			}
				break;

			default:
				break;
			}
			// Runs after each handled case, except the chooser cases that return early for lack of
			// options.
			super.onClick(v);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches are tested in order on request code and result code. super.onActivityResult
		// runs afterwards for every return.
		if (requestCode == CHOOSE_CONDITIONS_REQUESTCODE
				&& resultCode == Activity.RESULT_OK) {
			if (data != null && clickView != null) {
				final ConditionsResult result = (ConditionsResult) data
						.getSerializableExtra("result");
				// The clicked view's tag is both the server field name sent in the update and the
				// switch key in updateUserInfo. All three choosers share
				// CHOOSE_CONDITIONS_REQUESTCODE, so clickView is the only thing telling them
				// apart. A screen rebuilt meanwhile (e.g. on rotation) has none, and the result is
				// dropped.
				final String tag = (String) clickView.getTag();
				// The update carries the chosen key, not its label, under the field name taken
				// from the tag.
				HashMap<String, String> update = new HashMap<String, String>();
				String pro_code = App.getInstance().getProCode();
				update.put("user_id", user_id);
				update.put(tag, result.key);
				update.put("pro_code", pro_code);
				updateUserInfo(update, result, tag);
			}
		} else if (requestCode == REFRESH_DATA_REQUESTCODE
				&& resultCode == Activity.RESULT_OK) {
			pull_refresh_view.headerRefreshing();
		} else if (requestCode == REFRESH_GEN_JIN
				&& resultCode == Activity.RESULT_OK) {
			pull_refresh_view.headerRefreshing();
			// Reloads like the branch above and also marks the host activity with result code 99.
			getActivity().setResult(99);
		} else if (requestCode == 4
				&& resultCode == Activity.RESULT_OK) {
			// This branch reads a file path from the "result" extra. It compresses and uploads
			// that path when the path is non-empty.
			if (data != null) {
				String result = data
						.getStringExtra("result");
				if (!TextUtils.isEmpty(result)) {
					String pic = result;
					try {
						// If compression throws FileNotFoundException, nothing is uploaded and the
						// user is told.
						pic = PicUtil.compressImage(pic);
						fileUpload(pic);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						ExceptionHandler.toastException(mContext, "图片读取失败");
					}
				}
			}
		} else if (requestCode == 2
				&& resultCode == Activity.RESULT_OK) {
			// The file name comes from the tag that addPic(2, …) set before launching the camera.
			// The raw file is deleted after the upload task starts, and a FileNotFoundException
			// skips both the upload and the delete.
			String picName = (String) header_pic_tv.getTag();
			try {
				String pic = PicUtil.compressImage(PicUtil.IMAGE_FILE_SAVE_PATH
						+ picName);
				fileUpload(pic);
				(new File(PicUtil.IMAGE_FILE_SAVE_PATH + picName)).delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ExceptionHandler.toastException(mContext, "图片读取失败");
			}
		} else if (requestCode == REFRESH_DATA_REQUESTCODE
				&& resultCode == ChoosePhotoAct.FROM_CRAMER) {
			// The head-picture chooser returns FROM_CRAMER or FROM_PHOTO on REFRESH_DATA_REQUESTCODE.
			// These are checked after the RESULT_OK branch for the same request code, so only these
			// result codes reach addPic.
			addPic(2, header_pic_tv);
		} else if (requestCode == REFRESH_DATA_REQUESTCODE
				&& resultCode == ChoosePhotoAct.FROM_PHOTO) {
			addPic(4, header_pic_tv);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The result parameter shadows the field, so inside the callback result is the chooser's
	 * choice. The field keeps the last loaded record, and only detail.info is patched. The server
	 * message is shown as a toast whether the head reports failure or success.
	 */
	private void updateUserInfo(HashMap<String, String> update,
			final ConditionsResult result, final String tag) {
		new NetDataTask(mContext, NetBuilder.getInstance().getNetData(
				NetConst.URL_TARGET.EDIT_USER_INFO, update), new Command() {
			@Override
			public void requestCallback(NetData netData, Exception e) {
				// 更新数据
				if (e != null) {
					ExceptionHandler.toastException(mContext, e);
				} else {
					ExceptionHandler.toastException(mContext,
							netData.headInfo.msg);
					if (!netData.headInfo.isFailed()) {
						// 刷新
						detail.info.put(tag, result.key);
						if (TextUtils.equals(tag, "m_13")) {
							if (TextUtils.isEmpty(result.value)) {
								m_13_iv.setVisibility(View.GONE);
								m_13_tv.setVisibility(View.GONE);
							} else {
								m_13_iv.setVisibility(View.VISIBLE);
								m_13_tv.setVisibility(View.VISIBLE);
							}
							m_13_iv.setText(result.value);
							m_13_tv.setText(result.value);
						} else if (TextUtils.equals(tag, "m_14")) {
							resistance_tv.setText(result.value);
						} else if (TextUtils.equals(tag, "m_15")) {
							contact_tv.setText(result.value);
						}
					}
				}
			}
		}).execute();
	}

	/**
	 * The camera path names the file from the current milliseconds plus ".jpg", for example
	 * "1234567.jpg". It stores the name in the view's tag so the requestCode 2 branch can find the
	 * file.
	 */
	private void addPic(int type, ImageView iv) {
		if (type == 2) {// 拍照
			String picName = System.currentTimeMillis() + ".jpg";
			iv.setTag(picName);
			PicUtil.getPic(getActivity(), picName);
		} else if (type == 4) {// 图库
			PicUtil.getPicFromSelfAs(getActivity(), 1);
		}
	}

	/**
	 * Returns without a toast when the path is empty or the file is missing. After a successful
	 * upload, only the first returned URL is saved as the head picture through editUserPic, and an
	 * empty info list stops the chain there.
	 */
	private void fileUpload(String pic) {
		if (!TextUtils.isEmpty(pic)) {
			File file = new File(pic);
			if (file.exists()) {
				HashMap<String, File> upFile = new HashMap<String, File>();
				upFile.put(UPFILE, file);
				new NetDataTask(mContext, mContext
						.getString(R.string.upfile_message), NetBuilder
						.getInstance().getNetData(upFile), new Command() {
					public void requestCallback(NetData netData, Exception e) {
						if (e != null) {
							ExceptionHandler.toastException(mContext, e);
						} else {
							if (netData.headInfo.isFailed()) {
								ExceptionHandler.toastException(mContext,
										netData.headInfo.msg);
							} else {
								UpFileResult result = (UpFileResult) netData
										.getExtraObject();
								if (!OtherUtils.isListEmpty(result.info)) {
									String url = result.info.get(0).url;
									editUserPic(url);
								}
							}
						}
					}
				}).execute();
			}
		}
	}

	/**
	 * Saves url as headpic through EDIT_USER_INFO. On success it redraws the head picture, using
	 * the sex and age from the last loaded record for the placeholder. An empty url shows that
	 * placeholder alone.
	 */
	protected void editUserPic(final String url) {
		HashMap<String, String> update = new HashMap<String, String>();
		String pro_code = App.getInstance().getProCode();
		update.put("user_id", user_id);
		update.put("headpic", url);
		update.put("pro_code", pro_code);
		new NetDataTask(mContext, NetBuilder.getInstance().getNetData(
				NetConst.URL_TARGET.EDIT_USER_INFO, update), new Command() {
			@Override
			public void requestCallback(NetData netData, Exception e) {
				if (e != null) {
					ExceptionHandler.toastException(mContext, e);
				} else {
					ExceptionHandler.toastException(mContext,
							netData.headInfo.msg);
					if (!netData.headInfo.isFailed()) {
						String sex = result.getValue("sex");
						String age = result.getValue("age");
						// 刷新头像
						if (TextUtils.isEmpty(url)) {
							header_pic_tv.setImageResource(CustomerUtil
									.getAgeResId(sex + age));
						} else {
							ImageLoader
									.getInstance()
									.displayImage(
											url,
											header_pic_tv,
											DisplayImageOptionsCfg
													.getInstance()
													.getOptions(
															CustomerUtil
																	.getAgeResId(sex
																			+ age),
															new CircleRoundedBitmapDisplayer(
																	0)));
						}

					}
				}
			}
		}).execute();
	}

}
