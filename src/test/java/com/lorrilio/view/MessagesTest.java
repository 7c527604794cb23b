/*
 * Exercises the messages tab (notifications, sync log, picture browser, voice notes) and the bulk
 * SMS flow (choosing customers by group, message templates) by driving the app against the shared
 * SalesServer stub. Tests add, remove or edit entries in the stub's notices, sync_logs and
 * msg_tpls arrays and in customer records. They then check both the screen and the stub for the
 * change. The private helpers at the end open screens in the usual order (login, a tab, a list
 * row) and read rows, dialogs and files for the assertions.
 */
package com.lorrilio.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import salesserver.SalesServer;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrilio.AppCase;
import com.lorrilio.view.act.MainActivity;
import com.lorrilio.view.widget.PullToRefreshView;
import com.lorrilio.view.act.WebViewAct;
import com.lorrilio.view.utils.PicUtil;
import com.lorrilio.view.utils.SoundPlayer;
import com.lorrilio.view.widget.PullToRefreshView;

/**
 * 消息页（通知、同步通知、图片浏览）与群发短信（选客户、模板）
 */
public class MessagesTest extends AppCase {

	// ---------------------------------------------------------------- 通知

	@Test
	public void newestNotificationShowsOnMessagesTabWithUnreadMarkAndBadge() throws Exception {
		// Messages sit on tab 1. Row 0 shows the newest notice, prefixed with its type in
		// brackets.
		MainActivity main = login();
		tab(main, 1);
		View row = row(list(main), 0);
		assertEquals("[紧急通知]价格调整", text(row, R.id.content_tv));
		assertEquals(View.VISIBLE, row.findViewById(R.id.new_iv).getVisibility());
		// The tab's badge shows 1 while that notice is unread.
		assertEquals("1", badge(main).getText().toString());
		assertEquals(View.VISIBLE, badge(main).getVisibility());

		// Tapping the row opens the full list of notices, which is compared title by title.
		tapRow(list(main), 0);
		Activity notify = next();
		assertEquals(list("[紧急通知]价格调整", "[重要提醒]客户逾期提醒", "[活动通知]翠湖花园开盘活动", "[系统通知]系统升级通知"),
				texts(list(notify), R.id.message_title_tv));
	}

	@Test
	public void openingTheListClearsMarkAndBadgeUntilANewerNotification() throws Exception {
		MainActivity main = login();
		tab(main, 1);
		tapRow(list(main), 0);
		// The list is closed and main is resumed, after which the unread mark and the badge are
		// both gone.
		next().finish();
		resume(main);
		assertEquals(View.GONE, row(list(main), 0).findViewById(R.id.new_iv).getVisibility());
		assertEquals(View.GONE, badge(main).getVisibility());

		// 后台又发来一条
		JsonObject n = new JsonObject();
		n.addProperty("id", 6);
		n.addProperty("sales", "S1");
		// notify_type "1" is shown as the [系统通知] prefix in the row title.
		n.addProperty("notify_type", "1");
		n.addProperty("title", "周会通知");
		// The stub's current time makes this the latest notice, so it lands in row 0 with the mark
		// and badge back.
		n.addProperty("send_time", SalesServer.now());
		SalesServer.shared().arr("notices").add(n);
		resume(main);
		View row = row(list(main), 0);
		assertEquals("[系统通知]周会通知", text(row, R.id.content_tv));
		assertEquals(View.VISIBLE, row.findViewById(R.id.new_iv).getVisibility());
		assertEquals("1", badge(main).getText().toString());
	}

	@Test
	public void notificationListPages() throws Exception {
		JsonArray notices = SalesServer.shared().arr("notices");
		// Adds 21 notices sent from now − 100 to now − 80, so 通知20 is the newest.
		for (int i = 0; i < 21; i++) {
			JsonObject n = new JsonObject();
			n.addProperty("id", 100 + i);
			n.addProperty("sales", "S1");
			n.addProperty("notify_type", "1");
			n.addProperty("title", "通知" + i);
			n.addProperty("send_time", SalesServer.now() - 100 + i);
			notices.add(n);
		}
		Activity notify = messages(0);
		ListView lv = list(notify);
		// The first page holds 20 rows. Pulling up loads the rest: 21 added plus 4 existing gives
		// 25, with the oldest existing notice last.
		assertEquals(20, lv.getCount());
		assertEquals("[系统通知]通知20", texts(lv, R.id.message_title_tv).get(0));
		pullUp(notify);
		assertEquals(25, lv.getCount());
		assertEquals("[系统通知]系统升级通知", texts(lv, R.id.message_title_tv).get(24));
	}

