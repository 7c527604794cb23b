package com.lorrilio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import salesserver.CustomerApi;
import salesserver.SalesServer;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrilio.AppCase;
import com.lorrilio.view.act.MainActivity;
import com.lorrilio.view.widget.PullToRefreshView;

/**
 * 待办页下的列表：业绩客户、待跟进/抢客、逾期、定时。
 */
public class TodoListsTest extends AppCase {
	private final Map<Activity, Integer> codes = new HashMap<Activity, Integer>();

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

		Activity detail = item(pool, 0);
		assertEquals("王芳", text(detail, R.id.name_tv));
		back(pool, detail); // 没记跟进就返回：名单不变
		assertEquals("王芳,郭婷,徐丽,", rows(pool));
		detail = item(pool, 0);
		assertEquals(99, recordFollowUp(detail, "电话回访，约周末看房"));
		back(pool, detail);
		assertEquals("电话回访，约周末看房", CustomerApi.comms(SalesServer.shared(), "2", "huifang").get(0).get("context").getAsString());
		assertEquals("待跟进(2),抢客(1),", tabs(pool));
		assertEquals("郭婷,徐丽,", rows(pool));

		click(((ViewGroup) pool.findViewById(R.id.bar_layout)).getChildAt(1));
		assertEquals("马超,", rows(pool));

		// 待办页下拉刷新：汇总里的待跟进同步减少
		((PullToRefreshView) main.findViewById(R.id.pull_refresh_view)).headerRefreshing();
		idle();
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
		assertEquals("周娜:逾期15天,吴刚:逾期3天,", rows(list));
		assertEquals("周娜", text(item(list, 0), R.id.name_tv));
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

