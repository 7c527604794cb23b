/*
 * UI tests for a customer's transaction records, adding a transaction through the house query, and
 * the house query opened from settings. Three static helpers drive the query screen: query picks
 * group and building, room finds a room cell by number, and sections joins the section headers.
 * Flows start at a customer record, go through list, add, find and house detail, and return
 * results step by step with back(). Each test checks toasts, row texts and the server's trans and
 * houses records.
 */
package com.lorrilio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import salesserver.SalesServer;
import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrilio.AppCase;

/** 交易记录与添加交易（经销控查询选房），以及设置里的销控查询 */
public class HouseQueryTest extends AppCase {

	/** 选分期和楼栋，列出房源 */
	static void query(Activity find, String group, String building) throws Exception {
		choose(find, R.id.group_value_layout, group);
		choose(find, R.id.building_value_layout, building);
	}

	/** 房源表里房号为 room 的格子，没有则为 null */
	static TextView room(Activity find, String room) {
		// Rows are built with getChildView and a null convertView, so every child is inflated
		// fresh. The scan therefore does not depend on which rows are on screen.
		ExpandableListView elv = (ExpandableListView) find.findViewById(R.id.find_house_elv);
		ExpandableListAdapter a = elv.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View v = a.getChildView(g, c, false, null, elv);
				// Each child row holds four room slots. The first slot whose text equals the room
				// number is returned, and null if none matches.
				for (int id : new int[] {R.id.room_tv_1, R.id.room_tv_2, R.id.room_tv_3, R.id.room_tv_4}) {
					TextView tv = (TextView) v.findViewById(id);
					if (room.equals(tv.getText().toString())) {
						return tv;
					}
				}
			}
		}
		return null;
	}

	static String sections(Activity find) {
		ExpandableListView elv = (ExpandableListView) find.findViewById(R.id.find_house_elv);
		ExpandableListAdapter a = elv.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			View v = a.getGroupView(g, true, null, elv);
			// Header texts are joined with single spaces and trimmed, for example "1单元 2单元".
			sb.append(((TextView) v.findViewById(R.id.floor_name_tv)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void showsACustomersTransactionsNewestFirst() throws Exception {
		Activity rec = openCustomer("赵敏");
		assertEquals("2", text(rec, R.id.tran_value_tv));
		click(rec, R.id.tran_layout);
		Activity list = next();
		assertEquals(2, count(list));
		// Row 0 is 签约 and row 1 is 认购 for this customer's two records.
		assertEquals("签约", rowText(list, 0, R.id.tran_state_tv));
		assertEquals("认购", rowText(list, 1, R.id.tran_state_tv));
		assertEquals("一期1栋1单元201", rowText(list, 0, R.id.house_tv));
		assertEquals("赵敏", rowText(list, 0, R.id.customer_tv));
		assertEquals("翠湖花园", rowText(list, 0, R.id.pro_name_tv));
		assertEquals("陈晓东", rowText(list, 0, R.id.sales_tv));
		assertEquals("激活", rowText(list, 0, R.id.pro_state_tv));
		// Only the currency sign is checked, not the amount format.
		assertTrue(rowText(list, 0, R.id.price_tv).startsWith("￥"));
	}

	/** 码表里没有的交易类型：复用上一行的行视图时，类型一栏留空，不留上一笔的类型 */
	@Test
	public void recycledRowBlanksUnknownTransactionType() throws Exception {
		// Type code 9 is set on transaction 4 before the screen loads, so the list receives an
		// unknown type.
		SalesServer.shared().byId("trans", "4").addProperty("tran_type", "9");
		Activity rec = openCustomer("赵敏");
		click(rec, R.id.tran_layout);
		Activity list = next();
		// Passing row 0 as convertView for position 1 forces view reuse. The type cell must be
		// blanked, not left with row 0's text.
		View r = list(list).getAdapter().getView(1, row(list, 0), list(list));
		assertEquals("", text(r, R.id.tran_state_tv));
	}

	/** 交易记录 → 添加：选交易类型，经分期、楼栋、房号选房，添加后列在交易记录里，房源不再可售 */
	@Test
	public void addsATransactionOnAHousePickedThroughTheQuery() throws Exception {
		Activity rec = openCustomer("李强");
		click(rec, R.id.tran_layout);
		Activity list = next();
		// 李强 starts with no transactions, so the new one is row 0 afterwards.
		assertEquals(0, count(list));
		click(list, R.id.right_tv);
		Activity add = next();
		assertTrue(text(add, R.id.user_detail_tv).contains("客户姓名：李强"));
		choose(add, R.id.order_layout, "认购");
		click(add, R.id.house_layout);
		Activity find = next();
		query(find, "一期", "1");
		click(room(find, "101"));
		Activity house = next();
		// Opened from the add flow, house detail offers a 选择 button; from settings it is GONE.
		assertEquals("选择", text(house, R.id.right_tv));
		click(house, R.id.right_tv);
		// back() is chained house to find to add, so the picked house travels back to the add
		// screen.
		back(find, house);
		back(add, find);
		assertEquals("认购", text(add, R.id.order_type_tv));
		assertEquals("一期1栋1单元101", text(add, R.id.house_tv));
		type(add, R.id.ht_amount_tv, "1076900");
		type(add, R.id.amount_tv, "50000");
		click(add, R.id.add_btn);
		assertEquals("交易添加成功", toast());

		back(list, add);
		assertEquals(1, count(list));
		assertEquals("认购", rowText(list, 0, R.id.tran_state_tv));
		assertEquals("一期1栋1单元101", rowText(list, 0, R.id.house_tv));
		JsonObject t = null;
		// The scan keeps the last transaction with user_id 3, which is the one just added.
		for (JsonElement e : SalesServer.shared().arr("trans")) {
			if ("3".equals(SalesServer.str(e.getAsJsonObject(), "user_id"))) {
				t = e.getAsJsonObject();
			}
		}
		assertEquals("1001", SalesServer.str(t, "house_id"));
		assertEquals("2", SalesServer.str(t, "tran_type"));
		assertEquals(50000, t.get("amount").getAsDouble(), 0);
		// House 1001 (room 101) is marked state "3" once the transaction is saved.
		assertEquals("3", SalesServer.str(SalesServer.shared().byId("houses", "1001"), "house_state"));
		click(list, R.id.btn_left);
		back(rec, list);
		// The record screen shows the new count only after the list closes and the record screen
		// is back.
		assertEquals("1", text(rec, R.id.tran_value_tv));
	}

	/** 添加请求在途中时界面被销毁（如转屏）：成功的回答照样提示，不再碰已离开的界面 */
	@Test
	public void aTransactionAddedAfterItsScreenIsGone() throws Exception {
		Activity rec = openCustomer("李强");
		click(rec, R.id.tran_layout);
		click(next(), R.id.right_tv);
		Activity add = next();
		choose(add, R.id.order_layout, "认购");
		click(add, R.id.house_layout);
		Activity find = next();
		query(find, "一期", "1");
		click(room(find, "101"));
		Activity house = next();
		click(house, R.id.right_tv);
		back(find, house);
		back(add, find);
		// performClick is called directly and the activity is destroyed before idle(). The
		// server's answer therefore arrives after the add screen is gone.
		add.findViewById(R.id.add_btn).performClick();
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(add);
		idle();
		assertEquals("交易添加成功", toast());
		assertEquals("3", SalesServer.str(SalesServer.shared().byId("houses", "1001"), "house_state"));
	}

	@Test
	public void aTransactionNeedsATypeAndAHouse() throws Exception {
		Activity rec = openCustomer("李强");
		click(rec, R.id.tran_layout);
		Activity list = next();
		click(list, R.id.right_tv);
		Activity add = next();
		click(add, R.id.add_btn);
		assertEquals("请选择交易类型", toast());
		choose(add, R.id.order_layout, "认筹");
		click(add, R.id.add_btn);
		assertEquals("请选择房源", toast());
		assertFalse(add.isFinishing());
		// 8 is the seed transaction count. Neither refused attempt stored anything.
		assertEquals(8, SalesServer.shared().arr("trans").size());
	}

	/** 设置 → 销控查询：选分期和楼栋，按单元列出房源及其状态，打开一套可售的 */
	@Test
	public void queriesHousesFromSettings() throws Exception {
		Activity find = openSetting(settings(), R.string.charged_sales_query);
		// The query screen's title is the current project's name.
		assertEquals("翠湖花园", text(find, R.id.tv_title));
		query(find, "一期", "1");
		assertEquals("1单元 2单元", sections(find));
		click(room(find, "102"));
		Activity house = next();
		assertEquals("房子详情", text(house, R.id.tv_title));
		assertEquals(View.GONE, house.findViewById(R.id.right_tv).getVisibility());
		assertEquals("一期", text(house, R.id.house_group_tv));
		assertEquals("1栋1单元102", text(house, R.id.house_addr_tv));
		assertEquals("可售", text(house, R.id.house_state_tv));
		// The total is unit price times area: 12100 × 120 = 1452000.
		assertEquals("12100元", text(house, R.id.house_price_tv));
		assertEquals("1452000元", text(house, R.id.house_total_price_tv));
		assertEquals("楼层1，临街", text(house, R.id.house_remark_tv));
		// 两张户型图：显示第一张（32 像素的 house_a，不是 48 像素的占位图）
		final ImageView pic = (ImageView) house.findViewById(R.id.house_pic_iv);
		// The floor plan loads asynchronously, so waitFor polls until the 32-pixel image replaces
		// the 48-pixel placeholder.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pic.getDrawable().getIntrinsicWidth() == 32;
			}
		});
	}

	/** 已认购、已签约、不可售的房子不能点；只有一个分期一栋楼的项目一打开就查；没选全就查询会提示 */
	@Test
	public void onlyAvailableHousesOpenAndASingleBuildingQueriesAtOnce() throws Exception {
		Activity find = openSetting(settings(), R.string.charged_sales_query);
		// right_tv starts the query; without group and building chosen it only shows a toast.
		click(find, R.id.right_tv);
		assertEquals("请选择分期和楼栋", toast());
		query(find, "一期", "1");
		TextView sold = room(find, "201");
		assertNotNull(sold);
		// Rooms that cannot be sold get no click listener, so tapping them opens nothing.
		assertFalse(sold.hasOnClickListeners());
		assertTrue(room(find, "202").hasOnClickListeners());

		// 换到只有 A区 1 栋的云山府：不用选就查出来
		chooseProject(find, "云山府");
		assertEquals("云山府", text(find, R.id.tv_title));
		assertEquals("A区", text(find, R.id.group_value_tv));
		assertEquals("1", text(find, R.id.building_value_tv));
		assertEquals("1单元", sections(find));
		assertNotNull(room(find, "302"));

		// 换回翠湖花园：云山府的分期、楼栋不留
		chooseProject(find, "翠湖花园");
		// Switching back clears the other project's group and building values.
		assertEquals("", text(find, R.id.group_value_tv));
		assertEquals("", text(find, R.id.building_value_tv));
	}
}
