package com.lorrilio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import salesserver.CustomerApi;
import salesserver.SalesServer;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrilio.AppCase;
import com.lorrilio.view.act.MainActivity;

/**
 * 待办页下的列表：业绩客户、待跟进/抢客、逾期、定时。
 */
public class TodoListsTest extends AppCase {
	// ---------------------------------------------------------------- 每个任务一条

	@Test
	public void achievementRowsOpenTheirCustomers() throws Exception {
		MainActivity main = login();
		View day = page(main, "今日数据");
		assertEquals("3", text(day, R.id.reg_user_tv));
		assertEquals("1", text(day, R.id.new_user_tv));
		assertEquals("1", text(day, R.id.old_user_tv));

		click(day.findViewById(R.id.new_user_layout));
		Activity list = next();
		assertEquals("新客户", text(list, R.id.tv_title));
		assertEquals("张伟,", rows(list));
		click(day.findViewById(R.id.old_user_layout));
		assertEquals("李强,", rows(next()));

		click(day.findViewById(R.id.reg_user_layout));
		Activity adds = next();
		assertEquals("新增客户", text(adds, R.id.tv_title));
		// Category rows have no name_tv, so rows() prints them as name:count. Here each source has
		// one customer.
		assertEquals("自然来访:1,朋友介绍:1,网络广告:1,", rows(adds));
		list = item(adds, 1);
		assertEquals("朋友介绍客户", text(list, R.id.tv_title));
		assertEquals("王芳,", rows(list));

		// 本周、本月：页上的数与列表行数一致
		for (String title : new String[] {"本周数据", "本月数据"}) {
			View p = page(main, title);
			click(p.findViewById(R.id.new_user_layout));
			assertEquals(text(p, R.id.new_user_tv), String.valueOf(count(next())));
		}
	}

	@Test
	public void followUpPoolListsBothTabsAndDropsFollowedCustomer() throws Exception {
		MainActivity main = login();
		assertEquals("5", text(main, R.id.dai_gen_jin_tv));
		click(main, R.id.dai_gen_jin_layout);
		Activity pool = next();
		assertEquals("待跟进(3),抢客(1),", tabs(pool));
		assertEquals("王芳,郭婷,徐丽,", rows(pool));

		// Going back without recording a follow-up must leave the pool unchanged. Recording one
		// makes the detail page return result code 99, and the pool then reloads without that
		// customer.
		Activity detail = item(pool, 0);
		assertEquals("王芳", text(detail, R.id.name_tv));
		detail.onBackPressed();
		back(pool, detail); // 没记跟进就返回：名单不变
		assertEquals("王芳,郭婷,徐丽,", rows(pool));
		detail = item(pool, 0);
		assertEquals(99, recordFollowUp(detail, "电话回访，约周末看房"));
		detail.onBackPressed();
		back(pool, detail);
		// The follow-up is stored on the server as the first "huifang" communication of customer
		// "2".
		assertEquals("电话回访，约周末看房", CustomerApi.comms(SalesServer.shared(), "2", "huifang").get(0).get("context").getAsString());
		assertEquals("待跟进(2),抢客(1),", tabs(pool));
		assertEquals("郭婷,徐丽,", rows(pool));

		// Child 1 of the tab bar is the 抢客 tab.
		click(((ViewGroup) pool.findViewById(R.id.bar_layout)).getChildAt(1));
		assertEquals("马超,", rows(pool));

		// 待办页下拉刷新：汇总里的待跟进同步减少
		pull(main);
		assertEquals("4", text(main, R.id.dai_gen_jin_tv));
	}

	@Test
	public void overdueCategoriesOpenCustomersWithDays() throws Exception {
		MainActivity main = login();
		assertEquals("5", text(main, R.id.yu_qi_tv));
		click(main, R.id.yu_qi_layout);
		Activity cats = next();
		assertEquals("翠湖花园", text(cats, R.id.tv_title));
		assertEquals("跟进逾期:2,签约逾期:1,回款逾期:1,", rows(cats));

		Activity list = item(cats, 0);
		assertEquals("跟进逾期", text(list, R.id.tv_title));
		// days_tv is visible only on overdue rows, so those rows print as name:逾期N天.
		assertEquals("周娜:逾期15天,吴刚:逾期3天,", rows(list));
		assertEquals("周娜", text(item(list, 0), R.id.name_tv));
	}

	/** 没有案场的账号也能打开逾期页：标题不变，显示空白 */
	@Test
	public void overdueWithoutProjectsOpensEmpty() throws Exception {
		SalesServer.shared().account(PHONE).add("pro_codes", new JsonArray());
		MainActivity main = login();
		click(main, R.id.yu_qi_layout);
		Activity cats = next();
		assertFalse(cats.isFinishing());
		// An account with no projects still opens the overdue page, which shows the empty-content
		// layout and no rows.
		assertEquals(View.VISIBLE, cats.findViewById(R.id.no_content_layout).getVisibility());
		assertEquals("", rows(cats));
	}