		Dialog dlg = longPress(list, 1);
		assertEquals("确定要取消回访提醒吗", text(dlg, R.id.dialog_yes_or_no_content));
		click(dlg.findViewById(R.id.dialog_yes_or_no_ok));
		assertEquals("已取消回访提醒", toast());
		assertEquals("吴刚,刘洋,", rows(list));
		assertEquals("", customer("3").get("yuyue_date").getAsString());
	}

	// ---------------------------------------------------------------- 规则

	/** 逾期天数 = 距最后一次接触的天数 - 跟进期限（15 天）；不超过期限的不在列表里，分类数随之变化 */
	@Test
	public void overdueDaysCountFromLastContactPastTheLimit() throws Exception {
		comm("12").addProperty("end_time", daysAgo(16)); // 周娜：16 天前 → 逾期1天
		comm("14").addProperty("end_time", daysAgo(15)); // 吴刚：15 天前 → 未逾期
		MainActivity main = login();
		assertEquals("4", text(main, R.id.yu_qi_tv));
		click(main, R.id.yu_qi_layout);
		Activity cats = next();
		assertEquals("跟进逾期:1,签约逾期:1,回款逾期:1,", rows(cats));
		assertEquals("周娜:逾期1天,", rows(item(cats, 0)));
		// 签约逾期从认购日算：杨磊 12 天前认购，期限 7 天
		assertEquals("杨磊:逾期5天,", rows(item(cats, 1)));
	}

	/** 取消键不发请求；服务端拒绝时提示原因，列表与提醒都不变 */
	@Test
	public void reminderStaysWhenCancelIsDeclinedOrRefused() throws Exception {
		MainActivity main = login();
		click(main, R.id.ding_shi_layout);
		Activity list = next();

		Dialog dlg = longPress(list, 0);
		click(dlg.findViewById(R.id.dialog_yes_or_no_cancel));
		assertFalse(dlg.isShowing());
		String date = customer("10").get("yuyue_date").getAsString();
		assertEquals(8, date.length());

		customer("10").addProperty("sales", "S2"); // 期间被转给别的顾问
		dlg = longPress(list, 0);
		click(dlg.findViewById(R.id.dialog_yes_or_no_ok));
		assertEquals("该客户不属于您", toast());
		assertEquals("吴刚,李强,刘洋,", rows(list));
		assertEquals(date, customer("10").get("yuyue_date").getAsString());
	}

	/** 切换项目：业绩页按新项目重画；待跟进/抢客重新计数并重载；定时列表重载；逾期分类按新项目重建 */
	@Test
	public void projectSwitchReloadsTheLists() throws Exception {
		MainActivity main = login();
		chooseProject(main, "云山府");
		View day = page(main, "今日数据");
		assertEquals("1", text(day, R.id.reg_user_tv));
		click(day.findViewById(R.id.new_user_layout));
		assertEquals("唐静,", rows(next()));

		click(main, R.id.dai_gen_jin_layout);
		Activity pool = next();
		assertEquals("云山府", text(pool, R.id.tv_title));
		assertEquals("待跟进(1),抢客,", tabs(pool));
		assertEquals("冯涛,", rows(pool));
		click(((ViewGroup) pool.findViewById(R.id.bar_layout)).getChildAt(1));
		assertEquals("", rows(pool));
		assertEquals(View.VISIBLE, pool.findViewById(R.id.no_content_layout).getVisibility());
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
		assertEquals("跟进逾期:1,签约逾期:0,回款逾期:0,", rows(cats));
		assertEquals("董洁:逾期5天,", rows(item(cats, 0)));
		chooseProject(cats, "翠湖花园");
		assertEquals("跟进逾期:2,签约逾期:1,回款逾期:1,", rows(cats));
	}

	// ---------------------------------------------------------------- 工具

	/**
	 * 在客户资料里记一条跟进：跟进记录 → 添加 → 保存。各页的结果像系统那样逐级送回，
	 * 返回资料页留给调用方的结果码。
	 */
	private int recordFollowUp(Activity detail, String text) throws Exception {
		click(detail, R.id.visit_genjin_layout);
		Activity visits = opened(detail);
		click(visits, R.id.right_image);
		Activity add = opened(visits);
		type(add, R.id.msg_et, text);
		click(add, R.id.right_tv);
		assertTrue(add.isFinishing());
		back(visits, add);
		back(detail, visits);
		return shadowOf(detail).getResultCode();
	}

	/**
	 * 子界面结束后，像系统一样把它的结果交给打开它的界面。FragmentSingleAct 的 Intent 彼此相同，
	 * Robolectric 按 Intent 找回的请求码会是最后一次的，所以用打开时记下的请求码。
	 */
	private void back(Activity parent, Activity child) {
		shadowOf(parent).callOnActivityResult(codes.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** 打开 parent 刚启动的界面，记下请求码 */
	private Activity opened(Activity parent) throws Exception {
		int code = shadowOf(parent).peekNextStartedActivityForResult().requestCode;
		Activity child = next();
		codes.put(child, code);
		return child;
	}

	/** n 个日历日之前的此刻（秒） */
	private static long daysAgo(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -n);
		return c.getTimeInMillis() / 1000;
	}

	private static JsonObject customer(String id) {
		return SalesServer.shared().byId("customers", id);
	}

	private static JsonObject comm(String id) {
		return SalesServer.shared().byId("comms", id);
	}

	/** 业绩页中标题为 title 的那一页 */
	private static View page(Activity main, String title) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.page_v);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			if (title.equals(text(p, R.id.achievement_title_tv))) {
				return p;
			}
		}
		throw new AssertionError("no page " + title);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static int count(Activity a) {
		return ((ListView) a.findViewById(R.id.list_lv)).getAdapter().getCount();
	}

	/** 每行：名字[:逾期N天][:数量] */
	private static String rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.list_lv);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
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

	private static String tabs(Activity a) {
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.bar_layout);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			sb.append(text(bar.getChildAt(i), R.id.value_tv)).append(',');
		}
		return sb.toString();
	}

	/** 点列表第 pos 行，打开它启动的界面 */
	private Activity item(Activity a, int pos) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.list_lv);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
		idle();
		return opened(a);
	}

	private static Dialog longPress(Activity a, int pos) {
		ListView lv = (ListView) a.findViewById(R.id.list_lv);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, 0);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** 点标题，在弹出的项目格中选 name */
	private static void chooseProject(Activity a, String name) {
		click(a, R.id.v_title);
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) pw.getContentView().findViewById(R.id.gride_gv);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (name.equals(text(v, R.id.value_tv))) {
				grid.performItemClick(v, i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError("no project " + name);
	}
}
