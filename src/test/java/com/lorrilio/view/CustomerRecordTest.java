/*
 * Exercises the customer record screen and its sub-screens against the shared SalesServer double.
 * Each test opens a customer by name and acts through the UI, then checks the toast, what the
 * server saved under that customer id, and what the record shows afterwards. row finds a profile
 * row by the PersonalProfile code in its view tag rather than by label, and field reads that row's
 * type_tv. saved reads one key of a server customer, and assertHeadpic downloads the uploaded
 * avatar from the server file store to measure it.
 */
package com.lorrilio.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import salesserver.SalesServer;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.AppCase;
import com.lorrilio.bean.SYSDictResult.PersonalProfile;
import com.lorrilio.view.act.PhotoSelectAct;
import com.lorrilio.view.utils.SoundPlayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer.CircleDrawable;

import device.MediaStoreProvider;

/** 客户资料：查看、编辑资料、意向/抗性/联系方式、头像、回访提醒、备注、关联客户、拨号（发短信见 MessagesTest） */
public class CustomerRecordTest extends AppCase {

	// ---------------------------------------------------------------- 帮手

	/** 资料表单中某字段的那一行 */
	static View row(View v, String code) {
		// Depth-first over the whole tree regardless of visibility. It returns null when no tag
		// carries this code, which sexChangesWithoutAnAgeRow uses to show that the age row is
		// gone.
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
		// Throws NullPointerException when the row is missing.
		return (TextView) row(form, code).findViewById(R.id.type_tv);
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
		// Decoding the stored file checks the width the app uploaded. The 2000×1500 camera shot
		// comes back 1000 wide, while the 800×600 album picture keeps 800.
		assertEquals(width, BitmapFactory.decodeStream(new URL(url).openStream()).getWidth());
	}

	// ---------------------------------------------------------------- 每项工作

	@Test
	public void viewRecord() throws Exception {
		Activity rec = openCustomer("李强");
		assertEquals("李强", text(rec, R.id.name_tv));
		assertEquals("A级", text(rec, R.id.m_13_tv));
		assertEquals("男 40-50岁", text(rec, R.id.sex_age_tv));
		assertEquals("13912340003", text(rec, R.id.phone_tv));
		assertEquals("第2次到访(今天)", text(rec, R.id.visit_daofang_tv));
		assertEquals("昨天", text(rec, R.id.visit_genjin_tv));
		// Resistance and contact lists put a space after each item, hence the trailing space.
		assertEquals("价格 ", text(rec, R.id.resistance_tv));
		assertEquals("网络广告", text(rec, R.id.addsource_tv));
		assertEquals("1", text(rec, R.id.intent_value_tv));
		assertEquals("暂无交易记录", text(rec, R.id.tran_value_tv));
		assertEquals("李太太", text(rec, R.id.link_info_tv));
		assertTrue(shown(rec, R.id.remind_iv));
	}

	@Test
	public void editProfile() throws Exception {
		Activity rec = openCustomer("李强");
		click(rec, R.id.info_layout);
		Activity prof = next();
		View form = prof.getWindow().getDecorView();
		assertFalse(field(form, "phone") instanceof EditText);
		((EditText) field(form, "name")).setText("李强国");
		choose(prof, row(form, "addsource"), 1);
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
		Activity rec = openCustomer("李强");
		// Index 2 is stored as code 3; after pull, the record shows it as C级.
		choose(rec, R.id.m_13_layout, 2);
		assertEquals("保存成功", toast());
		assertEquals("3", saved("3", "m_13"));
		pull(rec);
		assertEquals("C级", text(rec, R.id.m_13_iv));
	}

	@Test
	public void resistanceAndContactMethods() throws Exception {
		Activity rec = openCustomer("李强");
		// The record already shows 价格. Adding index 1 stores the codes 1,2.
		choose(rec, R.id.resistance_layout, 1);
		assertEquals("1,2", saved("3", "m_14"));
		// Picking indices 0 and 2 ends with only code 3 stored, which the record shows as 微信.
		choose(rec, R.id.contact_layout, 0, 2);
		assertEquals("3", saved("3", "m_15"));
		pull(rec);
		assertEquals("价格 地段 ", text(rec, R.id.resistance_tv));
		assertEquals("微信 ", text(rec, R.id.contact_tv));
	}

