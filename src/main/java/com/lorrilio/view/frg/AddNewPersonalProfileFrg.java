/*
 * Builds an editable personal-profile form from a list of dictionary entries and writes every edit
 * into the hosting activity's `profile` map. Each entry's first map key becomes a row code, and
 * the first `|`-separated part of its `type` picks a text field, a number field or a tappable
 * select row. A first pass must run before the rows are added: it builds `values`, which links a
 * first-level select to the dependent second-level row whose choices depend on it. Select rows
 * open a chooser activity with one shared request code. `onActivityResult` then writes the chosen
 * key back, redraws the age icon and resets any dependent row.
 */
package com.lorrilio.view.frg;

import static com.lorrilio.view.utils.OtherUtils.isMapEmpty;
import static com.lorrilio.view.utils.OtherUtils.listSize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilio.bean.ConditionsResult;
import com.lorrilio.bean.ProfileInfo;
import com.lorrilio.bean.SYSDictResult.PersonalProfile;
import com.lorrilio.bean.SYSDictResult.ValueInfo;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.view.R;
import com.lorrilio.view.act.AddNewPersonalProfileAct;
import com.lorrilio.view.act.ChooseAgeConditionsAct;
import com.lorrilio.view.act.ChooseConditionsAct;
import com.lorrilio.view.act.MultiChooseConditionsAct;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.utils.CustomerUtil;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.ViewUtils;
import com.lorrilio.view.widget.KeyboardListenRelativeLayout;
import com.lorrilio.view.widget.MyScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Hides the soft keyboard when the form scrolls while the keyboard is shown. When the keyboard
 * opens, it moves the cursor in the focused text field to the end of its text.
 */
