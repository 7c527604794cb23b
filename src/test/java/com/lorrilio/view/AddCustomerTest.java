/*
 * Runs the add-customer flow end to end against the SalesServer double and a device contacts
 * double: entering a phone number, the profile form and its pickers, picking a number from the
 * phone's contacts, and syncing the new customer into them. Each test gets a fresh
 * ContactsProvider from the @Before step, and checks read customers back from shared server state
 * by phone. The helpers locate form rows by their visible label: find walks the view tree for a
 * visible TextView with that text, row climbs two parents from it, and value and typeRow act on
 * the row's type_tv.
 */
package com.lorrilio.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrilio.AppCase;
import com.lorrilio.bean.ContactsInfo;
import com.lorrilio.view.act.AddNewPersonalProfileAct;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.act.MainActivity;
import com.lorrilio.view.act.SearchContactsAct;
import com.lorrilio.view.dialog.UserHasExistDialog;

import device.ContactsProvider;
import salesserver.SalesServer;

/**
 * 添加客户：查手机号、客户资料表、从手机通讯录选号码、同步到通讯录
 */
public class AddCustomerTest extends AppCase {
	/**
	 * Replaced before every test. Tests add entries and read contacts() back as name and phone
	 * pairs, with the name at index 0 and the phone at index 1.
	 */
	private ContactsProvider contacts;

	@Before
	public void device() {
		contacts = ContactsProvider.install();
	}

	/** 客户页头部“添加客户”：新号码 → 资料表（选择器、先选性别再选年龄）→ 确定 → 存下并打开客户档案；同步开着时写进手机通讯录 */
	@Test
	public void addByPhone() throws Exception {
		MainActivity main = login();
		tab(main, 2);
		// Parsed from the customer tab before adding, so the later check can expect exactly one
		// more.
		int before = Integer.parseInt(unvisited(main));
		click(main, R.id.add_new_cus_layout);
		Activity add = next();
		type(add, R.id.phone_et, "13755550001");
		click(add, R.id.ok_btn);
		// The phone-entry screen finishes once the number is accepted and hands over to the
		// profile form.
		assertTrue(add.isFinishing());

		AddNewPersonalProfileAct form = next();
		assertEquals("13755550001", value(form, "手机"));
		typeRow(form, "姓名", "钱进");
		// Sex comes before age because the form refuses the age picker until a sex is set, as
		// requiredFieldsAndPickerRules shows.
		choose(form, row(form, "性别"), 0); // 男
		choose(form, row(form, "年龄"), 2); // 30-40
		assertEquals("30-40岁", value(form, "年龄"));
		choose(form, row(form, "来源"), 1); // 朋友介绍
		choose(form, row(form, "意向等级"), 0); // A级
		choose(form, row(form, "联系方式"), 0, 2); // 电话 微信
		assertEquals("电话 微信", value(form, "联系方式"));
		// Turning the sync switch on is what makes the save also write the phone contact; the
		// toast confirms the switch.
		click(form, R.id.switch_tv);
		assertEquals("联系人同步到手机通讯录", toast());
		click(form, R.id.right_tv);

		assertEquals("添加客户成功", toast());
		assertTrue(form.isFinishing());
		JsonObject c = customerByPhone("13755550001");
		assertEquals("钱进", str(c, "name"));
		assertEquals("S1", str(c, "sales"));
		// Every stored code here is the chosen index plus one: sex 0 becomes 1, age 2 becomes 3,
		// source 1 becomes 2, level 0 becomes 1, and contact methods 0 and 2 become 1,3.
		assertEquals("1", str(c, "sex"));
		assertEquals("3", str(c, "age"));
		assertEquals("2", str(c, "addsource"));
		assertEquals("1", str(c, "m_13"));
		assertEquals("1,3", str(c, "m_15"));
		// After saving, the app opens the new customer's record, keyed by the id the server
		// assigned.
		Activity record = next();
		assertEquals(str(c, "id"), record.getIntent().getStringExtra("user_id"));
		assertTrue(shows(record, "钱进"));
		assertEquals("钱进", contacts.contacts().get(0)[0]);
		assertEquals("13755550001", contacts.contacts().get(0)[1]);

		// 回到客户页：未到访客户多了一位，搜索也找得到
		tab(main, 0);
		tab(main, 2);
		assertEquals(String.valueOf(before + 1), unvisited(main));
		click(main, R.id.search_layout);
		Activity search = next();
		type(search, R.id.search_key_et, "钱进");
		click(search, R.id.finish_tv);
		assertNotNull(find(search.getWindow().getDecorView(), "钱进", R.id.name_tv));
	}