	@Test
	public void photoByCamera() throws Exception {
		// The device is set to report a camera before the camera path is tried.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		final Activity rec = openCustomer("李强");
		click(rec, R.id.header_pic_tv);
		Activity choose = next();
		click(choose, R.id.cramera_tv);
		back(rec, choose);
		camera(rec, 2000, 1500);
		assertHeadpic("3", 1000);
		// The picture loads asynchronously, so the test polls until the view's drawable is the
		// circular one.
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
		// Two albums hold one picture each, so the picker starts on a single item. The album
		// list's first row is Screenshots, whose 800-wide picture becomes the avatar.
		shoot(new File(dcim, "Camera/c1.jpg"), 400, 300);
		media.add(new File(dcim, "Camera/c1.jpg").getPath(), "Camera");
		shoot(new File(dcim, "Screenshots/s1.jpg"), 800, 600);
		media.add(new File(dcim, "Screenshots/s1.jpg").getPath(), "Screenshots");
		Activity rec = openCustomer("李强");
		click(rec, R.id.header_pic_tv);
		Activity choose = next();
		click(choose, R.id.photo_tv);
		back(rec, choose);
		Activity sel = next();
		assertEquals(1, ((AdapterView<?>) sel.findViewById(R.id.gv_photo)).getAdapter().getCount());
		tapRow((AdapterView<?>) sel.findViewById(R.id.gv_photo), 0); // 先选中一张，再换相册
		click(sel, R.id.left_tv);
		Activity albums = next();
		AdapterView<?> gv = (AdapterView<?>) albums.findViewById(R.id.gv_photoalbum);
		assertEquals("Screenshots(1)", rowText(gv, 0, R.id.photoalbum_item_name));
		tapRow(gv, 0);
		back(sel, albums);
		tapRow((AdapterView<?>) sel.findViewById(R.id.gv_photo), 0);
		click(sel, R.id.right_tv);
		back(rec, sel);
		assertHeadpic("3", 800);
	}

	/** 一次要选多张（num 大于 1）：确定按钮上数着已选几张 */
	@Test
	public void pickSeveralPhotosCountsOnSubmit() throws Exception {
		File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/c1.jpg");
		shoot(pic, 40, 30);
		MediaStoreProvider.install().add(pic.getPath(), "Camera");
		// num 2 asks for up to two pictures, and the submit button counts the current selection.
		Activity sel = launch(PhotoSelectAct.class, new Intent(RuntimeEnvironment.getApplication(), PhotoSelectAct.class).putExtra("num", 2));
		tapRow((AdapterView<?>) sel.findViewById(R.id.gv_photo), 0);
		assertEquals("确定选择 (1)", text(sel, R.id.right_tv));
	}