	/** 两张图的通知：缩略图是第一张（32 像素的 notice_1，不是 48 像素的占位图） */
	@Test
	public void noticeThumbnailShowsFirstPicture() throws Exception {
		ListView lv = list(messages(0));
		// Scrolls to row 2 and runs pending work so that row's view exists.
		lv.setSelection(2);
		idle();
		final ImageView pic = (ImageView) row(lv, 2).findViewById(R.id.pic_iv);
		// The picture loads asynchronously, so the test waits until its width becomes 32.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pic.getDrawable().getIntrinsicWidth() == 32;
			}
		});
	}

	@Test
	public void pictureOpensBrowserAndSavesToGallery() throws Exception {
		Activity notify = messages(0);
		ListView lv = list(notify);
		lv.setSelection(2);
		idle();
		click(row(lv, 2).findViewById(R.id.pic_iv));
		final Activity browser = next();
		final ViewPager vp = (ViewPager) browser.findViewById(R.id.vp_photo_browser);
		// The notice has two pictures, so the pager has two pages.
		assertEquals(2, vp.getAdapter().getCount());
		// 等第一张显示出来再点保存
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) vp.getChildAt(0).findViewById(R.id.zoom_img)).getDrawable() != null;
			}
		});

		// Saving reports the saved path in a toast, after the prefix 图片已保存至.
		click(browser, R.id.save_pic_iv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toast().startsWith("图片已保存至");
			}
		});
		File saved = new File(toast().substring("图片已保存至".length()));
		assertEquals(PicUtil.getFileFloder(Environment.DIRECTORY_PICTURES), saved.getParentFile());
		// The saved bytes match the stub's notice_1.png, and the path was passed to the media
		// scanner.
		assertArrayEquals(media("notice_1.png"), Files.readAllBytes(saved.toPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

		// Saving the same picture again only reports 图片已保存, with no path.
		click(browser, R.id.save_pic_iv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "图片已保存".equals(toast());
			}
		});
	}

	@Test
	public void voiceNoteDownloadsAndPlays() throws Exception {
		// 手机的播放器：任何文件都能放，时长 1 秒
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource ds) {
				// Every data source reports a duration of 1000 ms and no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		Activity notify = messages(0);
		View row = row(list(notify), 0);
		ImageView voice = (ImageView) row.findViewById(R.id.voice_iv);
		// The voice icon's drawable level is 0 before the tap and 1 once playback has started.
		assertEquals(0, voice.getDrawable().getLevel());
		click(row.findViewById(R.id.voice_v));

		// 下载到音乐目录的文件正在播放
		MediaPlayer mp = player();
		File played = null;
		// Looks for the music-folder file the player is using. If none matches, played stays null
		// and the byte comparison below fails.
		for (File f : PicUtil.getFileFloder(Environment.DIRECTORY_MUSIC).listFiles()) {
			if (DataSource.toDataSource(f.getPath()).equals(shadowOf(mp).getDataSource())) {
				played = f;
			}
		}
		assertArrayEquals(media("voice_demo.amr"), Files.readAllBytes(played.toPath()));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
		assertEquals(1, voice.getDrawable().getLevel());
	}

	// ---------------------------------------------------------------- 同步通知

	@Test
	public void syncLogListedAndMoreOpensWebPage() throws Exception {
		Activity sync = messages(1);
		ListView lv = list(sync);
		// Only the third log has a link, so only its more_tv is visible.
		assertEquals(list("房源同步完成", "客户同步完成", "成交同步完成"), texts(lv, R.id.message_title_tv));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.more_tv).getVisibility());
		View more = row(lv, 2).findViewById(R.id.more_tv);
		assertEquals(View.VISIBLE, more.getVisibility());

		click(more);
		// The link opens the web view, with the address passed as the url extra and the title 详情.
		WebViewAct web = next();
		assertEquals("http://www.baidu.com", web.getIntent().getStringExtra("url"));
		assertEquals("详情", text(web, R.id.tv_title));
	}

	@Test
	public void syncLogLongPressDeletesAfterConfirm() throws Exception {
		Activity sync = messages(1);
		ListView lv = list(sync);

		longPress(lv, 0);
		// Cancel leaves both the list and the stub record with id 3 in place.
		assertEquals("确定要删除吗", text(dialog(sync).getView(), R.id.dialog_yes_or_no_content));
		click(dialog(sync).getView().findViewById(R.id.dialog_yes_or_no_cancel));
		assertEquals(3, lv.getCount());
		assertNotNull(SalesServer.shared().byId("sync_logs", "3"));

		longPress(lv, 0);
		// Confirm deletes the first row's record, id 3, from the screen and from the stub.
		click(dialog(sync).getView().findViewById(R.id.dialog_yes_or_no_ok));
		assertEquals("删除成功", toast());
		assertEquals(list("客户同步完成", "成交同步完成"), texts(lv, R.id.message_title_tv));
		assertNull(SalesServer.shared().byId("sync_logs", "3"));
	}

	/** 服务器上的同步通知都删掉后下拉刷新：旧行不再列出 */
	@Test
	public void syncLogPullClearsRowsGoneFromServer() throws Exception {
		Activity sync = messages(1);
		assertEquals(3, list(sync).getCount());
		// Swaps the stub's sync_logs for an empty array, then starts a header refresh as a
		// pull-down would.
		SalesServer.shared().state.add("sync_logs", new JsonArray());
		((PullToRefreshView) sync.findViewById(R.id.pull_to_refresh)).headerRefreshing();
		idle();
		assertEquals(0, list(sync).getCount());
		// With no rows left, the empty-state layout shows.
		assertEquals(View.VISIBLE, sync.findViewById(R.id.no_content_layout).getVisibility());
	}

	// ---------------------------------------------------------------- 短信

	@Test
	public void smsToCustomersChosenByGroup() throws Exception {
		Activity sms = openSms(login());
		type(sms, R.id.msg_et, "周末开盘，欢迎来看房");
		click(sms, R.id.choose_customers_layout);
		Activity groups = next();
		ListView glv = list(groups);
		// Looks up the list position of the 意向客户 group by its title.
		int g = rowWith(glv, R.id.item_name_tv, "意向客户");
		tapRow(glv, g);
		Activity pick = next();
		ListView plv = list(pick);
		tapRow(plv, 0);
		tapRow(plv, 1);
		// The right button counts the picked customers: 确定(2).
		assertEquals("确定(2)", text(pick, R.id.right_tv));
		// The phone numbers are read from the adapter before leaving the picker, for the recipient
		// check below.
		List<String> phones = list(phone(plv, 0), phone(plv, 1));
		click(pick, R.id.right_tv);
		back(groups, pick);
		back(sms, groups);
		assertEquals("已选择2位客户", text(sms, R.id.value_tv));

		click(sms, R.id.send_text_btn);
		Intent i = nextIntent();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		// Recipients follow smsto:, joined by ";" in the order they were picked.
		assertEquals("smsto:" + phones.get(0) + ";" + phones.get(1), i.getData().toString());
		assertEquals("周末开盘，欢迎来看房", i.getStringExtra("sms_body"));
	}

	/** 选客户时分组先是空的，下拉刷新有了客户：列出来，暂无数据收起 */
	@Test
	public void chooseListHidesEmptyViewOnceFilled() throws Exception {
		// Without the invalid flag, customer 14 is not in the 无效客户 group, so the group opens
		// empty.
		customer("14").remove("invalid");
		Activity sms = openSms(login());
		click(sms, R.id.choose_customers_layout);
		Activity groups = next();
		tapRow(list(groups), rowWith(list(groups), R.id.item_name_tv, "无效客户"));
		Activity pick = next();
		assertEquals(View.VISIBLE, pick.findViewById(R.id.no_content_layout).getVisibility());
		// Restoring the flag and refreshing brings exactly one customer into the list.
		customer("14").addProperty("invalid", "1");
		((PullToRefreshView) pick.findViewById(R.id.pull_to_refresh)).headerRefreshing();
		idle();
		assertEquals(1, list(pick).getCount());
		assertEquals(View.GONE, pick.findViewById(R.id.no_content_layout).getVisibility());
	}

	@Test
	public void smsFromCustomerRecordIsPrefilled() throws Exception {
		Activity detail = openCustomer("李强");
		click(detail, R.id.send_msg_iv);
		Activity sms = next();
		// When opened from a customer record the recipient is fixed, so the chooser and the bottom
		// button are hidden and the title's right button sends.
		assertEquals(View.GONE, sms.findViewById(R.id.choose_customers_layout).getVisibility());
		assertEquals(View.GONE, sms.findViewById(R.id.send_text_btn).getVisibility());
		assertEquals("发送", text(sms, R.id.right_tv));

		click(sms, R.id.right_tv);
		assertEquals("发送内容不能为空", toast());
		type(sms, R.id.msg_et, "您好");
		click(sms, R.id.right_tv);
		Intent i = nextIntent();
		assertEquals("smsto:13912340003", i.getData().toString());
		assertEquals("您好", i.getStringExtra("sms_body"));
	}

	@Test
	public void smsInputChecks() throws Exception {
		Activity sms = openSms(login());
		// Empty text is reported before a missing recipient.
		click(sms, R.id.send_text_btn);
		assertEquals("发送内容不能为空", toast());
		type(sms, R.id.msg_et, "您好");
		click(sms, R.id.send_text_btn);
		assertEquals("请选择客户", toast());
		assertNull(nextIntent());

		click(sms, R.id.choose_customers_layout);
		Activity groups = next();
		tapRow(list(groups), 0);
		Activity pick = next();
		// With nothing picked, the button shows no count, and confirming only warns.
		assertEquals("确定", text(pick, R.id.right_tv));
		click(pick, R.id.right_tv);
		assertEquals("请选择客户", toast());
		// The picker stays open after the warning.
		assertFalse(pick.isFinishing());
	}

	// ---------------------------------------------------------------- 模板

	@Test
	public void pickingTemplateFillsMessage() throws Exception {
		Activity sms = openSms(login());
		Activity tpl = openTemplates(sms);
		assertEquals(list("您好，您关注的户型已有新优惠，欢迎来电咨询。", "您好，翠湖花园本周末举办开盘活动，诚邀您到场参观。"),
				texts(list(tpl), R.id.context_tv));
		tapRow(list(tpl), 1);
		back(sms, tpl);
		assertEquals("您好，翠湖花园本周末举办开盘活动，诚邀您到场参观。", text(sms, R.id.msg_et));
	}

	@Test
	public void createTemplate() throws Exception {
		Activity tpl = openTemplates(openSms(login()));
		click(tpl, R.id.right_tv);
		Activity add = next();
		assertEquals("新建消息", text(add, R.id.tv_title));
		click(add, R.id.send_text_btn);
		assertEquals("发送内容不能为空", toast());
		// The stub's template count just before the add that succeeds, which must grow it by one.
		int before = SalesServer.shared().arr("msg_tpls").size();

		type(add, R.id.edit_context, "国庆特惠，欢迎到访");
		click(add, R.id.send_text_btn);
		assertEquals("添加成功", toast());
		back(tpl, add);
		assertEquals("国庆特惠，欢迎到访", texts(list(tpl), R.id.context_tv).get(0));
		JsonArray all = SalesServer.shared().arr("msg_tpls");
		assertEquals(before + 1, all.size());
		// The new template is appended last in the stub, shown first in the list, and tagged with
		// sales S1 and project P001.
		JsonObject t = all.get(all.size() - 1).getAsJsonObject();
		assertEquals("国庆特惠，欢迎到访", t.get("context").getAsString());
		assertEquals("S1", t.get("sales").getAsString());
		assertEquals("P001", t.get("pro_code").getAsString());
	}

	@Test
	public void editTemplateChangesItInsteadOfAddingOne() throws Exception {
		Activity tpl = openTemplates(openSms(login()));
		// left_tv on a template row opens that template for editing.
		click(row(list(tpl), 0).findViewById(R.id.left_tv));
		Activity edit = next();
		assertEquals("编辑消息", text(edit, R.id.tv_title));
		assertEquals("您好，您关注的户型已有新优惠，欢迎来电咨询。", text(edit, R.id.edit_context));
		int before = SalesServer.shared().arr("msg_tpls").size();

		type(edit, R.id.edit_context, "新优惠已上线");
		click(edit, R.id.send_text_btn);
		assertEquals("修改成功", toast());
		back(tpl, edit);
		assertEquals("新优惠已上线", texts(list(tpl), R.id.context_tv).get(0));
		// Editing keeps the count and rewrites the stub record with id 2, the first row's
		// template.
		assertEquals(before, SalesServer.shared().arr("msg_tpls").size());
		assertEquals("新优惠已上线", SalesServer.shared().byId("msg_tpls", "2").get("context").getAsString());
	}

	@Test
	public void deleteTemplateAfterConfirm() throws Exception {
		Activity tpl = openTemplates(openSms(login()));
		// right_tv on a row asks for confirmation before deleting.
		click(row(list(tpl), 0).findViewById(R.id.right_tv));
		assertEquals("确定要删除吗？", text(dialog(tpl).getView(), R.id.dialog_yes_or_no_content));
		click(dialog(tpl).getView().findViewById(R.id.dialog_yes_or_no_cancel));
		assertNotNull(SalesServer.shared().byId("msg_tpls", "2"));

		click(row(list(tpl), 0).findViewById(R.id.right_tv));
		click(dialog(tpl).getView().findViewById(R.id.dialog_yes_or_no_ok));
		assertEquals("删除成功", toast());
		assertEquals(1, list(tpl).getCount());
		assertNull(SalesServer.shared().byId("msg_tpls", "2"));
	}

	/** 新建、修改的请求在途中时界面被销毁（如转屏）：成功的回答照样提示，不再碰已离开的界面 */
	@Test
	public void templateSavedAfterItsScreenIsGone() throws Exception {
		Activity tpl = openTemplates(openSms(login()));
		click(tpl, R.id.right_tv);
		Activity add = next();
		type(add, R.id.edit_context, "国庆特惠，欢迎到访");
		// The button is clicked directly, and the screen is destroyed before idle() lets the reply
		// be handled.
		add.findViewById(R.id.send_text_btn).performClick();
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(add);
		idle();
		assertEquals("添加成功", toast());

		click(row(list(tpl), 0).findViewById(R.id.left_tv));
		Activity edit = next();
		type(edit, R.id.edit_context, "新优惠已上线");
		edit.findViewById(R.id.send_text_btn).performClick();
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(edit);
		idle();
		assertEquals("修改成功", toast());
		assertEquals("新优惠已上线", SalesServer.shared().byId("msg_tpls", "2").get("context").getAsString());
	}

	// ---------------------------------------------------------------- 工具

	/** 登录，消息页点第 i 行：0 通知、1 同步通知 */
	private static Activity messages(int i) throws Exception {
		// Messages are on tab 1, and i picks the row.
		MainActivity main = login();
		tab(main, 1);
		tapRow(list(main), i);
		return next();
	}

	/** 客户页 → 群发短信 */
	private static Activity openSms(MainActivity main) throws Exception {
		// Customers are on tab 2, and its send-message entry opens the SMS screen.
		tab(main, 2);
		click(main, R.id.send_msg_layout);
		return next();
	}

	/** 短信页 → 模板 */
	private static Activity openTemplates(Activity sms) throws Exception {
		// The SMS screen's right title button opens the template list.
		click(sms, R.id.right_tv);
		return next();
	}

	private static TextView badge(MainActivity main) {
		// The badge sits inside the second tab's indicator view.
		View tab = ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(1);
		return (TextView) tab.findViewById(R.id.show_new_message);
	}

	private static List<String> list(String... s) {
		// Collects the arguments into a list, in order, for comparison with texts().
		List<String> l = new ArrayList<String>();
		for (String x : s) {
			l.add(x);
		}
		return l;
	}

	private static void longPress(ListView lv, int pos) {
		// Calls the long-click listener directly with the row's view and item id, then runs
		// pending work so the confirmation dialog it shows exists.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, pos), pos, lv.getItemIdAtPosition(pos));
		idle();
	}

	private static int rowWith(ListView lv, int id, String prefix) {
		List<String> t = texts(lv, id);
		for (int i = 0; i < t.size(); i++) {
			if (t.get(i).startsWith(prefix)) {
				// The header count is added so the result is a ListView position rather than an
				// index into the texts.
				return i + lv.getHeaderViewsCount();
			}
		}
		// Fails with the texts that were searched, so a missing row is easy to see.
		throw new AssertionError("no row " + prefix + " in " + t);
	}

	private static String phone(ListView lv, int pos) {
		// The picker's adapter items are CustomerInfo objects, and each carries the customer's
		// phone.
		return ((com.lorrilio.bean.CustomerInfo) lv.getItemAtPosition(pos)).phone;
	}

	private static DialogFragment dialog(Activity a) {
		// Both delete confirmations are found by the tag delete_dialog.
		return (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("delete_dialog");
	}

	private static MediaPlayer player() throws Exception {
		// SoundPlayer keeps its player in a private field, so reflection is the only way to reach
		// it from here.
		Field f = SoundPlayer.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(SoundPlayer.newInstace());
	}

	private static byte[] media(String name) throws Exception {
		// Reads a media file from the stub server's folder, to serve as the expected bytes of a
		// download.
		return Files.readAllBytes(new File("stubs/server/media/" + name).toPath());
	}
}