	@Test
	public void scheduledReminderCancelledByLongPress() throws Exception {
		MainActivity main = login();
		assertEquals("4", text(main, R.id.ding_shi_tv));
		click(main, R.id.ding_shi_layout);
		Activity list = next();
		assertEquals("翠湖花园", text(list, R.id.tv_title));
		assertEquals("吴刚,李强,刘洋,", rows(list));
		assertEquals("李强", text(item(list, 1), R.id.name_tv));

		// Row 1 is 李强, the server's customer "3". Confirming clears that customer's yuyue_date to
		// "" and drops the row.
		Dialog dlg = longPress(list, 1);
		assertEquals("确定要取消回访提醒吗", text(dlg, R.id.dialog_yes_or_no_content));
		click(dlg.findViewById(R.id.dialog_yes_or_no_ok));
		assertEquals("已取消回访提醒", toast());
		assertEquals("吴刚,刘洋,", rows(list));
		assertEquals("", customer("3").get("yuyue_date").getAsString());
	}

	// ---------------------------------------------------------------- 规则

	/** 取消键不发请求；服务端拒绝时提示原因，列表与提醒都不变 */
	@Test
	public void reminderStaysWhenCancelIsDeclinedOrRefused() throws Exception {
		MainActivity main = login();
		click(main, R.id.ding_shi_layout);
		Activity list = next();

		Dialog dlg = longPress(list, 0);
		click(dlg.findViewById(R.id.dialog_yes_or_no_cancel));
		assertFalse(dlg.isShowing());
		// Row 0's customer "10" has an 8-character reminder date. Pressing cancel must close the
		// dialog without changing that date.
		String date = customer("10").get("yuyue_date").getAsString();
		assertEquals(8, date.length());

		// Reassigning the customer to another sales id makes the server refuse the next cancel
		// request. Its message is shown and both the list and the date stay as they were.
		customer("10").addProperty("sales", "S2"); // 期间被转给别的顾问
		dlg = longPress(list, 0);
		click(dlg.findViewById(R.id.dialog_yes_or_no_ok));
		assertEquals("该客户不属于您", toast());
		assertEquals("吴刚,李强,刘洋,", rows(list));
		assertEquals(date, customer("10").get("yuyue_date").getAsString());
	}

	/** 切换项目（汇总页见 TodoSummaryTest）：业绩客户列表按新项目；待跟进/抢客重新计数并重载；定时列表重载；逾期分类按新项目重建 */
	@Test
	public void projectSwitchReloadsTheLists() throws Exception {
		MainActivity main = login();
		chooseProject(main, "云山府");
		click(page(main, "今日数据").findViewById(R.id.new_user_layout));
		assertEquals("唐静,", rows(next()));

		click(main, R.id.dai_gen_jin_layout);
		Activity pool = next();
		assertEquals("云山府", text(pool, R.id.tv_title));
		// In 云山府 the 抢客 tab shows no count, and that tab's list is empty.
		assertEquals("待跟进(1),抢客,", tabs(pool));
		assertEquals("冯涛,", rows(pool));
		click(((ViewGroup) pool.findViewById(R.id.bar_layout)).getChildAt(1));
		assertEquals("", rows(pool));
		assertEquals(View.VISIBLE, pool.findViewById(R.id.no_content_layout).getVisibility());
		// Switching project while the 抢客 tab is selected keeps that tab, so the rows show 马超 until
		// tab 0 is tapped.
		chooseProject(pool, "翠湖花园");
		assertEquals("待跟进(3),抢客(1),", tabs(pool));
		assertEquals("马超,", rows(pool));
		click(((ViewGroup) pool.findViewById(R.id.bar_layout)).getChildAt(0));
		assertEquals("王芳,郭婷,徐丽,", rows(pool));

		click(main, R.id.ding_shi_layout);
		Activity ding = next();
		assertEquals("吴刚,李强,刘洋,", rows(ding));
		chooseProject(ding, "云山府");
		assertEquals("云山府", text(ding, R.id.tv_title));
		assertEquals("冯涛,", rows(ding));

		click(main, R.id.yu_qi_layout);
		Activity cats = next();
		// This page was opened after the main screen switched to 云山府, so it starts with that
		// project's counts. Switching inside the page rebuilds the categories for 翠湖花园.
		assertEquals("跟进逾期:1,签约逾期:0,回款逾期:0,", rows(cats));
		assertEquals("董洁:逾期5天,", rows(item(cats, 0)));
		chooseProject(cats, "翠湖花园");
		assertEquals("跟进逾期:2,签约逾期:1,回款逾期:1,", rows(cats));
	}

