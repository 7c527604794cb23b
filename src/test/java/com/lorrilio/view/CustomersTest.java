/*
 * UI tests for the customers tab. They run against the shared in-memory SalesServer, whose JSON
 * state each test may seed first and then check afterwards. Each test logs in, switches to tab 2
 * and walks screen by screen with next(). It checks list rows, titles, toasts, outgoing intents
 * and the server's customer records. Server state must be changed before the screen that fetches
 * it opens, or it must be followed by a resume or pull-to-refresh. The private helpers at the end
 * read row names, add unvisited customers, open the date picker and read filter rows.
 */
package com.lorrilio.view;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import salesserver.SalesServer;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrilio.AppCase;
import com.lorrilio.view.act.MainActivity;
import com.lorrilio.view.frg.CustomerDetailFrg;
import com.lorrilio.view.widget.PullToRefreshView;

/** 客户页：分组与分页列表、搜索、条件筛选、客户池与抢客 */
public class CustomersTest extends AppCase {

	@Test
	public void browseGroupPagesAndDials() throws Exception {
		// The customers are added before login so that the group counts fetched on opening include
		// them. Row 1 then shows 26, which means the seed holds 4 unvisited customers.
		addUnvisited(22);
		MainActivity main = customersTab();
		ListView groups = list(main);
		assertEquals("未到访客户", rowText(groups, 1, R.id.item_name_tv));
		assertEquals("26", rowText(groups, 1, R.id.item_value_tv));
		assertEquals("意向客户", rowText(groups, 2, R.id.item_name_tv));
		assertEquals("9", rowText(groups, 2, R.id.item_value_tv));

		tapRow(groups, 1);
		Activity act = next();
		assertEquals("未到访客户", text(act, R.id.tv_title));
		ListView lv = list(act);
		// Only the first page of 20 rows loads at first. pullUp fetches the remaining 6 (20 + 6 =
		// 26).
		assertEquals(20, lv.getCount());
		pullUp(act);
		List<String> names = names(lv);
		assertEquals(26, names.size());
		// The expected order is newest registration first. 新客22 was registered 200 + 22 = 222 days
		// back, the oldest of all, so it is last at index 25.
		assertEquals("新客22", names.get(25));

		click(row(lv, 0).findViewById(R.id.call_phone_iv));
		Intent dial = nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The expected number is looked up by name in server state, not hard-coded, so it follows
		// whatever the first row is.
		assertEquals("tel:" + phoneOf(names.get(0)), dial.getDataString());

		tapRow(lv, 0);
		assertDetail();
	}

	/** 打开分组里的新客户再回来：列表刷新，新客户标记消失 */
	@Test
	public void groupListRefreshesAfterOpeningNewCustomer() throws Exception {
		tapRow(list(customersTab()), 2);
		Activity act = next();
		ListView lv = list(act);
		int i = names(lv).indexOf("张伟");
		// add_iv is the new-customer marker. It is visible before the detail screen has been
		// opened once.
		assertEquals(View.VISIBLE, row(lv, i).findViewById(R.id.add_iv).getVisibility());
		tapRow(lv, i);
		next().finish();
		// Resuming the group screen refetches its list. The marker becomes INVISIBLE rather than
		// GONE, so the row layout keeps its space.
		resume(act);
		assertEquals(View.INVISIBLE, row(lv, i).findViewById(R.id.add_iv).getVisibility());
	}

	@Test
	public void searchByName() throws Exception {
		click(customersTab(), R.id.search_layout);
		Activity act = next();
		type(act, R.id.search_key_et, "王芳");
		click(act, R.id.finish_tv);
		// The results list is looked up by content_lv on the search screen itself.
		ListView lv = (ListView) act.findViewById(R.id.content_lv);
		assertEquals(Arrays.asList("王芳"), names(lv));

		type(act, R.id.search_key_et, "欧阳");
		click(act, R.id.finish_tv);
		// A name with no match empties the list and shows the no-content layout with its own
		// message.
		assertEquals(0, lv.getCount());
		assertEquals(View.VISIBLE, act.findViewById(R.id.no_content_layout).getVisibility());
		assertEquals("未搜索到客户", text(act, R.id.no_content_tv));

		// A fresh successful search refills the same ListView before a row is tapped.
		type(act, R.id.search_key_et, "王芳");
		click(act, R.id.finish_tv);
		tapRow(lv, 0);
		assertDetail();
	}

