/*
 * Drives the settings tab of the signed-in app against the in-process SalesServer and checks three
 * things after each action: the screen, the server's copy of the account and the account stored on
 * the device. Most tests start from settings() and enter one page through openSetting with the
 * string id of its row. The pages covered are profile (head photo from the camera or the album,
 * sex), logout, password change with its checks in order, About (new version or up to date) and
 * the sales Q&A web page. sales() reads server fields. get() fetches a served page so its content
 * can be asserted.
 */
package com.lorrilio.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import salesserver.SalesServer;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.webkit.WebView;

import com.lorrilio.AppCase;
import com.lorrilio.view.act.LoginAct;
import com.lorrilio.view.act.MainActivity;
import com.lorrilio.view.utils.MD5;

import device.MediaStoreProvider;

/** 设置页：个人资料（头像、性别）、退出登录、修改密码、关于与更新、销售问答 */
public class SettingsTest extends AppCase {

	/**
	 * Reads one field of the PHONE account from the shared SalesServer state, so a test can
	 * confirm that a change reached the server and not just the screen.
	 */
	static String sales(String key) {
		return SalesServer.str(SalesServer.shared().account(PHONE), key);
	}

	/**
	 * Returns the whole response body as one string: the "\\A" delimiter matches only at the start
	 * of input, so the single token is the entire stream, and an empty body gives "" because
	 * hasNext is false.
	 */
	static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String s = sc.hasNext() ? sc.next() : "";
		in.close();
		return s;
	}

	// ---------------------------------------------------------------- 个人资料

	/** 拍照换头像、改性别；再次登录后两者都在 */
	@Test
	public void photoAndSexKeptAfterLoggingInAgain() throws Exception {
		// Reports a camera through the Robolectric package-manager shadow before the profile page
		// opens, so the camera choice in the head-photo dialog can be used.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Activity me = openSetting(settings(), R.string.self_info);
		assertEquals("陈晓东", text(me, R.id.name_tv));
		assertEquals(PHONE, text(me, R.id.phone_tv));
		assertEquals("男", text(me, R.id.sex_tv));

		click(me, R.id.head_iv);
		Activity choose = next();
		click(choose, R.id.cramera_tv);
		back(me, choose);
		// A 2000x1500 capture is uploaded as 1000 pixels wide (checked below), so the app halves
		// an image of this size before sending it.
		camera(me, 2000, 1500);
		assertEquals("修改成功", toast());
		String url = sales("headpic");
		// The head picture URL must point under the server's /files/up path, meaning the server
		// stored the upload.
		assertTrue(url, url.startsWith(SalesServer.shared().base() + "/files/up"));
		assertEquals(1000, BitmapFactory.decodeStream(new URL(url).openStream()).getWidth());
		assertEquals(url, storedAccount().headpic);

		// Picking option index 1 shows 女 and the server records sex code "2".
		choose(me, R.id.sex_layout, 1);
		assertEquals("修改成功", toast());
		assertEquals("女", text(me, R.id.sex_tv));
		assertEquals("2", sales("sex"));

		// A freshly opened profile page must show the saved sex, and the stored account must still
		// hold both the new sex and the photo URL.
		Activity again = openSetting(settings(), R.string.self_info);
		assertEquals("女", text(again, R.id.sex_tv));
		assertEquals("2", storedAccount().sex);
		assertEquals(url, storedAccount().headpic);
	}

	/** 从相册选一张作头像 */
	@Test
	public void photoFromAlbum() throws Exception {
		// Writes a 400x300 picture to DCIM/Camera and registers it in album "Camera", so it is row
		// 0 of the picker grid.
		File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/me.jpg");
		shoot(pic, 400, 300);
		MediaStoreProvider.install().add(pic.getPath(), "Camera");
		Activity me = openSetting(settings(), R.string.self_info);
		click(me, R.id.head_iv);
		Activity choose = next();
		click(choose, R.id.photo_tv);
		back(me, choose);
		Activity sel = next();
		tapRow((AdapterView<?>) sel.findViewById(R.id.gv_photo), 0);
		click(sel, R.id.right_tv);
		back(me, sel);
		assertEquals("修改成功", toast());
		// The 400-pixel-wide album picture arrives at width 400, so a picture of this size is
		// uploaded without being rescaled.
		assertEquals(400, BitmapFactory.decodeStream(new URL(sales("headpic")).openStream()).getWidth());
		assertEquals(sales("headpic"), storedAccount().headpic);
	}

	/** 退出登录：回登录页，所有界面关闭，存的账号清掉 */
	@Test
	public void logOut() throws Exception {
		// The main activity is kept so the test can check that logout finishes it too. Unlike a
		// password change, logout leaves the phone field on the login page empty.
		MainActivity main = settings();
		Activity me = openSetting(main, R.string.self_info);
		click(me, R.id.exit_btn);
		assertTrue(main.isFinishing());
		assertTrue(me.isFinishing());
		assertNull(storedAccount());
		assertNull(App.getInstance().getAccount());
		LoginAct login = next();
		assertEquals("", text(login, R.id.mobile_et));
	}

	// ---------------------------------------------------------------- 修改密码

	/** 改密码：退到登录页并填好手机号；旧密码登不上，新密码能登 */
	@Test
	public void changePassword() throws Exception {
		MainActivity main = settings();
		Activity pwd = openSetting(main, R.string.reset_password);
		type(pwd, R.id.old_pwd_et, PWD);
		type(pwd, R.id.new_pwd_et, "888888");
		type(pwd, R.id.repeat_pwd_et, "888888");
		click(pwd, R.id.save_btn);
		assertEquals("密码修改成功，请重新登录", toast());
		// The server now holds the new password. The account stored on the device is cleared,
		// which forces a new login.
		assertEquals("888888", sales("pwd"));
		assertTrue(main.isFinishing());
		assertTrue(pwd.isFinishing());
		assertNull(storedAccount());

		LoginAct login = next();
		assertEquals(PHONE, text(login, R.id.mobile_et));
		type(login, R.id.pwd_et, PWD);
		click(login, R.id.login_btn);
		assertEquals("密码错误，请重新登录", toast());
		assertNull(nextIntent());
		type(login, R.id.pwd_et, "888888");
		click(login, R.id.login_btn);
		assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
		// After the second login the stored account holds the MD5 digest of the new password, not
		// the plain text.
		assertEquals(MD5.getMD5("888888"), storedAccount().pwd);
	}

	/** 五项检查依次：原密码空、新密码空、确认空、原密码不对、两次不一致；都不发请求 */
	@Test
	public void passwordChecksInOrder() throws Exception {
		// Each step fills one more field, so the next check in the order is reached. 111111 is not
		// PWD, so the old-password error appears before the 888888/888889 mismatch error, and the
		// mismatch appears only once the old password is corrected. The unchanged server password
		// shows that no request was sent.
		MainActivity main = settings();
		Activity pwd = openSetting(main, R.string.reset_password);
		click(pwd, R.id.save_btn);
		assertEquals("请输入原始密码", toast());
		type(pwd, R.id.old_pwd_et, "111111");
		click(pwd, R.id.save_btn);
		assertEquals("请输入新密码", toast());
		type(pwd, R.id.new_pwd_et, "888888");
		click(pwd, R.id.save_btn);
		assertEquals("请再次输入新密码", toast());
		type(pwd, R.id.repeat_pwd_et, "888889");
		click(pwd, R.id.save_btn);
		assertEquals("原始密码不正确", toast());
		type(pwd, R.id.old_pwd_et, PWD);
		click(pwd, R.id.save_btn);
		assertEquals("两次输入密码不一致", toast());
		assertEquals(PWD, sales("pwd"));
		assertFalse(pwd.isFinishing());
		assertNull(nextIntent());
	}

	// ---------------------------------------------------------------- 关于我们

	/** 有新版本：关于页显示版本与标记，点更新出对话框（对话框的下载见 TodoSummaryTest） */
	@Test
	public void aboutOffersNewVersion() throws Exception {
		MainActivity main = settings();
		// The new-version mark must already be visible on the settings tab's About row before the
		// About page opens.
		assertEquals(View.VISIBLE, main.findViewById(R.string.about_us + 77).findViewById(R.id.new_iv).getVisibility());
		FragmentActivity about = openSetting(main, R.string.about_us);
		assertEquals("版本 vanke-" + appVersion(), text(about, R.id.version_tv));
		assertEquals(View.VISIBLE, about.findViewById(R.id.version_iv).getVisibility());
		click(about, R.id.up_version_layout);
		// The update dialog is looked up by tag "up_dialog". The up-to-date test relies on that
		// tag being absent.
		DialogFragment d = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("up_dialog");
		assertTrue(d.getDialog().isShowing());
	}

	/** 有新版本时点关于页的图标：交给浏览器打开下载地址 */
	@Test
	public void aboutLogoOpensDownload() throws Exception {
		FragmentActivity about = openSetting(settings(), R.string.about_us);
		click(about, R.id.two_pic_iv);
		Intent open = nextIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The logo hands the server's APK download URL to an ACTION_VIEW intent instead of
		// downloading inside the app.
		assertEquals(SalesServer.shared().base() + "/files/sales-1.2.0.apk", open.getDataString());
	}

	/** 已是最新：点更新只提示 */
	@Test
	public void aboutUpToDate() throws Exception {
		// Must run before the About page opens, so the page finds no newer version and hides
		// version_iv.
		noNewerVersion();
		FragmentActivity about = openSetting(settings(), R.string.about_us);
		assertEquals(View.GONE, about.findViewById(R.id.version_iv).getVisibility());
		click(about, R.id.up_version_layout);
		assertEquals(about.getString(R.string.version_is_newest), toast());
		assertNull(about.getSupportFragmentManager().findFragmentByTag("up_dialog"));
	}

	// ---------------------------------------------------------------- 销售问答

	/** 销售问答：网页界面载入替身的问答页 */
	@Test
	public void salesQa() throws Exception {
		Activity web = openSetting(settings(), R.string.sale_q);
		assertEquals("销售问答", text(web, R.id.tv_title));
		// Robolectric's WebView does not fetch pages, so the test reads the URL the page was given
		// and fetches it separately with get to check the served Q&A content.
		String url = shadowOf((WebView) web.findViewById(R.id.show_wv)).getLastLoadedUrl();
		assertEquals(SalesServer.shared().base() + "/sys/ask", url);
		String page = get(url);
		assertTrue(page, page.contains("<h3>如何添加客户？</h3>"));
		assertTrue(page, page.contains("请联系案场经理重置密码。"));
	}
}
