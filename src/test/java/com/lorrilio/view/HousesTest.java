/*
 * UI tests for a customer's intent houses, the demand heat map, price display and the opening-day
 * list, plus the rules that govern them. Tests change SalesServer state, such as the project
 * dictionary, houses or open_users, before opening a screen, then check the screen and the saved
 * will_houses. The heat-map helpers find a cell by its view tag, the house id, among visible
 * cells, and read its count or colour. drag sends a down, move and up touch sequence to reorder
 * rows. wills reads the saved intent order straight from server state.
 */
package com.lorrilio.view;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import salesserver.SalesServer;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrilio.AppCase;
import com.lorrilio.view.act.MainActivity;
import com.lorrilio.view.widget.PullToRefreshView;

/** 意向房源、意向热力图、价格公示、开盘 */
public class HousesTest extends AppCase {
	// ---------------------------------------------------------------- 工作

	@Test
	public void addHousePickedOnHeatMapAndSave() throws Exception {
		Activity intent = openIntentHouses("张伟");
		// 张伟 holds two intents, so the footer offers to add the third.
		assertEquals(Arrays.asList("1栋1-1层1单元101房", "1栋1-1层1单元102房"), rows(intent));
		assertEquals("添加第三意向房源", text(intent, R.id.name_tv));
		assertEquals("编辑", text(intent, R.id.right_tv));

		click(intent, R.id.add_tv);
		Activity heat = next();
		assertEquals("翠湖花园", text(heat, R.id.pro_code_tv));
		assertEquals("1栋", text(heat, R.id.build_value_tv));
		// Heat-map cells are found by house id: 1006 is room 202 on floor 2.
		click(room(heat, "1006"));
		Activity detail = next();
		assertEquals("1栋2-2层1单元202房", text(detail, R.id.house_tv));
		assertEquals("共1人", text(detail, R.id.num_tv));

		click(detail, R.id.right_tv);// 选择
		back(heat, detail);
		back(intent, heat);
		assertEquals(Arrays.asList("1栋1-1层1单元101房", "1栋1-1层1单元102房", "1栋2-2层1单元202房"), rows(intent));
		// With three houses listed the add footer hides. This matches the three intent columns the
		// heat map shows.
		assertEquals(View.GONE, intent.findViewById(R.id.foot_view).getVisibility());

		click(intent, R.id.right_tv);// 保存
		assertEquals("保存成功", toast());
		assertEquals("编辑", text(intent, R.id.right_tv));
		// The saved order is the list order, with the newly picked house last.
		assertEquals(Arrays.asList("1001", "1002", "1006"), wills("1"));
	}

	@Test
	public void demandHeatMapByProjectAndBuilding() throws Exception {
		Activity heat = openSetting(settings(), R.string.intent_house);
		assertEquals("翠湖花园", text(heat, R.id.pro_code_tv));
		assertEquals(Arrays.asList("第一意向", "第二意向", "第三意向"), texts(heat, R.id.grid_gv, R.id.tv));
		// Floors are listed top-down, highest first.
		assertEquals(Arrays.asList("3层", "2层", "1层"), texts(heat, R.id.lv_goodname, 0));
		assertEquals("2", count(heat, "1001"));// 张伟、李强的第一意向
		// A house that people want and one nobody wants get different background colours.
		assertEquals(0xffd8c81a, color(heat, "1001"));
		assertEquals(0xfff0f0f0, color(heat, "1003"));// 无人想要
		// Selecting the second-intent column adds those choices to the tally, raising house 1001
		// from 2 to 3.
		tapRow((GridView) heat.findViewById(R.id.grid_gv), 1);// 加选第二意向
		assertEquals("3", count(heat, "1001"));

		choose(heat, R.id.build_value_layout, "2栋");
		assertEquals("2栋", text(heat, R.id.list_head_tv));
		// A house with no demand shows an empty count, not "0".
		assertEquals("", count(heat, "1013"));

		choose(heat, R.id.pro_code_layout, "云山府");
		assertEquals(Arrays.asList("第一意向", "第二意向"), texts(heat, R.id.grid_gv, R.id.tv));
		assertEquals("1", count(heat, "2001"));
		click(room(heat, "2001"));
		Activity detail = next();
		assertEquals("云山府", text(detail, R.id.pro_name_tv));
		assertEquals("1栋1-1层1单元101房", text(detail, R.id.house_tv));
		assertEquals("共1人", text(detail, R.id.num_tv));
		ExpandableListView elv = (ExpandableListView) detail.findViewById(R.id.list_lv);
		// The detail list groups people with a per-group count. Their names are the children.
		assertEquals("1人", text(elv.getExpandableListAdapter().getGroupView(0, true, null, elv), R.id.num_tv));
		assertEquals("唐静", text(elv.getExpandableListAdapter().getChildView(0, 0, true, null, elv), R.id.name_tv));
		assertEquals(View.GONE, detail.findViewById(R.id.right_tv).getVisibility());
	}