	@Test
	public void filterByConditions() throws Exception {
		click(customersTab(), R.id.filter_cus_layout);
		Activity act = next();
		choose(act, R.id.m_13_layout, "A级");
		assertEquals("A级", value(act, R.id.m_13_layout));
		Calendar today = Calendar.getInstance();
		chooseDate(act, R.id.start_time_layout, today);
		assertEquals(label(today), value(act, R.id.start_time_layout));

		type(act, R.id.s_wsd_et, "150");
		// Input above 100 is clamped: typing 150 leaves "100" in the field.
		assertEquals("100", text(act, R.id.s_wsd_et));
		type(act, R.id.m_wsd_et, "80");
		type(act, R.id.s_wsd_et, "50");
		// With m_wsd_et at 80 and s_wsd_et at 50 the range is refused. The toast shows and no
		// result screen opens, which the null nextIntent confirms.
		click(act, R.id.filter_btn);
		assertEquals("请设置合理的资料完成度区间", toast());
		assertNull(nextIntent());

		type(act, R.id.s_wsd_et, "");
		// Picking "60%" from the m_wsd picker writes only the number, "60", into the field. The
		// empty s_wsd_et then passes the range check.
		choose(act, R.id.m_wsd_iv, "60%");
		assertEquals("60", text(act, R.id.m_wsd_et));
		click(act, R.id.filter_btn);
		Activity res = next();
		assertEquals("筛选结果", text(res, R.id.tv_title));
		// 今天登记的 A 级客户有张伟、郭婷，郭婷资料完成度不到 60%
		assertEquals(Arrays.asList("张伟"), names(list(res)));
		tapRow(list(res), 0);
		assertDetail();
	}

	@Test
	public void poolGrab() throws Exception {
		MainActivity main = customersTab();
		click(main, R.id.loss_user_layout);
		Activity act = next();
		assertEquals("客户池", text(act, R.id.tv_title));
		ListView lv = list(act);
		assertEquals(Arrays.asList("郑凯", "宋佳", "谢芳", "韩磊"), names(lv));

		// right_tv switches the pool into selection mode, which is shown by the title change.
		click(act, R.id.right_tv);
		assertEquals("选择客户", text(act, R.id.tv_title));
		click(act, R.id.tran_btn);
		assertEquals("请选择客户", toast());

		tapRow(lv, 0);
		tapRow(lv, 2);
		// The title counts the selected rows: two taps give "(2)".
		assertEquals("选择客户(2)", text(act, R.id.tv_title));
		click(act, R.id.tran_btn);
		assertEquals("抢客成功2位", toast());
		assertEquals("客户池", text(act, R.id.tv_title));
		// The grabbed customers, 郑凯 and 谢芳 (rows 0 and 2), leave the pool. The title returns to
		// selection-off.
		assertEquals(Arrays.asList("宋佳", "韩磊"), names(lv));
		// Grabbing reassigns the two customers, ids 23 and 24, to salesperson S1 in server state.
		assertEquals("S1", SalesServer.str(customer("23"), "sales"));
		assertEquals("S1", SalesServer.str(customer("24"), "sales"));

		// 抢到的两位都到访过，回到客户页后在意向客户里
		act.finish();
		resume(main);
		// The intent group rises from 9 to 11 only after the main screen resumes and refetches.
		assertEquals("11", rowText(list(main), 2, R.id.item_value_tv));
	}

