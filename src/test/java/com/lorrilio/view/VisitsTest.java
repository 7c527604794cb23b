package com.lorrilio.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import salesserver.CustomerApi;
import salesserver.SalesServer;
import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.lorrilio.AppCase;
import com.lorrilio.backgroudTask.DownFile;

/** 客户资料里的到访、跟进记录（文字或语音）、修改备注、播放语音，以及转介路径 */
public class VisitsTest extends AppCase {

	/** 客户最新的一条到访(daofang)或跟进(huifang)记录 */
	static JsonObject newest(String userId, String kind) {
		return CustomerApi.comms(SalesServer.shared(), userId, kind).get(0);
	}

	@Test
	public void recordsAVisitNumberedAfterTheLastOne() throws Exception {
		Activity rec = openCustomer("李强");
		click(rec, R.id.visit_daofang_layout);
		Activity list = next();
		assertEquals("第2次到访", rowText(list, 0, R.id.visit_title_tv));
		click(list, R.id.right_image);
		Activity add = next();
		assertEquals("第3次到访", text(add, R.id.visit_no_tv));
		type(add, R.id.msg_et, "带父母复看样板间");
		click(add, R.id.right_tv);
		assertEquals("到访记录添加成功", toast());
		assertTrue(add.isFinishing());

		back(list, add);
		assertEquals(3, count(list));
		assertEquals("第3次到访", rowText(list, 0, R.id.visit_title_tv));
		assertEquals("备注 :带父母复看样板间", rowText(list, 0, R.id.visit_context_tv));
		click(list, R.id.btn_left);
		back(rec, list);
		assertTrue(text(rec, R.id.visit_daofang_tv).startsWith("第3次到访("));
		assertEquals("带父母复看样板间", SalesServer.str(newest("3", "daofang"), "context"));
	}