	@Test
	public void publishedPricesByGroupAndBuilding() throws Exception {
		Activity price = openSetting(settings(), R.string.price_display);
		assertEquals("翠湖花园", text(price, R.id.group_publicity_tv));
		// This test expects the building list to be usable right away, since the group (project)
		// is already chosen when the screen opens.
		choose(price, R.id.building_publicity_layout, "5栋");
		ExpandableListView elv = (ExpandableListView) price.findViewById(R.id.find_house_elv);
		assertEquals("1单元", text(elv.getExpandableListAdapter().getGroupView(0, true, null, elv), R.id.floor_name_tv));
		// Floors are ordered top-down: child 0 is 2层 and child 1 is 1层.
		View top = elv.getExpandableListAdapter().getChildView(0, 0, false, null, elv);
		assertEquals("2层", text(top, R.id.floor_tv));
		View low = elv.getExpandableListAdapter().getChildView(0, 1, true, null, elv);
		assertEquals("1层", text(low, R.id.floor_tv));
		assertEquals("101", text(low, R.id.room_tv_1));

		click(low.findViewById(R.id.room_tv_1));
		Activity detail = next();
		assertEquals("101", text(detail, R.id.house_number_tv));
		assertEquals("三室两厅", text(detail, R.id.house_str_tv));
		assertEquals("￥ 13,900.00 元", text(detail, R.id.house_price_tv));
		// The total is unit price times area: 13,900 × 128 = 1,779,200.
		assertEquals("￥ 1,779,200.00 元", text(detail, R.id.total_price_tv));
		assertEquals("128.00 ㎡", text(detail, R.id.house_area_tv));
		assertEquals("楼层1，近小区花园", text(detail, R.id.house_remark_tv));
	}

	@Test
	public void openingDayProgressPagedWithCall() throws Exception {
		JsonArray users = SalesServer.shared().state.getAsJsonArray("open_users");
		for (int i = 0; i < 20; i++) {// 共 24 位，两页
			// deepCopy gives each added user its own object. Renaming one then leaves the others
			// and the original record unchanged.
			JsonObject u = users.get(3).getAsJsonObject().deepCopy();
			u.addProperty("name", "客户" + i);
			users.add(u);
		}
		FragmentActivity act = (FragmentActivity) openSetting(settings(), R.string.opening_house);
		assertEquals("翠湖花园", text(act, R.id.tv_title));
		ListView lv = (ListView) act.findViewById(R.id.list_lv);
		// Only the first page of 20 of the 24 users loads at first.
		assertEquals(20, lv.getAdapter().getCount());
		View chen = row(lv, 0);
		assertEquals("陈静", text(chen, R.id.customer_tv));
		assertTrue(text(chen, R.id.sign_tv).matches("\\d\\d:\\d\\d"));
		assertEquals("选房", text(chen, R.id.select_house_tv));
		// A user without a phone keeps the dial icon INVISIBLE, so the row layout does not shift.
		assertEquals(View.INVISIBLE, row(lv, 2).findViewById(R.id.phone_iv).getVisibility());// 胡斌无电话

		click(chen.findViewById(R.id.phone_iv));
		Intent dial = nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912340005", dial.getDataString());

		pullUp(act);
		// pullUp loads the last 4. The final added user, 客户19, ends at index 23.
		assertEquals(24, lv.getAdapter().getCount());
		assertEquals("客户19", rowText(lv, 23, R.id.customer_tv));
	}

	// ---------------------------------------------------------------- 规则