	@Test
	public void pagingStopsAtShortOrEmptyPage() throws Exception {
		MainActivity main = customersTab();
		tapRow(list(main), 2);
		Activity act = next();
		// 9 rows is less than a page of 20, so no "load more" footer appears.
		assertEquals(9, list(act).getCount());
		assertFalse(footerShown(act));

		// 4 seed plus 16 added customers fill exactly one 20-row page. The footer therefore shows,
		// because a full page may have more behind it.
		addUnvisited(16);
		tapRow(list(main), 1);
		act = next();
		ListView lv = list(act);
		assertEquals(20, lv.getCount());
		assertTrue(footerShown(act));
		pullUp(act);
		// The follow-up page is empty, so the count stays 20 and the footer hides. The no-content
		// layout stays GONE because the list is not empty.
		assertEquals(20, lv.getCount());
		assertFalse(footerShown(act));
		assertEquals(View.GONE, act.findViewById(R.id.no_content_layout).getVisibility());
	}

	/** 分组列表下拉刷新随服务器：分组空了，列表清空并显示暂无数据；又有客户时列出，提示收起 */
	@Test
	public void groupRefreshFollowsServer() throws Exception {
		tapRow(list(customersTab()), 7);
		Activity act = next();
		assertEquals("无效客户", text(act, R.id.tv_title));
		assertEquals(Arrays.asList("朱琳"), names(list(act)));
		PullToRefreshView ptr = (PullToRefreshView) act.findViewById(R.id.pull_to_refresh);
		// Removing the invalid flag from customer 14 empties the 无效客户 group on the server.
		// headerRefreshing plus idle lets the refetch finish before the asserts run.
		customer("14").remove("invalid");
		ptr.headerRefreshing();
		idle();
		assertEquals(0, list(act).getCount());
		assertEquals(View.VISIBLE, act.findViewById(R.id.no_content_layout).getVisibility());
		// Restoring the flag and refreshing again must bring the row back and hide the no-content
		// layout.
		customer("14").addProperty("invalid", "1");
		ptr.headerRefreshing();
		idle();
		assertEquals(Arrays.asList("朱琳"), names(list(act)));
		assertEquals(View.GONE, act.findViewById(R.id.no_content_layout).getVisibility());
	}

	@Test
	public void dateMustKeepStartBeforeEnd() throws Exception {
		click(customersTab(), R.id.filter_cus_layout);
		Activity act = next();
		Calendar today = Calendar.getInstance();
		// The end date is set first so that the start-date picker has a bound to check against.
		chooseDate(act, R.id.end_time_layout, today);

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		click(act, R.id.start_time_layout);
		Activity date = next();
		tapDay(date, tomorrow);
		click(date, R.id.right_tv);
		assertEquals("请选择结束时间前的日期", toast());
		// A refused date keeps the picker open; only a valid confirm finishes it.
		assertFalse(date.isFinishing());
		// The same day as the end date is accepted for the start.
		tapDay(date, today);
		click(date, R.id.right_tv);
		back(act, date);
		assertEquals(label(today), value(act, R.id.start_time_layout));
		// 再打开，不点日子直接确定：带回原来的日期
		click(act, R.id.start_time_layout);
		date = next();
		click(date, R.id.right_tv);
		back(act, date);
		assertEquals(label(today), value(act, R.id.start_time_layout));

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		click(act, R.id.end_time_layout);
		date = next();
		tapDay(date, yesterday);
		click(date, R.id.right_tv);
		// An end date before the chosen start date is refused with the matching message.
		assertEquals("请选择开始时间后的日期", toast());
		assertFalse(date.isFinishing());
		// 再点一次选中的日子即取消，带回空值
		tapDay(date, yesterday);
		click(date, R.id.right_tv);
		back(act, date);
		assertEquals("请选择", value(act, R.id.end_time_layout));
	}