	/** 抢来的客户记一条语音跟进：录音上传后可取回，客户离开抢客提醒（待跟进页的路径见 TodoListsTest） */
	@Test
	public void aVoiceFollowUpTakesAGrabbedCustomerOutOfTheToDoPool() throws Exception {
		JsonObject acc = SalesServer.shared().account(PHONE);
		assertEquals("马超", SalesServer.str(CustomerApi.tixing(SalesServer.shared(), acc, "P001", "9", "").get(0), "name"));
		Activity rec = openCustomer("马超");
		click(rec, R.id.visit_genjin_layout);
		Activity list = next();
		assertEquals(0, count(list));
		click(list, R.id.right_image);
		Activity add = next();
		assertEquals("添加跟进记录", text(add, R.id.tv_title));
		assertEquals(View.GONE, add.findViewById(R.id.visit_no_layout).getVisibility());
		record(add, 11);
		assertEquals(View.VISIBLE, add.findViewById(R.id.voice_layout).getVisibility());
		click(add, R.id.right_tv);
		assertEquals("跟进记录添加成功", toast());

		String url = SalesServer.str(newest("13", "huifang"), "url");
		Scanner in = new Scanner(new URL(url).openStream(), "UTF-8");
		assertEquals("#!AMR\n voice", in.useDelimiter("\\A").next());
		in.close();
		back(list, add);
		assertEquals("第1次跟进", rowText(list, 0, R.id.visit_title_tv));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.voice_v).getVisibility());
		click(list, R.id.btn_left);
		back(rec, list);
		assertEquals(99, shadowOf(rec).getResultCode());
		assertEquals(0, CustomerApi.tixing(SalesServer.shared(), acc, "P001", "9", "").size());
		assertEquals(0, CustomerApi.tixingCounts(SalesServer.shared(), acc).getAsJsonObject("ke_hu_chi").get("cnt").getAsInt());
	}

	@Test
	public void editsARecordInPlaceKeepingItsVoice() throws Exception {
		Activity rec = openCustomer("李强");
		click(rec, R.id.visit_genjin_layout);
		Activity list = next();
		click(row(list, 0).findViewById(R.id.edit_iv));
		Activity edit = next();
		assertEquals("电话沟通价格", text(edit, R.id.msg_et));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.voice_layout).getVisibility());
		type(edit, R.id.msg_et, "电话沟通价格，客户希望再优惠");
		click(edit, R.id.right_tv);
		assertEquals("修改成功", toast());

		back(list, edit);
		assertEquals("备注 :电话沟通价格，客户希望再优惠", rowText(list, 0, R.id.visit_context_tv));
		JsonObject c = SalesServer.shared().byId("comms", "3");
		assertEquals("电话沟通价格，客户希望再优惠", SalesServer.str(c, "context"));
		assertTrue(SalesServer.str(c, "url").endsWith("/files/voice_demo.amr"));
	}

	/** 修改时录了新语音，保存被拒后再保存：存下的是新录音 */
	@Test
	public void anEditRetriedAfterARefusedSaveKeepsTheNewRecording() throws Exception {
		Activity rec = openCustomer("李强");
		click(rec, R.id.visit_genjin_layout);
		Activity list = next();
		click(row(list, 0).findViewById(R.id.edit_iv));
		Activity edit = next();
		record(edit, 11);
		customer("3").addProperty("sales", "S2"); // 期间被转给别的顾问
		click(edit, R.id.right_tv);
		assertEquals("该客户不属于您", toast());
		customer("3").addProperty("sales", "S1");
		click(edit, R.id.right_tv);
		assertEquals("修改成功", toast());

		Scanner in = new Scanner(new URL(SalesServer.str(SalesServer.shared().byId("comms", "3"), "url")).openStream(), "UTF-8");
		assertEquals("#!AMR\n voice", in.useDelimiter("\\A").next());
		in.close();
	}

	/** 之后每次播放的来源依次记在返回的表里 */
	private static List<DataSource> plays() {
		final List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				played.add(source);
				return new ShadowMediaPlayer.MediaInfo(500, 0);
			}
		});
		return played;
	}

	/** 第一次点语音先下载到本地再播；再点直接播本地那份 */
	@Test
	public void playsAVoiceNoteDownloadedOnceThenFromTheCache() throws Exception {
		List<DataSource> played = plays();
		Activity rec = openCustomer("李强");
		click(rec, R.id.visit_genjin_layout);
		Activity list = next();
		String url = SalesServer.str(SalesServer.shared().byId("comms", "3"), "url");

		click(row(list, 0).findViewById(R.id.voice_v));
		String local = DownFile.getInstance().voicePathCache.get(url);
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/media/voice_demo.amr").toPath()),
				Files.readAllBytes(new File(local).toPath()));
		idleFor(1000);
		click(row(list, 0).findViewById(R.id.voice_v));
		assertEquals(2, played.size());
		assertEquals(DataSource.toDataSource(local), played.get(0));
		assertEquals(DataSource.toDataSource(local), played.get(1));
	}

	/** 语音下载到一半断了：半截文件不算下载好；网络好了再点，重新下载完整的那份来播 */
	@Test
	public void aBrokenDownloadIsNotKeptAndIsFetchedAgain() throws Exception {
		List<DataSource> played = plays();
		final byte[] voice = Files.readAllBytes(new File("stubs/server/media/voice_demo.amr").toPath());
		final boolean[] broken = { true };
		HttpServer media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		media.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				ex.sendResponseHeaders(200, voice.length);
				ex.getResponseBody().write(voice, 0, broken[0] ? voice.length / 2 : voice.length);
				ex.close();
			}
		});
		media.start();
		String url = "http://127.0.0.1:" + media.getAddress().getPort() + "/voice.amr";
		SalesServer.shared().byId("comms", "3").addProperty("url", url);
		try {
			Activity rec = openCustomer("李强");
			click(rec, R.id.visit_genjin_layout);
			Activity list = next();
			click(row(list, 0).findViewById(R.id.voice_v));
			assertNull(DownFile.getInstance().voicePathCache.get(url));

			broken[0] = false;
			click(row(list, 0).findViewById(R.id.voice_v));
			String local = DownFile.getInstance().voicePathCache.get(url);
			assertArrayEquals(voice, Files.readAllBytes(new File(local).toPath()));
			assertEquals(DataSource.toDataSource(local), played.get(played.size() - 1));
		} finally {
			media.stop(0);
		}
	}

	@Test
	public void aRecordNeedsTextOrVoice() throws Exception {
		Activity rec = openCustomer("李强");
		int comms = SalesServer.shared().arr("comms").size();
		click(rec, R.id.visit_genjin_layout);
		Activity list = next();
		click(list, R.id.right_image);
		Activity add = next();
		click(add, R.id.right_tv);
		assertEquals("请设置备注信息", toast());
		// 录了又删掉，仍然什么都没有
		record(add, 11);
		click(add, R.id.delete_iv);
		assertEquals(View.GONE, add.findViewById(R.id.voice_layout).getVisibility());
		click(add, R.id.right_tv);
		assertEquals("请设置备注信息", toast());
		assertFalse(add.isFinishing());

		// 修改时清空文字：原有语音不算
		click(row(list, 0).findViewById(R.id.edit_iv));
		Activity edit = next();
		type(edit, R.id.msg_et, "");
		click(edit, R.id.right_tv);
		assertEquals("请设置备注信息", toast());
		assertFalse(edit.isFinishing());
		assertEquals(comms, SalesServer.shared().arr("comms").size());
		assertEquals("电话沟通价格", SalesServer.str(SalesServer.shared().byId("comms", "3"), "context"));
	}

	/** 已附一段录音，再录一段又取消：附上的那段随之去掉，保存只存文字 */
	@Test
	public void cancellingANewRecordingDropsTheAttachedOne() throws Exception {
		Activity rec = openCustomer("李强");
		click(rec, R.id.visit_genjin_layout);
		click(next(), R.id.right_image);
		Activity add = next();
		type(add, R.id.msg_et, "客户出差，下周再约");
		record(add, 11);
		record(add, 4);
		assertEquals(View.GONE, add.findViewById(R.id.voice_layout).getVisibility());
		click(add, R.id.right_tv);
		assertEquals("跟进记录添加成功", toast());
		assertEquals("客户出差，下周再约", SalesServer.str(newest("3", "huifang"), "context"));
		assertEquals("", SalesServer.str(newest("3", "huifang"), "url"));
	}

	/** 录音已上传而记录没存上（客户此时不归本人），再点保存时仍带着这段录音 */
	@Test
	public void aRecordRefusedAfterItsUploadKeepsTheVoiceForTheRetry() throws Exception {
		Activity rec = openCustomer("李强");
		click(rec, R.id.visit_genjin_layout);
		click(next(), R.id.right_image);
		Activity add = next();
		type(add, R.id.msg_et, "电话回访");
		record(add, 11);
		customer("3").addProperty("sales", "");
		click(add, R.id.right_tv);
		assertEquals("该客户不属于您", toast());
		customer("3").addProperty("sales", "S1");
		click(add, R.id.right_tv);
		assertEquals("跟进记录添加成功", toast());
		String url = SalesServer.str(newest("3", "huifang"), "url");
		assertTrue(url, url.endsWith(".amr"));
	}

	@Test
	public void showsTheReferralPathOldestFirst() throws Exception {
		Activity rec = openCustomer("孙杰");
		click(rec, R.id.tran_agent_layout);
		Activity path = next();
		assertEquals("转介路径", text(path, R.id.tv_title));
		assertEquals(2, count(path));
		assertEquals("备注 :登记为客户，置业顾问 陈晓东", rowText(path, 0, R.id.visit_context_tv));
		assertEquals("备注 :从公共池抢客，置业顾问 陈晓东", rowText(path, 1, R.id.visit_context_tv));
		assertEquals("2天前", rowText(path, 1, R.id.visit_day_tv));
	}
}