	/** 待办页标题的图标：从手机通讯录选号码（按名字、首字母、号码过滤，按字母跳），号码和名字带进资料表 */
	@Test
	public void pickPhoneFromContacts() throws Exception {
		// This adds 26 contacts, A先生 to Z先生, and the two below make the 28 list rows. Each phone
		// is 1360000 followed by 1000 plus the letter's char code; for example, 'A' (65) gives
		// 13600001065.
		for (char l = 'A'; l <= 'Z'; l++) {
			contacts.add(l + "先生", "1360000" + (1000 + l));
		}
		// The spaced number is expected back without spaces once picked, as 13800139001 further
		// down.
		contacts.add("张三", "138 0013 9001");
		contacts.add("李四", "13800139002");
		MainActivity main = login();
		click(main, R.id.right_image);
		Activity add = next();
		click(add, R.id.phone_iv);
		SearchContactsAct sc = next();
		ListView lv = (ListView) sc.findViewById(R.id.lv_only);
		assertEquals(28, lv.getAdapter().getCount());

		type(sc, R.id.search_key_et, "李");
		assertEquals("李四", contact(lv, 0).name);
		// zs matches 张三 by pinyin initials, and 9002 matches by phone digits.
		type(sc, R.id.search_key_et, "zs");
		assertEquals("张三", contact(lv, 0).name);
		type(sc, R.id.search_key_et, "9002");
		assertEquals("李四", contact(lv, 0).name);
		assertEquals(1, lv.getAdapter().getCount());
		type(sc, R.id.search_key_et, "王");
		assertEquals("未搜索到联系人", text(sc, R.id.no_content_tv));
		type(sc, R.id.search_key_et, "");
		assertEquals(28, lv.getAdapter().getCount());

		View bar = sc.findViewById(R.id.side_bar);
		// The side bar is split into 27 equal slots, and the touch lands in the middle of slot 13
		// (0-based), which the assertion below expects to be M. For example, a 270-pixel bar gives
		// y = 270 × 13.5 / 27 = 135.
		float y = bar.getHeight() * (13 + 0.5f) / 27; // "M"
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		// Lets the touch handling run its posted work before the letter overlay and list position
		// are checked.
		idle();
		assertEquals("M", text(sc, R.id.dialog));
		assertEquals("M先生", contact(lv, lv.getFirstVisiblePosition()).name);

		type(sc, R.id.search_key_et, "张");
		// Filtering first makes row 0 the 张三 entry, whose spaced number must arrive without
		// spaces.
		tapRow(lv, 0);
		back(add, sc);
		assertEquals("13800139001", text(add, R.id.phone_et));
		click(add, R.id.ok_btn);
		AddNewPersonalProfileAct form = next();
		assertEquals("张三", value(form, "姓名"));
		assertEquals("13800139001", value(form, "手机"));
	}