	@Test
	public void poolSortsSixWays() throws Exception {
		click(customersTab(), R.id.loss_user_layout);
		Activity act = next();
		ViewGroup bar = (ViewGroup) act.findViewById(R.id.multi_v).findViewById(R.id.content_layout);
		ListView lv = list(act);
		// 意向等级升序是默认，再点同一列换方向；换列沿用该列原来的方向（降序）
		String[][] orders = {
				{"0", "韩磊", "谢芳", "宋佳", "郑凯"},
				{"1", "谢芳", "宋佳", "郑凯", "韩磊"},
				{"1", "韩磊", "郑凯", "宋佳", "谢芳"},
				{"2", "宋佳", "谢芳", "郑凯", "韩磊"},
				{"2", "韩磊", "郑凯", "谢芳", "宋佳"}};
		for (String[] o : orders) {
			// o[0] is the index of the sort column inside the bar's content_layout. Elements 1 to
			// 4 are the expected names after that click.
			click(bar.getChildAt(Integer.parseInt(o[0])));
			assertEquals(Arrays.asList(o).subList(1, 5), names(lv));
		}
	}

	// ---------------------------------------------------------------- 帮手

	private static MainActivity customersTab() throws Exception {
		// Every test enters through a fresh login. Tab index 2 is the customers tab.
		MainActivity main = login();
		tab(main, 2);
		return main;
	}

	/** 在状态里给种子账号加 n 位未到访客户（比种子里的都早登记） */
	private static void addUnvisited(int n) {
		// The customers are appended straight into the server's shared state array. Screens opened
		// afterwards see them on their next fetch.
		JsonArray cs = SalesServer.shared().state.getAsJsonArray("customers");
		for (int i = 1; i <= n; i++) {
			JsonObject c = new JsonObject();
			// Ids start at 101, and %02d keeps names and phones two-digit. For example, i = 5
			// gives 新客05 and 13700000005 (11 digits).
			c.addProperty("id", String.valueOf(100 + i));
			c.addProperty("pro_code", "P001");
			c.addProperty("sales", "S1");
			c.addProperty("name", String.format("新客%02d", i));
			c.addProperty("phone", String.format("137000000%02d", i));
			c.addProperty("sex", "1");
			c.addProperty("age", "2");
			c.addProperty("see_flag", "1");
			// reg_time is in seconds: i = 1 is 201 days back and i = 22 is 222 days back. Each
			// customer is one day older than the one before.
			c.addProperty("reg_time", SalesServer.now() - 86400L * (200 + i));
			cs.add(c);
		}
	}

	private static String phoneOf(String name) {
		// Linear scan returning the first customer whose name matches. If none matches the result
		// is null, and the dial assertion would compare against "tel:null".
		for (JsonElement e : SalesServer.shared().state.getAsJsonArray("customers")) {
			JsonObject c = e.getAsJsonObject();
			if (name.equals(SalesServer.str(c, "name"))) {
				return SalesServer.str(c, "phone");
			}
		}
		return null;
	}

	private static List<String> names(ListView lv) {
		return texts(lv, R.id.name_tv);
	}

	private static void assertDetail() throws Exception {
		FragmentActivity detail = next();
		// The detail screen is a FragmentActivity. The check passes only if the fragment in
		// root_layout is a CustomerDetailFrg.
		assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.root_layout) instanceof CustomerDetailFrg);
	}

	/** 列表下方的“上拉加载更多” */
	private static boolean footerShown(Activity act) {
		// isShown is true only when the footer hint and all its ancestors are visible, so a hidden
		// footer container counts as not shown.
		return act.findViewById(R.id.xlistview_footer_hint_textview).isShown();
	}

	/**
	 * This opens the picker from the filter row and checks that it is the 选择时间 screen. It confirms
	 * with right_tv, then back() hands the result to the host.
	 */
	private static void chooseDate(Activity host, int rowId, Calendar day) throws Exception {
		click(host, rowId);
		Activity date = next();
		assertEquals("选择时间", text(date, R.id.tv_title));
		tapDay(date, day);
		click(date, R.id.right_tv);
		back(host, date);
	}

	/** 筛选行里显示的所选值 */
	private static String value(Activity act, int rowId) {
		// The selected value is the TextView at child index 1 of the filter row layout.
		return ((TextView) ((ViewGroup) act.findViewById(rowId)).getChildAt(1)).getText().toString();
	}

	private static String label(Calendar day) {
		// This formats the date the way the filter rows display it, using the default locale and
		// time zone.
		return new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime());
	}
}
