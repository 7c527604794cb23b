package com.lorrilio.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import salesserver.SalesServer;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrilio.AppCase;
import com.lorrilio.bean.CustomerInfo;
import com.lorrilio.bean.SYSDictResult.PersonalProfile;
import com.lorrilio.view.act.MainActivity;
import com.lorrilio.view.frg.SendMsgToCustomerFrg;
import com.lorrilio.view.widget.CalendarView;
import com.lorrilio.view.widget.PullToRefreshView;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer.CircleDrawable;

import device.MediaStoreProvider;

/** 客户资料：查看、编辑资料、意向/抗性/联系方式、头像、回访提醒、备注、关联客户、电话与短信 */
public class CustomerRecordTest extends AppCase {

	/** 麦克风：Robolectric 的录音机不写文件，停止时像编码器那样写下一段 AMR */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			super.stop();
			try {
				FileOutputStream o = new FileOutputStream(getOutputPath());
				o.write("#!AMR\n".getBytes("US-ASCII"));
				o.write(new byte[320]);
				o.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	// ---------------------------------------------------------------- 操作

	/** 登录，在客户页按姓名搜索 */
	static Activity search(String name) throws Exception {
		MainActivity main = login();
		click(((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2));
		click(main, R.id.search_layout);
		Activity search = next();
		type(search, R.id.search_key_et, name);
		click(search, R.id.finish_tv);
		return search;
	}

	/** 点开搜索结果第一行：客户资料 */
	static Activity open(String name) throws Exception {
		pick(search(name), R.id.content_lv, 0);
		return next();
	}

	static void pick(Activity act, int listId, int position) {
		AdapterView<?> lv = (AdapterView<?>) act.findViewById(listId);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		idle();
	}

	/** 像系统一样：child 已带结果关闭，结果交回 parent */
	static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** 下拉刷新 */
	static void pull(Activity rec) {
		((PullToRefreshView) rec.findViewById(R.id.pull_refresh_view)).headerRefreshing();
		idle();
	}

	/** 资料表单中某字段的那一行 */
	static View row(View v, String code) {
		if (v.getTag() instanceof PersonalProfile && code.equals(((PersonalProfile) v.getTag()).code)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = row(((ViewGroup) v).getChildAt(i), code);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** 那一行的值控件 */
	static TextView field(View form, String code) {
		return (TextView) row(form, code).findViewById(R.id.type_tv);
	}

	/** 点日历上的某一天 */
	static void tapDay(Activity act, Calendar day) throws InterruptedException {
		CalendarView cv = (CalendarView) act.findViewById(R.id.calendar);
		float weekH = 30 * cv.getResources().getDisplayMetrics().density;
		float cellW = cv.getWidth() / 7f, cellH = (cv.getHeight() - weekH) / 6f;
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int i = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
		touch(cv, (i % 7 + 0.5f) * cellW, weekH + (i / 7 + 0.5f) * cellH, 0);
	}

	/** 按下，停 ms 毫秒，松开 */
	static void touch(View v, float x, float y, long ms) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
		if (ms > 0) {
			Thread.sleep(ms);
			idle();
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** 在 out 写一张 w x h 的 JPEG，像相机那样 */
	static void shoot(File out, int w, int h) throws Exception {
		out.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		FileOutputStream fos = new FileOutputStream(out);
		b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
	}

	static JsonObject customer(String id) {
		return SalesServer.shared().byId("customers", id);
	}

	static String saved(String id, String key) {
		return SalesServer.str(customer(id), key);
	}

	static boolean shown(Activity act, int id) {
		return act.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** 头像上传后，资料与服务器里的 headpic 是替身存下的文件，宽为 width */
	static void assertHeadpic(String id, int width) throws Exception {
		assertEquals("保存成功", toast());
		String url = saved(id, "headpic");
		assertTrue(url, url.startsWith(SalesServer.shared().base() + "/files/up"));
		assertEquals(width, BitmapFactory.decodeStream(new URL(url).openStream()).getWidth());
	}

	// ---------------------------------------------------------------- 每项工作

	@Test
	public void viewRecord() throws Exception {
		Activity rec = open("李强");
		assertEquals("李强", text(rec, R.id.name_tv));
		assertEquals("A级", text(rec, R.id.m_13_tv));
		assertEquals("男 40-50岁", text(rec, R.id.sex_age_tv));
		assertEquals("13912340003", text(rec, R.id.phone_tv));
		assertEquals("第2次到访(今天)", text(rec, R.id.visit_daofang_tv));
		assertEquals("昨天", text(rec, R.id.visit_genjin_tv));
		assertEquals("价格 ", text(rec, R.id.resistance_tv));
		assertEquals("网络广告", text(rec, R.id.addsource_tv));
		assertEquals("1", text(rec, R.id.intent_value_tv));
		assertEquals("暂无交易记录", text(rec, R.id.tran_value_tv));
		assertEquals("李太太", text(rec, R.id.link_info_tv));
		assertTrue(shown(rec, R.id.remind_iv));
	}

	@Test
	public void editProfile() throws Exception {
		Activity rec = open("李强");
		click(rec, R.id.info_layout);
		Activity prof = next();
		View form = prof.getWindow().getDecorView();
		assertFalse(field(form, "phone") instanceof EditText);
		((EditText) field(form, "name")).setText("李强国");
		click(row(form, "addsource"));
		Activity ch = next();
		pick(ch, R.id.conditions_lv, 1);
		back(prof, ch);
		assertEquals("朋友介绍", field(form, "addsource").getText().toString());
		click(prof, R.id.right_tv);
		assertEquals("保存成功", toast());
		assertEquals("李强国", saved("3", "name"));
		assertEquals("2", saved("3", "addsource"));
		back(rec, prof);
		assertEquals("李强国", text(rec, R.id.name_tv));
		assertEquals("朋友介绍", text(rec, R.id.addsource_tv));
	}

	@Test
	public void intentLevel() throws Exception {
		Activity rec = open("李强");
		click(rec, R.id.m_13_layout);
		Activity ch = next();
		pick(ch, R.id.conditions_lv, 2);
		back(rec, ch);
		assertEquals("保存成功", toast());
		assertEquals("3", saved("3", "m_13"));
		pull(rec);
		assertEquals("C级", text(rec, R.id.m_13_iv));
	}

	@Test
	public void resistanceAndContactMethods() throws Exception {
		Activity rec = open("李强");
		click(rec, R.id.resistance_layout);
		Activity ch = next();
		pick(ch, R.id.conditions_lv, 1);
		click(ch, R.id.submit_btn);
		back(rec, ch);
		assertEquals("1,2", saved("3", "m_14"));
		click(rec, R.id.contact_layout);
		ch = next();
		pick(ch, R.id.conditions_lv, 0);
		pick(ch, R.id.conditions_lv, 2);
		click(ch, R.id.submit_btn);
		back(rec, ch);
		assertEquals("3", saved("3", "m_15"));
		pull(rec);
		assertEquals("价格 地段 ", text(rec, R.id.resistance_tv));
		assertEquals("微信 ", text(rec, R.id.contact_tv));
	}

	@Test
	public void photoByCamera() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		final Activity rec = open("李强");
		click(rec, R.id.header_pic_tv);
		Activity choose = next();
		click(choose, R.id.cramera_tv);
		back(rec, choose);
		Intent cam = nextIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shoot(new File(out.getPath()), 2000, 1500);
		shadowOf(rec).receiveResult(cam, Activity.RESULT_OK, null);
		idle();
		assertHeadpic("3", 1000);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 载入的网络图片以圆形显示（占位图是普通位图）
				return ((ImageView) rec.findViewById(R.id.header_pic_tv)).getDrawable() instanceof CircleDrawable;
			}
		});
	}

	@Test
	public void photoFromAlbum() throws Exception {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		MediaStoreProvider media = MediaStoreProvider.install();
		shoot(new File(dcim, "Camera/c1.jpg"), 400, 300);
		media.add(new File(dcim, "Camera/c1.jpg").getPath(), "Camera");
		shoot(new File(dcim, "Screenshots/s1.jpg"), 800, 600);
		media.add(new File(dcim, "Screenshots/s1.jpg").getPath(), "Screenshots");
		Activity rec = open("李强");
		click(rec, R.id.header_pic_tv);
		Activity choose = next();
		click(choose, R.id.photo_tv);
		back(rec, choose);
		Activity sel = next();
		assertEquals(1, ((AdapterView<?>) sel.findViewById(R.id.gv_photo)).getAdapter().getCount());
		click(sel, R.id.left_tv);
		Activity albums = next();
		AdapterView<?> gv = (AdapterView<?>) albums.findViewById(R.id.gv_photoalbum);
		assertEquals("Screenshots(1)", ((TextView) gv.getAdapter().getView(0, null, gv).findViewById(R.id.photoalbum_item_name))
				.getText().toString());
		pick(albums, R.id.gv_photoalbum, 0);
		back(sel, albums);
		pick(sel, R.id.gv_photo, 0);
		click(sel, R.id.right_tv);
		back(rec, sel);
		assertHeadpic("3", 800);
	}

	@Test
	public void setReminderDate() throws Exception {
		Activity rec = open("张伟");
		assertFalse(shown(rec, R.id.remind_iv));
		click(rec, R.id.right_image);
		Activity date = next();
		tapDay(date, Calendar.getInstance());
		click(date, R.id.right_tv);
		assertEquals("回访提醒设置成功", toast());
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), saved("1", "yuyue_date"));
		back(rec, date);
		assertTrue(shown(rec, R.id.remind_iv));
	}