	/** 字典 will_house_cnt 限定意向套数：到数不再可加，热力图意向数同它；删除后离开即保存 */
	@Test
	public void intentLimitFromDictionary() throws Exception {
		// The dictionary limit is changed before the screen opens so that it applies from the
		// start.
		dict("P001").addProperty("will_house_cnt", "2");
		Activity intent = openIntentHouses("张伟");
		// 张伟 already holds two houses, which is the new limit, so no add footer appears.
		assertEquals(View.GONE, intent.findViewById(R.id.foot_view).getVisibility());

		click(intent, R.id.right_tv);// 编辑
		ListView lv = (ListView) intent.findViewById(R.id.list_lv);
		click(lv.getChildAt(0).findViewById(R.id.icon_delete));
		assertEquals(Arrays.asList("1栋1-1层1单元102房"), rows(intent));
		// Deleting one frees a slot: the footer returns and asks for the second intent.
		assertEquals(View.VISIBLE, intent.findViewById(R.id.foot_view).getVisibility());
		assertEquals("添加第二意向房源", text(intent, R.id.name_tv));

		click(intent, R.id.add_tv);
		Activity heat = next();
		// The heat map's intent columns follow the same limit, two here.
		assertEquals(Arrays.asList("第一意向", "第二意向"), texts(heat, R.id.grid_gv, R.id.tv));
		heat.onBackPressed();
		click(intent, R.id.btn_left);// 离开编辑即保存
		// Leaving edit mode through btn_left saves, and then closes the screen.
		assertTrue(intent.isFinishing());
		assertEquals(Arrays.asList("1002"), wills("1"));
	}

	/** 先选楼栋：热力图要先有项目，价格公示要先有组团 */
	@Test
	public void buildingBeforeProjectOrGroupIsRefused() throws Exception {
		MainActivity main = settings();
		Activity price = openSetting(main, R.string.price_display);
		// Choosing the already selected group again clears it.
		choose(price, R.id.group_publicity_layout, "翠湖花园");// 再点已选的即取消
		assertEquals("", text(price, R.id.group_publicity_tv));
		click(price, R.id.building_publicity_layout);
		assertEquals("请选择组团", toast());
		// The refusal only toasts; no chooser screen is started.
		assertNull(nextIntent());

		price.onBackPressed();
		// With the houses array emptied there are no buildings, so no project can be offered.
		SalesServer.shared().state.add("houses", new JsonArray());// 没有楼栋，项目无从选
		Activity heat = openSetting(main, R.string.intent_house);
		assertEquals("", text(heat, R.id.pro_code_tv));
		click(heat, R.id.build_value_layout);
		assertEquals("请选择项目", toast());
		assertNull(nextIntent());
	}

	/** 字典里意向套数为 0：热力图打开后不留加载框 */
	@Test
	public void noIntentsLeaveNoLoadingDialog() throws Exception {
		dict("P001").addProperty("will_house_cnt", "0");
		openSetting(settings(), R.string.intent_house);
		// The test expects a loading dialog to have been created. It must be closed even though
		// there are zero intent columns to fetch.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 开盘首页为空，下拉刷新后有了客户：列表显示，无内容提示收起 */
	@Test
	public void openingRefreshHidesNoContent() throws Exception {
		JsonArray users = SalesServer.shared().state.getAsJsonArray("open_users");
		// The original array is kept and an empty one put in its place. The same list can then be
		// restored before the refresh.
		SalesServer.shared().state.add("open_users", new JsonArray());
		Activity act = openSetting(settings(), R.string.opening_house);
		assertEquals(View.VISIBLE, act.findViewById(R.id.no_content_layout).getVisibility());
		SalesServer.shared().state.add("open_users", users);
		((PullToRefreshView) act.findViewById(R.id.pull_to_refresh)).headerRefreshing();
		idle();
		assertEquals(View.GONE, act.findViewById(R.id.no_content_layout).getVisibility());
	}

	/** 楼栋选项页开着时价格公示像转屏那样重建：选项页的结果交回重建后的新页面，不崩溃 */
	@Test
	public void priceChoiceAfterRecreationDoesNotCrash() throws Exception {
		click(settings(), R.string.price_display + 77);
		// The controller is kept so that the price page can be recreated while the chooser is
		// open.
		ActivityController<? extends Activity> c = nextController();
		click(c.get(), R.id.building_publicity_layout);
		Activity ch = next();
		tapRow((AdapterView<?>) ch.findViewById(R.id.conditions_lv), 0);
		// The building row is read from the activity that recreateThenBack returns, the rebuilt
		// page, which must take the chooser's result without crashing.
		assertEquals("", text(recreateThenBack(c, ch), R.id.building_publicity_tv));
	}

	/** 拖动排序后保存，服务端按新顺序保存，热力图人数随之变化 */
	@Test
	public void dragReorderSavedInOrder() throws Exception {
		Activity intent = openIntentHouses("刘洋");
		assertEquals(Arrays.asList("1栋2-2层1单元202房", "1栋1-1层1单元101房"), rows(intent));
		click(intent, R.id.right_tv);// 编辑
		assertEquals("保存", text(intent, R.id.right_tv));
		// Row 1 is dragged onto row 0, swapping 刘洋's two houses.
		drag((ListView) intent.findViewById(R.id.list_lv), 1, 0);
		assertEquals(Arrays.asList("1栋1-1层1单元101房", "1栋2-2层1单元202房"), rows(intent));

		click(intent, R.id.right_tv);// 保存
		assertEquals("保存成功", toast());
		// The server stores will_houses in the new order, with 101 (id 1001) first.
		assertEquals(Arrays.asList("1001", "1006"), wills("4"));

		ListView lv = (ListView) intent.findViewById(R.id.list_lv);
		tapRow(lv, 0);
		Activity detail = next();
		ExpandableListView elv = (ExpandableListView) detail.findViewById(R.id.list_lv);
		// After the reorder, 101's detail counts 3 people in group 0 and 0 in group 1.
		assertEquals("3人", text(elv.getExpandableListAdapter().getGroupView(0, true, null, elv), R.id.num_tv));
		assertEquals("0人", text(elv.getExpandableListAdapter().getGroupView(1, true, null, elv), R.id.num_tv));
	}

	// ---------------------------------------------------------------- 辅助

	/** 客户页搜索姓名，打开客户资料，再点意向房源 */
	private Activity openIntentHouses(String name) throws Exception {
		Activity record = openCustomer(name);
		click(record, R.id.intent_layout);
		return next();
	}

	/** 热力图中某房源的格子 */
	private static View room(Activity heat, String houseId) {
		ListView lv = (ListView) heat.findViewById(R.id.lv_good_info);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Cells are matched by view tag equal to the house id. Hidden cells with the same tag
			// are skipped.
			View cell = row(lv, i).findViewWithTag(houseId);
			if (cell != null && cell.getVisibility() == View.VISIBLE) {
				return cell;
			}
		}
		// An absent house fails the test at once instead of returning null.
		throw new AssertionError("no room " + houseId);
	}