	/** 翻过页之后重新载入（换项目、跟进后返回）都从第一行取，替换原来的列表 */
	@Test
	public void reloadsAfterPagingStartFromTheFirstRow() throws Exception {
		// Adds 20 copies of customer "2" with ids 100 to 119 and a future reminder date. The pool
		// and the scheduled list each grow from 3 to 23 entries, which is two pages.
		for (int i = 0; i < 20; i++) { // 待跟进与定时各 23 位，两页
			JsonObject c = customer("2").deepCopy();
			c.addProperty("id", String.valueOf(100 + i));
			c.addProperty("name", "新客" + i);
			c.addProperty("yuyue_date", "20300101");
			SalesServer.shared().arr("customers").add(c);
		}
		MainActivity main = login();
		click(main, R.id.ding_shi_layout);
		Activity ding = next();
		pullUp(ding);
		assertEquals(23, count(ding));
		chooseProject(ding, "云山府");
		assertEquals("冯涛,", rows(ding));

		chooseProject(main, "翠湖花园");
		click(main, R.id.dai_gen_jin_layout);
		Activity pool = next();
		pullUp(pool);
		assertEquals(23, count(pool));
		Activity detail = item(pool, 0);
		String name = text(detail, R.id.name_tv);
		assertEquals(99, recordFollowUp(detail, "电话回访"));
		detail.onBackPressed();
		back(pool, detail);
		// After the follow-up, 20 rows show rather than 22, so the reload fetched only the first
		// page and replaced the paged list.
		assertEquals(20, count(pool));
		assertFalse(rows(pool).contains(name + ","));

		pullUp(pool);
		chooseProject(main, "云山府");
		// The pool reloads on resume using the project chosen on the main screen, replacing its
		// second page with 冯涛 alone.
		resume(pool);
		assertEquals("冯涛,", rows(pool));
	}

	// ---------------------------------------------------------------- 工具

	/**
	 * 在客户资料里记一条跟进：跟进记录 → 添加 → 保存。各页的结果像系统那样逐级送回，
	 * 返回资料页留给调用方的结果码。
	 */
	private int recordFollowUp(Activity detail, String text) throws Exception {
		// The order matters. back(visits, add) hands the add page's result to the record list, and
		// btn_left then closes that list. back(detail, visits) hands its result to the detail
		// page, whose result code is returned.
		click(detail, R.id.visit_genjin_layout);
		Activity visits = next();
		click(visits, R.id.right_image);
		Activity add = next();
		type(add, R.id.msg_et, text);
		click(add, R.id.right_tv);
		assertTrue(add.isFinishing());
		back(visits, add);
		click(visits, R.id.btn_left);
		back(detail, visits);
		return shadowOf(detail).getResultCode();
	}

	/** 业绩页中标题为 title 的那一页 */
	private static View page(Activity main, String title) {
		// Finds the achievement page by its title text among the pager's children. If none
		// matches, an AssertionError names the missing title and fails the test.
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.page_v);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			if (title.equals(text(p, R.id.achievement_title_tv))) {
				return p;
			}
		}
		throw new AssertionError("no page " + title);
	}

	/**
	 * Reads a TextView inside a dialog rather than inside an activity.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** 每行：名字[:逾期N天][:数量] */
	private static String rows(Activity a) {
		// An empty list gives "". Every row ends with a comma, so "a,b," and "a," never compare
		// equal by prefix.
		ListView lv = list(a);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = row(lv, i);
			View name = v.findViewById(R.id.name_tv);
			if (name == null) {
				sb.append(text(v, R.id.item_name_tv)).append(':').append(text(v, R.id.item_value_tv));
			} else {
				sb.append(((TextView) name).getText());
				if (v.findViewById(R.id.days_tv).getVisibility() == View.VISIBLE) {
					sb.append(':').append(text(v, R.id.days_tv));
				}
			}
			sb.append(',');
		}
		return sb.toString();
	}

	/**
	 * Reads the value_tv label of each tab in the bar, such as 待跟进(3).
	 */
	private static String tabs(Activity a) {
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.bar_layout);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			sb.append(text(bar.getChildAt(i), R.id.value_tv)).append(',');
		}
		return sb.toString();
	}

	/** 点列表第 pos 行，打开它启动的界面 */
	private static Activity item(Activity a, int pos) throws Exception {
		tapRow(list(a), pos);
		return next();
	}

	private static Dialog longPress(Activity a, int pos) {
		ListView lv = list(a);
		// Calls the long-click listener directly with the row's view and position and an id of 0.
		// idle() lets the confirmation dialog appear before the latest dialog is fetched.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, pos), pos, 0);
		idle();
		return ShadowDialog.getLatestDialog();
	}
}
