package com.lorrilio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import salesserver.CustomerApi;
import salesserver.SalesServer;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrilio.AppCase;
import com.lorrilio.view.act.MainActivity;

/** 待办页的汇总（项目、提醒数、日/周/月业绩）与主界面的版本检查 */
public class TodoSummaryTest extends AppCase {

	private static JsonObject account() {
		return SalesServer.shared().account(PHONE);
	}

	/** 服务器算出的某类提醒总数 */
	private static int tixing(String kind) {
		return CustomerApi.tixingCounts(SalesServer.shared(), account()).getAsJsonObject(kind).get("cnt").getAsInt();
	}

	/** 待跟进、逾期、定时三个角标应显示的数 */
	private static void assertBadges(MainActivity main) {
		assertEquals(String.valueOf(tixing("dai_gen_jin") + tixing("ke_hu_chi")), text(main, R.id.dai_gen_jin_tv));
		assertEquals(String.valueOf(tixing("yu_qi")), text(main, R.id.yu_qi_tv));
		assertEquals(String.valueOf(tixing("ding_shi")), text(main, R.id.ding_shi_tv));
	}

	/** 日/周/月三页上登记、新客户、老客户数与服务器为该项目算出的一致 */
	private static void assertPages(MainActivity main, String pro) {
		JsonObject yeji = CustomerApi.yejiCounts(SalesServer.shared(), account());
		String[][] pages = {{"今日数据", "day"}, {"本周数据", "week"}, {"本月数据", "month"}};
		ViewPager pager = (ViewPager) main.findViewById(R.id.page_v);
		assertEquals(3, pager.getChildCount());
		for (String[] p : pages) {
			View page = null;
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (p[0].equals(((TextView) pager.getChildAt(i).findViewById(R.id.achievement_title_tv)).getText().toString())) {
					page = pager.getChildAt(i);
				}
			}
			JsonObject time = yeji.getAsJsonObject(p[1]);
			String[][] kinds = {{"rec_user", "" + R.id.reg_user_tv}, {"new_user", "" + R.id.new_user_tv}, {"old_user", "" + R.id.old_user_tv}};
			for (String[] k : kinds) {
				int cnt = time.getAsJsonObject(k[0]).getAsJsonObject("data").getAsJsonObject(pro).get("cnt").getAsInt();
				assertEquals(p[0] + " " + k[0], String.valueOf(cnt),
						((TextView) page.findViewById(Integer.parseInt(k[1]))).getText().toString());
			}
		}
	}

	@Test
	public void todoShowsProjectCountsAndAchievements() throws Exception {
		MainActivity main = login();
		assertEquals("翠湖花园", text(main, R.id.tv_title));
		assertBadges(main);
		assertPages(main, "P001");
	}

	@Test
	public void todoRefreshesOnPullAndOnResume() throws Exception {
		MainActivity main = login();
		int dingShi = tixing("ding_shi");
		String tomorrow = SalesServer.ymd(SalesServer.now() + 86400);
		// 别处给两位客户约了明天：下拉后定时数多 1，回到页面时再多 1
		customer("1").addProperty("yuyue_date", tomorrow);
		pull(main);
		assertEquals(String.valueOf(dingShi + 1), text(main, R.id.ding_shi_tv));
		customer("2").addProperty("yuyue_date", tomorrow);
		resume(main);
		assertEquals(String.valueOf(dingShi + 2), text(main, R.id.ding_shi_tv));
		assertBadges(main);
	}

	@Test
	public void projectSwitchRedrawsForThatProject() throws Exception {
		MainActivity main = login();
		chooseProject(main, "云山府");
		assertEquals("云山府", text(main, R.id.tv_title));
		assertEquals("P002", App.getInstance().getAccount().pro_code);
		assertPages(main, "P002");
	}

	@Test
	public void newerVersionShowsDialogAndRedDot() throws Exception {
		MainActivity main = login();
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("up_dialog");
		assertTrue(dialog.getDialog().isShowing());
		View v = dialog.getView();
		assertEquals("最新版本：1.2.0\n\t\t1. 新增客户池排序\n2. 优化待办提醒",
				((TextView) v.findViewById(R.id.app_update_desc)).getText().toString());
		assertEquals(View.VISIBLE, redDot(main).getVisibility());
		// 下载：交给浏览器打开服务器给的地址
		click(v.findViewById(R.id.download_new_version));
		Intent open = nextIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(SalesServer.shared().base() + "/files/sales-1.2.0.apk", open.getDataString());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("up_dialog"));
	}

	/** 更新对话框按布局的 280dp 宽显示，两行说明全部显示 */
	@Test
	public void updateDialogShowsWholeNotes() throws Exception {
		View v = ((DialogFragment) login().getSupportFragmentManager().findFragmentByTag("up_dialog")).getView();
		TextView desc = (TextView) v.findViewById(R.id.app_update_desc);
		assertTrue(v.getWidth() >= 280 * v.getResources().getDisplayMetrics().density);
		assertTrue(desc.getPaint().measureText("2. 优化待办提醒") <= desc.getWidth());
	}

	@Test
	public void noNewerVersionShowsNeither() throws Exception {
		noNewerVersion();
		MainActivity main = login();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("up_dialog"));
		assertEquals(View.GONE, redDot(main).getVisibility());
	}

	/** 设置标签上的小红点 */
	private static View redDot(MainActivity main) {
		return ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(3).findViewById(R.id.new_iv);
	}
}