	/** 通讯录开着时添加页被重建（如转屏）：选回的号码照样填进来 */
	@Test
	public void pickPhoneAfterRecreate() throws Exception {
		contacts.add("张三", "13800139001");
		click(login(), R.id.right_image);
		// The add screen is built by hand from the intent that the header click started, so the
		// test holds its controller and can recreate it.
		ActivityController<FragmentSingleAct> add = Robolectric.buildActivity(FragmentSingleAct.class, nextIntent()).setup();
		idle();
		click(add.get(), R.id.phone_iv);
		// The pick request is captured and the contacts screen launched from it directly, so its
		// result can be delivered after the recreate instead of before.
		IntentForResult pick = shadowOf(add.get()).getNextStartedActivityForResult();
		SearchContactsAct sc = launch(SearchContactsAct.class, pick.intent);
		tapRow((ListView) sc.findViewById(R.id.lv_only), 0);
		add.recreate();
		idle();
		// Delivering the stored result code and intent to the recreated activity checks that the
		// number reaches the page that exists after recreation.
		shadowOf(add.get()).callOnActivityResult(pick.requestCode, shadowOf(sc).getResultCode(), shadowOf(sc).getResultIntent());
		idle();
		assertEquals("13800139001", text(add.get(), R.id.phone_et));
	}

	/** 已在通讯录里的号码（空格写法不同也算）不再写一遍 */
	@Test
	public void syncSkipsPhoneAlreadyInContacts() throws Exception {
		contacts.add("张三", "138 0013 9001");
		AddNewPersonalProfileAct form = form("13800139001");
		fillRequired(form, "张三丰");
		click(form, R.id.switch_tv);
		click(form, R.id.right_tv);
		assertEquals("添加客户成功", toast());
		// Still one contact, because 13800139001 equals the stored 138 0013 9001 once spaces are
		// ignored. The existing name is kept.
		assertEquals(1, contacts.contacts().size());
		assertEquals("张三", contacts.contacts().get(0)[0]);
	}

	/** 别的置业顾问的客户：弹框写明归属，不进资料表 */
	@Test
	public void phoneOfAnotherSales() throws Exception {
		Activity add = addScreen();
		type(add, R.id.phone_et, "13912340019");
		click(add, R.id.ok_btn);
		// No next activity: a number owned by another salesperson stops at the dialog instead of
		// opening the form.
		assertNull(nextIntent());
		assertFalse(add.isFinishing());
		UserHasExistDialog d = dialog(add);
		assertTrue(shows(d.getView(), "该客户已被其他置业顾问登记"));
		// Only the prefix is compared; the added time after it is not fixed.
		assertTrue(((TextView) d.getView().findViewById(R.id.user_desc)).getText().toString().startsWith("客户所属销售：林雅\n客户添加时间："));
		click(d.getView().findViewById(R.id.ok_btn));
		// Pressing ok removes the dialog fragment, so isAdded turns false.
		assertFalse(d.isAdded());
	}

	/** 弹框开着时界面重建（如旋转）：沿用原来的添加页碎片，弹框还在、能关掉 */
	@Test
	public void recreateKeepsPageAndDialog() throws Exception {
		MainActivity main = login();
		click(main, R.id.right_image);
		ActivityController<FragmentSingleAct> c = Robolectric.buildActivity(FragmentSingleAct.class, nextIntent()).setup();
		type(c.get(), R.id.phone_et, "13912340019");
		click(c.get(), R.id.ok_btn);
		// The activity is recreated while the dialog is open. dialog() must then find it in the
		// new activity, either at top level or as a child tagged has_user_dialog.
		c.recreate();
		idle();
		UserHasExistDialog d = dialog(c.get());
		click(d.getView().findViewById(R.id.ok_btn));
		assertFalse(d.isAdded());
	}

