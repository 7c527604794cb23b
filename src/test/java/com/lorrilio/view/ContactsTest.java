/*
 * Tests the settings contacts screen in both directions: importing phone contacts as this
 * salesperson's customers, and exporting customers into the device contacts double. A fresh
 * ContactsProvider is installed before each test. contacts() opens the screen through settings,
 * tick selects rows by the ContactsInfo name, and customers counts server customers with a given
 * phone.
 */
package com.lorrilio.view;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import salesserver.SalesServer;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrilio.AppCase;
import com.lorrilio.bean.ContactsInfo;

import device.ContactsProvider;

/** 设置 → 通讯录导入导出：手机联系人导入为客户，客户导出到手机通讯录 */
public class ContactsTest extends AppCase {
	private ContactsProvider phone;

	@Before
	public void device() {
		phone = ContactsProvider.install();
	}

	static Activity contacts() throws Exception {
		return openSetting(settings(), R.string.contacts);
	}

	/** 勾选当前标签列表里名为 name 的一行 */
	static void tick(Activity act, String name) {
		// Matches on the adapter item's name and taps only the first match. If no row matches, the
		// test fails.
		ListView lv = (ListView) act.findViewById(R.id.lv_only);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (name.equals(((ContactsInfo) lv.getAdapter().getItem(i)).name)) {
				tapRow(lv, i);
				return;
			}
		}
		fail("no row " + name);
	}

	/** 该手机号的客户数 */
	static int customers(String phone) {
		// Counting instead of checking presence shows that import did not create a duplicate for a
		// number already on the server.
		int n = 0;
		for (JsonElement e : SalesServer.shared().arr("customers")) {
			if (phone.equals(SalesServer.str(e.getAsJsonObject(), "phone"))) {
				n++;
			}
		}
		return n;
	}

	/** 导入：选手机联系人、来源与意向等级，成为本人的客户；已是客户的号码只报出 */
	@Test
	public void importContacts() throws Exception {
		// The spaced 137 5555 0001 is imported as 13755550001. 赵六 is never ticked, so no customer
		// may be created for that number.
		phone.add("钱进", "137 5555 0001");
		phone.add("孙丽", "13755550002");
		phone.add("张伟", "13912340001");
		phone.add("赵六", "13755550003");
		Activity act = contacts();
		assertEquals("立即导入", text(act, R.id.finish));
		assertEquals(4, ((ListView) act.findViewById(R.id.lv_only)).getAdapter().getCount());
		tick(act, "钱进");
		tick(act, "孙丽");
		tick(act, "张伟");
		assertEquals("已选3个联系人", text(act, R.id.select_tv));
		click(act, R.id.finish);

		Activity imp = next();
		// Source index 1 is stored as code 2, and level index 1 as 2 as well.
		choose(imp, R.id.addsource_value_layout, 1);
		assertEquals("朋友介绍", text(imp, R.id.addsource_value_tv));
		choose(imp, R.id.m_13_layout, 1);
		click(imp, R.id.filter_btn);
		// Of the three ticked numbers, 13912340001 already has a customer. Two customers are
		// created, that number is reported, and the import screen stays open.
		assertEquals("成功导入2个客户，1个手机号已是客户：13912340001", toast());
		assertFalse(imp.isFinishing());
		JsonObject c = customerByPhone("13755550001");
		assertEquals("钱进", SalesServer.str(c, "name"));
		assertEquals("S1", SalesServer.str(c, "sales"));
		assertEquals("2", SalesServer.str(c, "addsource"));
		assertEquals("2", SalesServer.str(c, "m_13"));
		assertNotNull(customerByPhone("13755550002"));
		assertEquals(0, customers("13755550003"));
		assertEquals(1, customers("13912340001"));
	}

	/** 导入的检查：没勾联系人、没选来源、没选意向等级，各有提示，不建客户 */
	@Test
	public void importChecks() throws Exception {
		phone.add("钱进", "13755550001");
		Activity act = contacts();
		// Each check stops at the first missing choice: no contact, then no source, then no level.
		// Nothing is created.
		click(act, R.id.finish);
		assertEquals("请选择联系人", toast());
		assertNull(nextIntent());
		tick(act, "钱进");
		click(act, R.id.finish);
		Activity imp = next();
		click(imp, R.id.filter_btn);
		assertEquals("请选择客户来源", toast());
		choose(imp, R.id.addsource_value_layout, 0);
		click(imp, R.id.filter_btn);
		assertEquals("请选择意向等级", toast());
		assertEquals(0, customers("13755550001"));
	}

	/** 导出：列出本人本项目的客户，勾选的写进手机通讯录 */
	@Test
	public void exportCustomers() throws Exception {
		Activity act = contacts();
		click(act, R.id.daochu);
		assertEquals("立即导出", text(act, R.id.finish));
		// Eighteen rows: this salesperson's customers in this project on the server.
		assertEquals(18, ((ListView) act.findViewById(R.id.lv_only)).getAdapter().getCount());
		tick(act, "张伟");
		tick(act, "王芳");
		assertEquals("已选2个联系人", text(act, R.id.select_tv));
		click(act, R.id.finish);
		assertEquals("2个客户添加成功,0个客户添加失败", toast());
		assertEquals(2, phone.contacts().size());
		// The expected order puts 王芳 before 张伟, even though 张伟 was ticked first.
		assertArrayEquals(new String[] {"王芳", "13912340002"}, phone.contacts().get(0));
		assertArrayEquals(new String[] {"张伟", "13912340001"}, phone.contacts().get(1));
	}

	/** 导出页搜索：没有姓名（也就没有拼音）的客户按号码找得到；搜不到时有提示，清空搜索后列表回来、提示收起 */
	@Test
	public void exportSearch() throws Exception {
		// Blanking customer 1's name also leaves it without pinyin, so 0001 can only match by
		// phone.
		customer("1").addProperty("name", "");
		Activity act = contacts();
		click(act, R.id.daochu);
		ListView lv = (ListView) act.findViewById(R.id.lv_only);
		type(act, R.id.search_key_et, "0001");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("13912340001", ((ContactsInfo) lv.getAdapter().getItem(0)).phone);
		type(act, R.id.search_key_et, "欧阳");
		assertEquals(View.VISIBLE, act.findViewById(R.id.no_content_layout).getVisibility());
		type(act, R.id.search_key_et, "");
		assertEquals(18, lv.getAdapter().getCount());
		assertEquals(View.GONE, act.findViewById(R.id.no_content_layout).getVisibility());
	}

	/** 导出：没勾客户有提示；全选时手机上已有的号码（写法不同也算）不再写，记为失败 */
	@Test
	public void exportSkipsNumbersAlreadyOnPhone() throws Exception {
		phone.add("伟哥", "139 1234 0001");
		Activity act = contacts();
		click(act, R.id.daochu);
		click(act, R.id.finish);
		assertEquals("请选择客户", toast());
		// right_tv selects every row and then reads 全不选. Among the 18 selected, 张伟's number equals
		// the spaced 139 1234 0001 already on the phone. That gives 17 written and 1 failed, and
		// 18 contacts in total counting the one already there.
		click(act, R.id.right_tv);
		assertEquals("全不选", text(act, R.id.right_tv));
		assertEquals("已选18个联系人", text(act, R.id.select_tv));
		click(act, R.id.finish);
		assertEquals("17个客户添加成功,1个客户添加失败", toast());
		assertEquals(18, phone.contacts().size());
		for (String[] c : phone.contacts()) {
			assertNotEquals("张伟", c[0]);
		}
	}
}