public class AddNewPersonalProfileFrg extends BaseFrg implements
		MyScrollView.ScrollViewListener,
		KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener {

	/**
	 * Each element is expected to hold one entry; only the first key of its key set is used as the
	 * row code, and list order gives row order.
	 */
	private ArrayList<HashMap<String, PersonalProfile>> personal;
	private Gson mGson;
	private AddNewPersonalProfileAct parent;
	private LinearLayout content_layout;
	/**
	 * Holds only text and number fields, keyed by row code, so the cursor can be repositioned when
	 * the keyboard opens.
	 */
	private HashMap<String, EditText> views;
	/**
	 * Keyed by the first-level row code; `FirstV.key` inside is the code of the dependent
	 * second-level row.
	 */
	private HashMap<String, FirstV> values;
	/**
	 * Code of the chosen sex, seeded from the activity's `detail` and replaced when a sex row
	 * result returns; the age chooser refuses to open while it is empty.
	 */
	private String sex = "";
	/**
	 * Stays null when no row has the code `age`.
	 */
	private View ageView;
	/**
	 * Row most recently tapped; `onActivityResult` writes the chooser's result into this view.
	 */
	private View clickView;

	// 一级选项和二级选项
	class FirstV {
		String key;
		View fv;
		View sv; // 二级选项所在的框的view
		HashMap<String, HashMap<String, ValueInfo>> value;
	}

	/**
	 * `initView` reads these arguments back; `position` 0 also adds the sync switch row at the
	 * bottom.
	 */
	public static Bundle buildBundle(int position,
			ArrayList<HashMap<String, PersonalProfile>> personal) {
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putSerializable("personal", personal);
		return bundle;
	}

	@Override
	protected int contentView() {
		return R.layout.frg_personal_base_info;
	}

	@Override
	protected boolean titleBarVisible() {
		return false;
	}

	private MyScrollView sv;
	private KeyboardListenRelativeLayout keyboardLayout;

	@Override
	protected void initView(Bundle savedInstanceState) {
		// With no arguments, no maps or rows are built at all.
		if (getArguments() != null) {
			personal = (ArrayList<HashMap<String, PersonalProfile>>) getArguments()
					.getSerializable("personal");
			parent = (AddNewPersonalProfileAct) mContext;
			mGson = new Gson();
			views = new HashMap<String, EditText>();
			values = new HashMap<String, FirstV>();
			sex = parent.detail.getValue("sex");

			sv = (MyScrollView) findViewById(R.id.scroll_sv);
			sv.setScrollViewListener(this);
			keyboardLayout = (KeyboardListenRelativeLayout) findViewById(R.id.keyboardRelativeLayout);
			keyboardLayout.setOnKeyboardStateChangedListener(this);

			content_layout = (LinearLayout) findViewById(R.id.content_layout);

			// First pass only builds `values`; it must finish before any row is added, because
			// `addContentItemView` reads `values` to show first-level selections and to attach row
			// views.
			int count = listSize(personal);
			for (int i = 0; i < count; i++) {
				HashMap<String, PersonalProfile> per = personal.get(i);
				if (per == null || per.size() == 0)
					continue;
				String key = per.keySet().toArray()[0].toString();
				PersonalProfile file = per.get(key);
				if (file == null)
					continue;
				// A type such as `a|b` splits into two parts and marks a possible linked
				// first-level field; single-part types are skipped in this pass.
				String[] types = file.type.split("\\|");
				if (types.length > 1) {
					if (isMapEmpty(file.value))
						continue;
					FirstV fv = new FirstV();

					Object[] fkeys = file.value.keySet().toArray();
					HashMap<String, HashMap<String, ValueInfo>> svs = new HashMap<String, HashMap<String, ValueInfo>>();
					for (int j = 0; j < fkeys.length; j++) {
						String fkey = fkeys[j].toString();
						HashMap<String, ?> option = file.value.get(fkey);
						Object[] optionKeys = option.keySet().toArray();
						for (int m = 0; m < optionKeys.length; m++) {
							String optionKey = optionKeys[m].toString();
							// An option counts as linked only when it has exactly three keys. With
							// keys `name`, `del` and `K`, the map under `K` is parsed as the
							// second-level choices, and `K` becomes the dependent row code.
							if (optionKeys.length == 3) {
								if (!TextUtils.equals(optionKey, "name")
										&& !TextUtils.equals(optionKey, "del")) {
									Object childOptions = option.get(optionKey);
									// Round-tripping through JSON turns the loosely typed parsed
									// map into typed `ValueInfo` entries; on a parse failure the
									// trace is printed and the option is skipped.
									String result = mGson.toJson(childOptions);
									HashMap<String, ValueInfo> value = null;
									try {
										value = mGson
												.fromJson(
														result,
														new TypeToken<HashMap<String, ValueInfo>>() {
														}.getType());
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (value != null) {
										svs.put(fkey, value);
										// Each parsed option overwrites `fv.key`, so the last one
										// processed decides the dependent code.
										fv.key = optionKey;
									}
								}
							}
						}
					}

					// A field with no parsable second-level choices gets no `FirstV` and behaves
					// as a plain select.
					if (isMapEmpty(svs))
						continue;
					fv.value = svs;
					values.put(key, fv);
				}
			}

			// 添加项
			for (int i = 0; i < count; i++) {
				HashMap<String, PersonalProfile> per = personal.get(i);
				if (per == null || per.size() == 0)
					continue;
				String key = per.keySet().toArray()[0].toString();
				PersonalProfile file = per.get(key);
				if (file == null)
					continue;
				file.code = key; // 条目类型，eg：age
				// Only the final row is flagged as last, which hides its divider line.
				addContentItemView(file, i == count - 1);
			}

			// 底部填充
			View emptyView = View.inflate(mContext,
					R.layout.item_add_new_customer_normal, null);
			emptyView.setVisibility(View.GONE);
			content_layout.addView(emptyView);

			// Defaults to -1 when absent, so only an explicit 0 shows the switch.
			int position = getArguments().getInt("position", -1);
			if (position == 0) {
				View v = View.inflate(mContext, R.layout.item_switch_phone_view,
						null);
				TextView switch_tv = (TextView) v.findViewById(R.id.switch_tv);
				// `save` starts false, so the switch starts selected; `onClick` flips both
				// together.
				switch_tv.setSelected(!save);
				switch_tv.setOnClickListener(this);
				content_layout.addView(v);
			}
		}
	}

	private boolean save = false;

	public boolean isSave() {
		return save;
	}

	/**
	 * Skips entries whose `del` is `yes`. Otherwise it registers the code in the activity's
	 * `profile` with the current `detail` value before choosing a layout. An unrecognised type
	 * still gets a `profile` entry but adds no view.
	 */
	private void addContentItemView(final PersonalProfile file, boolean isLast) {
		if (file == null || TextUtils.equals(file.del, "yes"))
			return;

		View v = null;
		ProfileInfo info = new ProfileInfo();
		info.must = file.must;
		info.name = file.name;
		info.value = parent.detail.getValue(file.code);
		parent.profile.put(file.code, info);

		String type = file.type.split("\\|")[0];
		if (TextUtils.equals(type, "text-word")) {
			v = View.inflate(mContext, R.layout.item_add_new_customer_edit_text,
					null);
			final EditText type_tv = (EditText) v.findViewById(R.id.type_tv);
			String value = parent.detail.getValue(file.code);
			// A stored `0` is shown as an empty field rather than a literal zero.
			if (TextUtils.equals("0", value)) {
				value = "";
			}
			type_tv.setText(value);
			Editable e = type_tv.getEditableText();
			// Puts the cursor after any prefilled text.
			type_tv.setSelection(e.toString().length());

			type_tv.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Every keystroke writes the whole current text into the profile.
					putValue(file, s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			views.put(file.code, type_tv);
		} else if (TextUtils.equals(type, "text-num")) {
			v = View.inflate(mContext,
					R.layout.item_add_new_customer_edit_number, null);
			final EditText type_tv = (EditText) v.findViewById(R.id.type_tv);
			String value = parent.detail.getValue(file.code);
			if (TextUtils.equals("0", value)) {
				value = "";
			}
			type_tv.setText(value);
			Editable e = type_tv.getEditableText();
			type_tv.setSelection(e.toString().length());

			type_tv.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					putValue(file, s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			views.put(file.code, type_tv);
		} else if (TextUtils.equals(type, "select-sigle")
				|| TextUtils.equals(type, "select-mulit")) {
			v = View.inflate(mContext, R.layout.item_add_new_customer_click,
					null);
			TextView value_tv = (TextView) v.findViewById(R.id.type_tv);

			// For a first-level row, `detail` holds only the second-level key. The shown
			// first-level value is the option whose choices contain that key with `del` equal to
			// `no`. Example: if `detail` gives `12` for `fv.key` and option `3` holds choice `12`,
			// the row shows `3`, and `3` is stored.
			String value = "";
			if (!isMapEmpty(values) && values.containsKey(file.code)) {
				FirstV fv = values.get(file.code);
				String s = parent.detail.getValue(fv.key);
				if (fv != null && !isMapEmpty(fv.value)) {
					Object[] sKeys = fv.value.keySet().toArray();
					for (int i = 0; i < sKeys.length; i++) {
						String sKey = sKeys[i].toString();
						HashMap<String, ValueInfo> vi = fv.value.get(sKey);

						if (!isMapEmpty(vi) && vi.containsKey(s)) {
							ValueInfo vv = vi.get(s);
							if (vv != null) {
								if (vv.del.equals("no")) {
									value = sKey;
									putValue(file, value);
									break;
								}
							}
						}
					}
				} else {
					// No linked choices were parsed, so the stored value is shown directly.
					value = parent.detail.getValue(file.code);
				}
			} else {
				value = parent.detail.getValue(file.code);
			}

			ViewUtils.upViewData(mContext, value_tv, value, file);

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					contentItemClick(v);
				}
			});
		}

		if (v != null) {
			TextView must_tv = (TextView) v.findViewById(R.id.must_tv);
			// `INVISIBLE`, unlike `GONE`, keeps the marker's space, so titles stay aligned across
			// rows.
			if ((file.must).equals("yes")) {
				must_tv.setVisibility(View.VISIBLE);
			} else {
				must_tv.setVisibility(View.INVISIBLE);
			}

			TextView item_title_tv = (TextView) v.findViewById(R.id.value_tv);
			item_title_tv.setText(file.name);

			// The tag carries the `PersonalProfile` that the click handler and the result handler
			// read back.
			v.setTag(file);
			if (TextUtils.equals("age", file.code)) {
				ageView = v;
				String sex = parent.detail.getValue("sex");
				String age = parent.detail.getValue("age");
				// The icon resource is looked up from sex and age concatenated; an age of `0`
				// shows no icon.
				if (!TextUtils.isEmpty(sex + age)) {
					if (!TextUtils.equals(age, "0")) {
						ImageView header = (ImageView) ageView
								.findViewById(R.id.view_iv);
						header.setBackgroundResource(CustomerUtil
								.getAgeResId(sex + age));
						header.setVisibility(View.VISIBLE);
					}
				}
			}
			if (isLast) {
				v.findViewById(R.id.line_v).setVisibility(View.GONE);
			}

			// A row whose code is a `values` key becomes that entry's first-level view. Otherwise
			// it becomes the second-level view of every `FirstV` whose `key` equals its code.
			if (!isMapEmpty(values)) {
				if (values.containsKey(file.code)) {
					FirstV fv = values.get(file.code);
					fv.fv = v;
					values.put(file.code, fv);
				} else {
					Object[] vKeys = values.keySet().toArray();
					for (int i = 0; i < vKeys.length; i++) {
						String vkey = vKeys[i].toString();
						FirstV fv = values.get(vkey);
						if (fv.key.equals(file.code)) {
							fv.sv = v;
							values.put(vkey, fv);
						}
					}
				}
			}
			content_layout.addView(v);
		}
	}

	/**
	 * Remembers the tapped row, collects its options and returns silently if there are none. The
	 * chooser depends on the code (`age`) or the type (single or multi). `curPosition` is the
	 * index of the shown text among the option names, or -1 when the text is empty or not found.
	 */
	protected void contentItemClick(View v) {
		clickView = v;
		PersonalProfile file = (PersonalProfile) v.getTag();

		TextView value_tv = (TextView) v.findViewById(R.id.type_tv);
		String value = value_tv.getText().toString();
		ArrayList<String> values = new ArrayList<String>();
		ArrayList<String> keys = new ArrayList<String>();

		getSysValue(file, keys, values);

		if (listSize(values) == 0) {
			return;
		}

		if (TextUtils.equals(file.code, "age")) {
			// Age choices depend on sex, so a toast asks for sex first and no chooser opens.
			if (TextUtils.equals(sex, "")) {
				Toast.makeText(mContext, "请选选择客户性别", Toast.LENGTH_SHORT).show();
			} else {
				// The trailing unit character is stripped so the text can match the bare option
				// names.
				value = value.replace("岁", "");
				int index = -1;
				if (!TextUtils.isEmpty(value)) {
					index = values.indexOf(value);
				}
				Bundle bundle = new Bundle();
				bundle.putInt("curPosition", index);
				bundle.putStringArrayList("values", values);
				bundle.putStringArrayList("keys", keys);
				bundle.putString("sex", sex);

				ChooseAgeConditionsAct.LaunchActFroResult(this,
						CHOOSE_CONDITION_REQUESTCODE, bundle);
			}
		} else {
			String type = file.type.split("\\|")[0];
			if (TextUtils.equals(type, "select-sigle")) { //单选

				int index = -1;
				if (!TextUtils.isEmpty(value)) {
					index = values.indexOf(value);
				}
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("values", values);
				bundle.putStringArrayList("keys", keys);
				bundle.putInt("curPosition", index);

				ChooseConditionsAct.LaunchActFroResult(this,
						CHOOSE_CONDITION_REQUESTCODE, bundle);
			} else if (TextUtils.equals(type, "select-mulit")) { //多选
				// Shown text is split on spaces and each piece is mapped to its index. With values
				// `[A, B, C]` and text `A C`, the positions are `[0, 2]`; unmatched pieces are
				// dropped.
				ArrayList<Integer> position = new ArrayList<Integer>();
				if (!TextUtils.isEmpty(value)) {
					String[] valueSlpit = value.split(" ");
					for (int i = 0, count = valueSlpit.length; i < count; i++) {
						if (values.indexOf(valueSlpit[i]) >= 0) {
							position.add(values.indexOf(valueSlpit[i]));
						}
					}
				}

				Bundle bundle = new Bundle();
				bundle.putStringArrayList("values", values);
				bundle.putStringArrayList("keys", keys);
				bundle.putIntegerArrayList("curPosition", position);

				MultiChooseConditionsAct.LaunchActFroResult(this,
						CHOOSE_CONDITION_REQUESTCODE, bundle);
			}
		}
	}

	/**
	 * Fills `keys` and `values` as index-aligned lists, so a chooser position maps back to an
	 * option key. A second-level row takes its options from the choices of the currently selected
	 * first-level value; any other row takes them from its own `value` map.
	 */
	private void getSysValue(PersonalProfile file, ArrayList<String> keys,
			ArrayList<String> values) {
		if (!isMapEmpty(file.value)) {
			String fkey = "";
			if (!isMapEmpty(this.values)) {
				Object[] fKeys = this.values.keySet().toArray();

				for (int i = 0; i < fKeys.length; i++) {
					String fky = fKeys[i].toString();
					FirstV hv = this.values.get(fky);

					if (hv.key.equals(file.code)) {
						fkey = fky;
						break;
					}
				}
			}
			if (!TextUtils.isEmpty(fkey)) {
				if (this.values.containsKey(fkey)) {
					FirstV fv = this.values.get(fkey);
					if (fv != null && fv.fv != null) {
						TextView tv = (TextView) fv.fv.findViewById(R.id.type_tv);
						// With no first-level choice yet, a toast names the first-level field and
						// both lists stay empty, so the caller opens nothing.
						if (TextUtils.isEmpty(tv.getText().toString())) {
							String name = "";
							int count = OtherUtils.listSize(personal);
							for (int i = 0; i < count; i++) {
								HashMap<String, PersonalProfile> per = personal
										.get(i);
								if (per == null || per.size() == 0)
									continue;
								String key = per.keySet().toArray()[0]
										.toString();
								if (TextUtils.equals(fkey, key)) {
									PersonalProfile pp = per.get(key);
									name = pp.name;
									break;
								}
							}
							if (!TextUtils.isEmpty(name))
								ExceptionHandler.toastException(mContext,
										"请选择" + name);
							return;
						}
						// `profile` stores the selected first-level key, which indexes `fv.value`.
						String value = parent.profile.get(fkey).value;
						if (!isMapEmpty(fv.value)) {
							HashMap<String, ValueInfo> sys = fv.value.get(value);
							if (!isMapEmpty(sys)) {
								Object[] vKeys = sys.keySet().toArray();
								// A natural string sort, so for example `10` comes before `2`.
								Arrays.sort(vKeys);
								for (int j = 0; j < vKeys.length; j++) {
									String vKey = (String) vKeys[j];
									ValueInfo lv = sys.get(vKey);
									if (lv.del.equals("no")) {
										keys.add(vKey);
										values.add(lv.name);
									}
								}
							}
						}
					}
				}
			} else {
				Object[] vKeys = file.value.keySet().toArray();
				vKeys = OtherUtils.sort(vKeys);
				for (int j = 0; j < vKeys.length; j++) {
					String vKey = (String) vKeys[j];
					HashMap<String, ?> value = file.value.get(vKey);
					if (value != null && value.size() > 0) {
						String name = String.valueOf(value.get("name"));
						String del = String.valueOf(value.get("del"));
						if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(del)) {
							// Only options whose `del` is exactly `no` are offered.
							if (del.equals("no")) {
								keys.add(vKey);
								values.add(name);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * All three choosers share this code; `clickView` tells which row the result belongs to.
	 */
	public static int CHOOSE_CONDITION_REQUESTCODE = 88;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == CHOOSE_CONDITION_REQUESTCODE)
				&& (resultCode == Activity.RESULT_OK)) {
			// A screen rebuilt meanwhile (e.g. on rotation) has no clicked view, and the result is
			// dropped.
			if (data != null && clickView != null) {
				ConditionsResult result = (ConditionsResult) data
						.getSerializableExtra("result");

				TextView value_tv = (TextView) clickView
						.findViewById(R.id.type_tv);
				value_tv.setText(result.value);
				// The key is kept on the text view's tag; the sex branch below reads the age key
				// from the age row's tag.
				value_tv.setTag(result.key);
				PersonalProfile file = (PersonalProfile) clickView.getTag();

				if (TextUtils.equals("sex", file.code)) {
					sex = result.key;
				}
				// A page without an age row has no age icon to redraw.
				if (TextUtils.equals("sex", file.code) && ageView != null) {
					TextView age_tv = (TextView) ageView
							.findViewById(R.id.type_tv);
					String age = (String) age_tv.getTag();
					// The age row's tag is empty until an age has been chosen on this screen, so
					// only the sex decides the icon.
					if (TextUtils.isEmpty(age)) {
						age = "";
					}
					ImageView header = (ImageView) ageView
							.findViewById(R.id.view_iv);
					if (!TextUtils.isEmpty(sex)) {
						header.setBackgroundResource(CustomerUtil
								.getAgeResId(sex + age));
						header.setVisibility(View.VISIBLE);
					} else {
						header.setVisibility(View.GONE);
					}
				}

				if (TextUtils.equals("age", file.code)) {
					ImageView header = (ImageView) ageView
							.findViewById(R.id.view_iv);
					header.setBackgroundResource(CustomerUtil
							.getAgeResId(sex + result.key));
					header.setVisibility(View.VISIBLE);
				}

				// The profile stores the chosen key, not the display name.
				putValue(file, result.key);
				ViewUtils.upViewData(mContext, value_tv, result.key, file);

				// When a first-level row changes, its dependent row shows the first choice with
				// `del` `no` in the map's iteration order, which is not sorted. An empty key or no
				// choices clears it, both on screen and in the profile.
				if (!isMapEmpty(values) && values.containsKey(file.code)) {
					FirstV fv = values.get(file.code);
					if (fv == null || fv.sv == null)
						return;
					TextView tv = (TextView) fv.sv.findViewById(R.id.type_tv);
					tv.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(result.key)) {
						tv.setText("");
						// The code-based `putValue` only updates codes already in the profile and
						// never adds new ones.
						putValue(fv.key, "");
					} else if (!isMapEmpty(fv.value)) {
						HashMap<String, ValueInfo> lv = fv.value.get(result.key);
						if (!isMapEmpty(lv)) {
							Object[] lkeys = lv.keySet().toArray();
							for (int i = 0; i < lkeys.length; i++) {
								String lk = (String) lkeys[i];
								ValueInfo value = lv.get(lk);
								if (value.del.equals("no")) {
									tv.setText(value.name);
									putValue(fv.key, lk);
									break;
								}
							}
						} else {
							tv.setText("");
							putValue(fv.key, "");
						}
					} else {
						tv.setText("");
						putValue(fv.key, "");
					}
				}
			}
		}
		// Runs for every request, including ones this fragment ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_tv:
			TextView tv = (TextView) v;
			save = !save;
			tv.setSelected(!save);
			ExceptionHandler.toastException(
					mContext,
					save ? "联系人同步到手机通讯录"
							: "联系人不同步到手机通讯录");
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onScrollChanged() {
		// -3：键盘显示
		if (keyboardLayout.getSoftState() == -3) {
			// Scrolling dismisses the keyboard.
			OtherUtils.closeSoftKey(getActivity());
		}
	}

	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy) {

	}

	@Override
	public void onKeyboardStateChanged(int state) {
		switch (state) {
		case -2: // 键盘隐藏
			sv.setShow(false);
			break;
		case -3: // 键盘显示
			sv.setShow(true);
			// Moves the cursor to the end of whichever text field holds focus.
			Object[] keys = views.keySet().toArray();
			for (int i = 0; i < views.size(); i++) {
				EditText tv = views.get(keys[i]);
				if (tv.isFocused()) {
					Editable end = tv.getText();
					tv.setSelection(end.toString().length());
				}
			}
			break;
		}
	}

	/**
	 * Creates the profile map on first use, then updates the existing entry's value or adds a new
	 * entry carrying `must` and `name` from the field.
	 */
	private void putValue(PersonalProfile file, String value) {
		if (parent.profile == null) {
			parent.profile = new LinkedHashMap<String, ProfileInfo>();
		}

		ProfileInfo info = null;
		if (parent.profile.containsKey(file.code)) {
			info = parent.profile.get(file.code);
			info.value = value;
		} else {
			info = new ProfileInfo();
			info.must = file.must;
			info.name = file.name;
			info.value = value;
		}
		parent.profile.put(file.code, info);
	}

	/**
	 * Unknown codes are ignored, so a dependent row only updates if it was registered earlier by
	 * `addContentItemView`.
	 */
	private void putValue(String code, String value) {
		if (parent.profile == null) {
			parent.profile = new LinkedHashMap<String, ProfileInfo>();
		}

		if (parent.profile.containsKey(code)) {
			ProfileInfo info = parent.profile.get(code);
			info.value = value;
			parent.profile.put(code, info);
		}
	}
}