	/** 格子上所选意向的人数 */
	private static String count(Activity heat, String houseId) {
		return text(room(heat, houseId), R.id.num_tv);
	}

	private static int color(Activity heat, String houseId) {
		// The cell background must be a ColorDrawable; another drawable type would fail the cast.
		return ((ColorDrawable) room(heat, houseId).findViewById(R.id.room_tv).getBackground()).getColor();
	}

	private static List<String> rows(Activity intent) {
		return texts(intent, R.id.list_lv, R.id.house_tv);
	}

	/** 列表各行（某个子 view，0 为行本身）的文字 */
	private static List<String> texts(Activity act, int listId, int id) {
		return texts((AdapterView<?>) act.findViewById(listId), id);
	}

	/** 按住 from 行的拖动把手移到 to 行再松手 */
	private static void drag(ListView lv, int from, int to) {
		// Rows are taken with getChildAt, so from and to are positions among the laid-out
		// children.
		View handle = lv.getChildAt(from).findViewById(R.id.icon_drag);
		Rect r = new Rect();
		handle.getDrawingRect(r);
		// The handle's rect is converted into list coordinates so that the touches hit the
		// handle's centre.
		lv.offsetDescendantRectToMyCoords(handle, r);
		View target = lv.getChildAt(to);
		touch(lv, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		// The move and release land on the vertical centre of the target row, keeping the handle's
		// x.
		touch(lv, MotionEvent.ACTION_MOVE, r.centerX(), (target.getTop() + target.getBottom()) / 2);
		touch(lv, MotionEvent.ACTION_UP, r.centerX(), (target.getTop() + target.getBottom()) / 2);
		// idle() lets the list finish handling the drop before the caller asserts.
		idle();
	}

	private static JsonObject dict(String pro) {
		// This returns the live per-project dictionary object, so changes made to it reach the
		// screens that read it.
		return SalesServer.shared().state.getAsJsonObject("dicts").getAsJsonObject(pro);
	}

	private static List<String> wills(String userId) {
		List<String> l = new ArrayList<String>();
		// The will_houses array is copied in stored order, which is the order the save wrote.
		for (JsonElement e : customer(userId).getAsJsonArray("will_houses")) {
			l.add(e.getAsString());
		}
		return l;
	}
}