	@Test
	public void remarkAsText() throws Exception {
		Activity rec = open("张伟");
		assertEquals("暂无备注", text(rec, R.id.remark_tv));
		click(rec, R.id.remark_layout);
		Activity rm = next();
		type(rm, R.id.msg_et, "周末带父母再来");
		click(rm, R.id.right_tv);
		assertEquals("保存成功", toast());
		assertEquals("周末带父母再来", saved("1", "remark"));
		back(rec, rm);
		assertEquals("周末带父母再来", text(rec, R.id.remark_tv));
	}

	@Test
	@Config(shadows = Mic.class)
	public void remarkAsVoice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity rec = open("张伟");
		click(rec, R.id.remark_layout);
		Activity rm = next();
		touch(rm.findViewById(R.id.record_btn), 5, 5, 1300);
		assertTrue(shown(rm, R.id.voice_layout));
		click(rm, R.id.right_tv);
		assertEquals("保存成功", toast());
		String url = saved("1", "remark_url");
		assertTrue(url, url.startsWith(SalesServer.shared().base() + "/files/up") && url.endsWith(".amr"));
		back(rec, rm);
		assertEquals("语音", text(rec, R.id.remark_tv));
	}

	@Test
	public void relatedPerson() throws Exception {
		Activity rec = open("张伟");
		click(rec, R.id.link_info_layout);
		Activity link = next();
		type(link, R.id.name_value_tv, "张母");
		type(link, R.id.telphone_value_tv, "13700001111");
		click(link, R.id.glr_layout);
		Activity ch = next();
		pick(ch, R.id.conditions_lv, 1);
		back(link, ch);
		assertEquals("父母", text(link, R.id.glr_relate));
		click(link, R.id.right_tv);
		assertEquals("保存成功", toast());
		assertEquals("张母", saved("1", "glr_name"));
		assertEquals("13700001111", saved("1", "glr_phone"));
		assertEquals("父母", saved("1", "glr_guanxi"));
		back(rec, link);
		assertEquals("张母", text(rec, R.id.link_info_tv));
	}

	@Test
	public void callAndMessage() throws Exception {
		Activity rec = open("李强");
		click(rec, R.id.call_phone_iv);
		Intent dial = nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912340003", dial.getDataString());
		click(rec, R.id.send_msg_iv);
		FragmentActivity sms = next();
		SendMsgToCustomerFrg frg = (SendMsgToCustomerFrg) sms.getSupportFragmentManager().findFragmentById(R.id.root_layout);
		@SuppressWarnings("unchecked")
		CustomerInfo c = ((ArrayList<CustomerInfo>) frg.getArguments().getSerializable("customer")).get(0);
		assertEquals("3", c.id);
		assertEquals("13912340003", c.phone);
	}

	// ---------------------------------------------------------------- 规则

	@Test
	public void profileRequiresFilledFields() throws Exception {
		Activity rec = open("李强");
		click(rec, R.id.info_layout);
		Activity prof = next();
		((EditText) field(prof.getWindow().getDecorView(), "name")).setText("");
		click(prof, R.id.right_tv);
		assertEquals("请输入姓名", toast());
		assertFalse(prof.isFinishing());
		assertEquals("李强", saved("3", "name"));
	}

	@Test
	public void tappingTheMarkedDayClearsTheReminder() throws Exception {
		Activity rec = open("李强");
		assertTrue(shown(rec, R.id.remind_iv));
		click(rec, R.id.right_image);
		Activity date = next();
		tapDay(date, Calendar.getInstance());
		click(date, R.id.right_tv);
		assertEquals("已取消回访提醒", toast());
		assertEquals("", saved("3", "yuyue_date"));
		back(rec, date);
		assertFalse(shown(rec, R.id.remind_iv));
	}

	@Test
	@Config(shadows = Mic.class)
	public void remarkNeedsTextOrANewRecording() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity rec = open("张伟");
		click(rec, R.id.remark_layout);
		Activity rm = next();
		click(rm, R.id.right_tv);
		assertEquals("请设置客户备注", toast());
		// 不到 1 秒的录音被丢弃
		touch(rm.findViewById(R.id.record_btn), 5, 5, 400);
		assertEquals("时间太短", toast());
		assertFalse(shown(rm, R.id.voice_layout));
		click(rm, R.id.right_tv);
		assertEquals("请设置客户备注", toast());
		assertFalse(rm.isFinishing());
		assertEquals("", saved("1", "remark"));
		// 只有旧的语音备注时，没有文字不能保存
		rec = open("刘洋");
		click(rec, R.id.remark_layout);
		rm = next();
		assertTrue(shown(rm, R.id.voice_layout));
		type(rm, R.id.msg_et, "");
		click(rm, R.id.right_tv);
		assertEquals("请设置客户备注", toast());
		assertEquals("关注学区，预算有限", saved("4", "remark"));
	}

	@Test
	public void relatedPersonAllEmptyIsRefused() throws Exception {
		Activity rec = open("张伟");
		click(rec, R.id.link_info_layout);
		Activity link = next();
		click(link, R.id.right_tv);
		assertEquals("请输入关联客户信息", toast());
		assertFalse(link.isFinishing());
		assertFalse(customer("1").has("glr_name"));
	}

	@Test
	public void clicksAreIgnoredUntilTheRecordLoads() throws Exception {
		Activity search = search("李强");
		// 列表载入后，客户被分给了别的置业顾问
		customer("3").addProperty("sales", "S2");
		pick(search, R.id.content_lv, 0);
		Activity rec = next();
		assertEquals("该客户不属于您", toast());
		for (int id : new int[] {R.id.info_layout, R.id.header_pic_tv, R.id.call_phone_iv, R.id.send_msg_iv, R.id.m_13_layout,
				R.id.remark_layout, R.id.link_info_layout, R.id.right_image}) {
			click(rec, id);
		}
		assertNull(nextIntent());
	}
}