	@Test
	public void setReminderDate() throws Exception {
		Activity rec = openCustomer("张伟");
		assertFalse(shown(rec, R.id.remind_iv));
		click(rec, R.id.right_image);
		Activity date = next();
		// Tapping today and confirming stores the date as yyyyMMdd. Tapping a day that is already
		// marked clears the reminder instead, as the later test shows.
		tapDay(date, Calendar.getInstance());
		click(date, R.id.right_tv);
		assertEquals("回访提醒设置成功", toast());
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), saved("1", "yuyue_date"));
		back(rec, date);
		assertTrue(shown(rec, R.id.remind_iv));
	}

	@Test
	public void remarkAsText() throws Exception {
		Activity rec = openCustomer("张伟");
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
	public void remarkAsVoice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity rec = openCustomer("张伟");
		click(rec, R.id.remark_layout);
		Activity rm = next();
		// An argument of 11 yields a kept clip, while 4 is rejected as too short in
		// remarkNeedsTextOrANewRecording.
		record(rm, 11);
		assertTrue(shown(rm, R.id.voice_layout));
		click(rm, R.id.right_tv);
		assertEquals("保存成功", toast());
		String url = saved("1", "remark_url");
		// The clip is stored on the server file store and kept as an .amr url. The record then
		// shows 语音 in place of text.
		assertTrue(url, url.startsWith(SalesServer.shared().base() + "/files/up") && url.endsWith(".amr"));
		back(rec, rm);
		assertEquals("语音", text(rec, R.id.remark_tv));
	}

	@Test
	public void relatedPerson() throws Exception {
		Activity rec = openCustomer("张伟");
		click(rec, R.id.link_info_layout);
		Activity link = next();
		type(link, R.id.name_value_tv, "张母");
		type(link, R.id.telphone_value_tv, "13700001111");
		// The relation is stored as its text, 父母, rather than as a numeric code.
		choose(link, R.id.glr_layout, 1);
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
	public void callFromRecord() throws Exception {
		Activity rec = openCustomer("李强");
		click(rec, R.id.call_phone_iv);
		Intent dial = nextIntent();
		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912340003", dial.getDataString());
	}

	// ---------------------------------------------------------------- 规则

	@Test
	public void profileRequiresFilledFields() throws Exception {
		Activity rec = openCustomer("李强");
		click(rec, R.id.info_layout);
		Activity prof = next();
		((EditText) field(prof.getWindow().getDecorView(), "name")).setText("");
		click(prof, R.id.right_tv);
		assertEquals("请输入姓名", toast());
		assertFalse(prof.isFinishing());
		// The refused save leaves the server's name unchanged.
		assertEquals("李强", saved("3", "name"));
	}

	/** 居住区域改选后：居住片区按新区域给选项，自动带出的片区随资料保存 */
	@Test
	public void dependentFieldFollowsTheChangedFirstLevel() throws Exception {
		Activity rec = openCustomer("李强");
		click(rec, R.id.info_layout);
		Activity prof = next();
		// Opens the third tab so that the m_20 and m_21 rows exist before they are searched for.
		click(((ViewGroup) prof.findViewById(R.id.bar_layout)).getChildAt(2));
		View form = prof.getWindow().getDecorView();
		choose(prof, row(form, "m_20"), 1); // 城东区改为城西区
		assertEquals("西山片区", field(form, "m_21").getText().toString());
		click(row(form, "m_21"));
		Activity ch = next();
		// The picker gets only the new area's options, showing that the list follows the changed
		// m_20 rather than the value first loaded.
		assertEquals(Arrays.asList("西山片区", "老城片区"), ch.getIntent().getStringArrayListExtra("values"));
		// Closing without a choice keeps the auto-filled district. It is saved as 3, with area 2.
		ch.finish();
		click(prof, R.id.right_tv);
		assertEquals("保存成功", toast());
		assertEquals("2", saved("3", "m_20"));
		assertEquals("3", saved("3", "m_21"));
	}

	/** 字典里年龄已删除：改性别照常保存 */
	@Test
	public void sexChangesWithoutAnAgeRow() throws Exception {
		// The same dictionary edit as in AddCustomerTest, made before the record opens so that the
		// profile form is built without an age row.
		SalesServer.shared().state.getAsJsonObject("dicts").getAsJsonObject("P001").getAsJsonArray("pro_dict_new").get(0)
				.getAsJsonObject().getAsJsonArray("基本信息").get(3).getAsJsonObject().getAsJsonObject("age").addProperty("del", "yes");
		Activity rec = openCustomer("李强");
		click(rec, R.id.info_layout);
		Activity prof = next();
		View form = prof.getWindow().getDecorView();
		assertNull(row(form, "age"));
		choose(prof, row(form, "sex"), 1);
		assertEquals("女", field(form, "sex").getText().toString());
		click(prof, R.id.right_tv);
		assertEquals("保存成功", toast());
		// 女 at index 1 is stored as code 2.
		assertEquals("2", saved("3", "sex"));
	}

	@Test
	public void tappingTheMarkedDayClearsTheReminder() throws Exception {
		Activity rec = openCustomer("李强");
		// This customer's reminder is on today, so tapping today turns it off and the server keeps
		// an empty yuyue_date.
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
	public void remarkNeedsTextOrANewRecording() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity rec = openCustomer("张伟");
		click(rec, R.id.remark_layout);
		Activity rm = next();
		click(rm, R.id.right_tv);
		assertEquals("请设置客户备注", toast());
		// 不到 1 秒的录音被丢弃
		record(rm, 4);
		assertEquals("时间太短", toast());
		assertFalse(shown(rm, R.id.voice_layout));
		click(rm, R.id.right_tv);
		assertEquals("请设置客户备注", toast());
		assertFalse(rm.isFinishing());
		assertEquals("", saved("1", "remark"));
		// 只有旧的语音备注时，没有文字不能保存
		rec = openCustomer("刘洋");
		click(rec, R.id.remark_layout);
		rm = next();
		assertTrue(shown(rm, R.id.voice_layout));
		type(rm, R.id.msg_et, "");
		click(rm, R.id.right_tv);
		assertEquals("请设置客户备注", toast());
		assertEquals("关注学区，预算有限", saved("4", "remark"));
	}

	/** 录音已上传而备注没存上（客户此时不归本人），再点保存时仍带着这段录音 */
	@Test
	public void voiceRemarkRefusedAfterItsUploadKeepsTheVoiceForTheRetry() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity rec = openCustomer("张伟");
		click(rec, R.id.remark_layout);
		Activity rm = next();
		record(rm, 11);
		// Clearing sales makes the save fail after the clip is uploaded. Restoring S1 and saving
		// again must still carry the clip, as the .amr url shows.
		customer("1").addProperty("sales", "");
		click(rm, R.id.right_tv);
		assertEquals("该客户不属于您", toast());
		customer("1").addProperty("sales", "S1");
		click(rm, R.id.right_tv);
		assertEquals("保存成功", toast());
		String url = saved("1", "remark_url");
		assertTrue(url, url.endsWith(".amr"));
	}

	/** 旧语音备注听完再听一遍，录一段新的又删掉（播放随之停止），再点语音旧的那段照样从头播 */
	@Test
	public void oldVoiceRemarkPlaysAgainAfterANewRecordingIsDeleted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 500 ms duration with no preparation delay, so idleFor(1000)
		// lets the old clip play to its end before it is tapped again.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(500, 0);
			}
		});
		Activity rec = openCustomer("刘洋");
		click(rec, R.id.remark_layout);
		Activity rm = next();
		click(rm, R.id.voice_v);
		idleFor(1000);
		click(rm, R.id.voice_v);
		record(rm, 11);
		click(rm, R.id.delete_iv);
		// Reads the player held by SoundPlayer.soundPlayer to confirm that deleting the new clip
		// stopped playback.
		MediaPlayer player = ReflectionHelpers.getField(SoundPlayer.soundPlayer, "mediaPlayer");
		assertFalse(player.isPlaying());
		// 像真机一样：状态不对的调用抛异常
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		click(rm, R.id.voice_v);
		assertTrue(player.isPlaying());
	}

	@Test
	public void relatedPersonAllEmptyIsRefused() throws Exception {
		Activity rec = openCustomer("张伟");
		click(rec, R.id.link_info_layout);
		Activity link = next();
		click(link, R.id.right_tv);
		assertEquals("请输入关联客户信息", toast());
		assertFalse(link.isFinishing());
		// No glr_name key appears on the server at all.
		assertFalse(customer("1").has("glr_name"));
	}

	@Test
	public void clicksAreIgnoredUntilTheRecordLoads() throws Exception {
		Activity search = searchCustomer("李强");
		// 列表载入后，客户被分给了别的置业顾问
		customer("3").addProperty("sales", "S2");
		tapRow((AdapterView<?>) search.findViewById(R.id.content_lv), 0);
		Activity rec = next();
		assertEquals("该客户不属于您", toast());
		for (int id : new int[] {R.id.info_layout, R.id.header_pic_tv, R.id.call_phone_iv, R.id.send_msg_iv, R.id.m_13_layout,
				R.id.remark_layout, R.id.link_info_layout, R.id.right_image}) {
			click(rec, id);
		}
		assertNull(nextIntent());
	}
}