	/** 进程重建后没有碎片可显示：返回键照样关掉界面 */
	@Test
	public void backClosesSingleScreenWithoutPage() {
		// Setting mCls to null gives the restarted-process case this test covers; back must still
		// finish the activity.
		ReflectionHelpers.setStaticField(FragmentSingleAct.class, "mCls", null);
		FragmentSingleAct act = launch(FragmentSingleAct.class);
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	/** 本人的流失客户：资料表带出服务器的资料，确定后客户回到本人名下；同步没开不写通讯录 */
	@Test
	public void lostCustomerOfThisSales() throws Exception {
		Activity add = addScreen();
		type(add, R.id.phone_et, "13912340023");
		click(add, R.id.ok_btn);
		AddNewPersonalProfileAct form = next();
		// The form is prefilled from the server's record for this number. Saving keeps id 23
		// instead of creating another customer.
		assertEquals("郑凯", value(form, "姓名"));
		assertEquals("男", value(form, "性别"));
		assertEquals("网络广告", value(form, "来源"));
		click(form, R.id.right_tv);
		assertEquals("添加客户成功", toast());
		JsonObject c = customerByPhone("13912340023");
		assertEquals("23", str(c, "id"));
		assertEquals("S1", str(c, "sales"));
		assertEquals("23", next().getIntent().getStringExtra("user_id"));
		assertTrue(contacts.contacts().isEmpty()); // 同步开关默认关
	}

	/** 手机号检查：空、1 开头不是 11 位（添加页与资料表都查）；资料表里改成已有客户的号码 → 弹框 */
	@Test
	public void phoneChecks() throws Exception {
		Activity add = addScreen();
		click(add, R.id.ok_btn);
		assertEquals("请输入客户手机号", toast());
		// Seven digits fail the 11-digit rule. The form applies the same rule to its phone row
		// below, where 10 digits are refused.
		type(add, R.id.phone_et, "1375555");
		click(add, R.id.ok_btn);
		assertEquals("请输入合法的手机号", toast());
		assertNull(nextIntent());

		type(add, R.id.phone_et, "13755550002");
		click(add, R.id.ok_btn);
		AddNewPersonalProfileAct form = next();
		fillRequired(form, "孙悦");
		typeRow(form, "手机", "1375555000");
		click(form, R.id.right_tv);
		assertEquals("请输入合法的手机号", toast());
		// This number already belongs to this salesperson, so saving opens the dialog, and
		// 13755550002 is never created.
		typeRow(form, "手机", "13912340001");
		click(form, R.id.right_tv);
		assertTrue(shows(dialog(form).getView(), "该客户已是您的客户"));
		assertNull(customerByPhone("13755550002"));
	}

	/** 必填项（含只在打开过的页签里的）、年龄要先选性别、二级选项随一级 */
	@Test
	public void requiredFieldsAndPickerRules() throws Exception {
		AddNewPersonalProfileAct form = form("13755550003");
		// Validation reports one missing field at a time: name, then sex. The budget on the 购房意向
		// tab is only demanded once that tab has been opened.
		click(form, R.id.right_tv);
		assertEquals("请输入姓名", toast());
		typeRow(form, "姓名", "严宽");
		click(form, R.id.right_tv);
		assertEquals("请输入性别", toast());
		click(row(form, "年龄"));
		assertEquals("请选选择客户性别", toast());
		// Tapping age with no sex only shows a toast; no picker is started.
		assertNull(nextIntent());

		fillRequired(form, "严宽");
		click(tab(form, "家庭情况"));
		// 居住片区 is refused until 居住区域 is chosen. Choosing area index 1 fills in that area's first
		// district automatically.
		click(row(form, "居住片区"));
		assertEquals("请选择居住区域", toast());
		choose(form, row(form, "居住区域"), 1); // 城西区
		assertEquals("西山片区", value(form, "居住片区"));
		click(tab(form, "购房意向"));
		click(form, R.id.right_tv);
		assertEquals("请输入预算总价(万)", toast());
		typeRow(form, "预算总价(万)", "200");
		click(form, R.id.right_tv);
		assertEquals("添加客户成功", toast());
		JsonObject c = customerByPhone("13755550003");
		// The budget is saved as typed. Area index 1 is saved as 2, and the auto-filled district
		// as 3.
		assertEquals("200", str(c, "m_18"));
		assertEquals("2", str(c, "m_20"));
		assertEquals("3", str(c, "m_21"));
	}

	/** 项目资料删掉了年龄一项：选性别不再去画年龄图标 */
	@Test
	public void sexWithoutAgeRow() throws Exception {
		// Marks the age entry in the shared server dictionary as deleted before the form loads.
		// The form then has no age row, and choosing a sex must still work.
		SalesServer.shared().obj("dicts").getAsJsonObject("P001").getAsJsonArray("pro_dict_new").get(0).getAsJsonObject()
				.getAsJsonArray("基本信息").get(3).getAsJsonObject().getAsJsonObject("age").addProperty("del", "yes");
		AddNewPersonalProfileAct form = form("13755550004");
		choose(form, row(form, "性别"), 1);
		assertEquals("女", value(form, "性别"));
	}

	// ---------------------------------------------------------------- 辅助

	/** 客户页“未到访客户”一行的人数 */
	private static String unvisited(Activity main) {
		// Finds the label by both text and id, then reads the count from the value view under the
		// same parent. A label that is not visible makes this throw NullPointerException.
		View name = find(main.getWindow().getDecorView(), "未到访客户", R.id.item_name_tv);
		return ((TextView) ((View) name.getParent()).findViewById(R.id.item_value_tv)).getText().toString();
	}

	private Activity addScreen() throws Exception {
		MainActivity main = login();
		click(main, R.id.right_image);
		return next();
	}

	/**
	 * Submits the phone on the add screen and returns the profile form that opens next.
	 */
	private AddNewPersonalProfileAct form(String phone) throws Exception {
		Activity add = addScreen();
		type(add, R.id.phone_et, phone);
		click(add, R.id.ok_btn);
		return next();
	}

	/** 基本信息页的必填项：姓名、性别男、来源自然来访、意向等级A级 */
	private void fillRequired(AddNewPersonalProfileAct form, String name) throws Exception {
		typeRow(form, "姓名", name);
		choose(form, row(form, "性别"), 0);
		choose(form, row(form, "来源"), 0);
		choose(form, row(form, "意向等级"), 0);
	}

	/** 资料表中名为 label 的一行 */
	private static View row(Activity form, String label) {
		// Labels are visible TextViews with id value_tv. The row, which also holds the type_tv
		// value view, sits two levels above them.
		View t = find(form.getWindow().getDecorView(), label, R.id.value_tv);
		assertNotNull("没有这一行：" + label, t);
		return (View) t.getParent().getParent();
	}

	private static View tab(Activity form, String title) {
		// id 0 accepts any TextView with this title inside tab_cv; its parent is the tab that gets
		// clicked.
		return (View) find(form.findViewById(R.id.tab_cv), title, 0).getParent();
	}

	private static String value(Activity form, String label) {
		return ((TextView) row(form, label).findViewById(R.id.type_tv)).getText().toString();
	}

	private static void typeRow(Activity form, String label, String text) {
		((EditText) row(form, label).findViewById(R.id.type_tv)).setText(text);
	}

	private static ContactsInfo contact(ListView lv, int pos) {
		return (ContactsInfo) lv.getAdapter().getItem(pos);
	}

	private static UserHasExistDialog dialog(Activity act) {
		List<android.support.v4.app.Fragment> fs = ((android.support.v4.app.FragmentActivity) act).getSupportFragmentManager()
				.getFragments();
		// Each top-level fragment is either the dialog itself or its host, which keeps it as a
		// child under the tag has_user_dialog. The null check guards the second test, since
		// instanceof already rejects null.
		for (android.support.v4.app.Fragment f : fs) {
			if (f instanceof UserHasExistDialog) {
				return (UserHasExistDialog) f;
			}
			if (f != null && f.getChildFragmentManager().findFragmentByTag("has_user_dialog") != null) {
				return (UserHasExistDialog) f.getChildFragmentManager().findFragmentByTag("has_user_dialog");
			}
		}
		throw new AssertionError("没有弹框");
	}

	private static boolean shows(Activity act, String s) {
		return shows(act.getWindow().getDecorView(), s);
	}

	private static boolean shows(View v, String s) {
		return find(v, s, 0) != null;
	}

	/** 看得见的、文字为 s（id 不为 0 时还要 id 相符）的 TextView */
	private static View find(View v, String s, int id) {
		// A null or non-VISIBLE view ends that branch, so hidden subtrees never match. Children
		// are searched depth-first, and the first match in layout order wins.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString()) && (id == 0 || v.getId() == id)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), s, id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static String str(JsonObject o, String k) {
		return SalesServer.str(o, k);
	}
}
