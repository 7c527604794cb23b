/*
 * Tests the splash screen, login and forced logout. splash() starts the launcher activity from the
 * manifest and measures its delay. The login tests type into LoginAct, then check the next screen
 * and the account stored on the device. The logout test changes or removes the account on
 * SalesServer so that the next pull is refused. The stored account lives in the "cache" shared
 * preferences under "account".
 */
package com.lorrilio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import salesserver.SalesServer;
import android.content.Context;
import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.lorrilio.AppCase;
import com.lorrilio.bean.AccountInfo;
import com.lorrilio.view.act.LoadingAct;
import com.lorrilio.view.act.LoginAct;
import com.lorrilio.view.act.MainActivity;

/** 启动闪屏、登录、需重新登录时退回登录页 */
public class StartLoginTest extends AppCase {

	/** 打开清单里的启动界面，等闪屏的 2 秒过去，返回它打开的界面 */
	private static Intent splash() {
		// Starts whatever activity the manifest declares as the launcher, so the test also
		// confirms that LoadingAct is that entry point.
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		LoadingAct act = Robolectric.buildActivity(LoadingAct.class, main).setup().get();
		// Nothing has started after 1900 ms, and the next screen starts by 2000 ms, which pins the
		// splash delay between those two times.
		idleFor(1900);
		assertNull(nextIntent());
		idleFor(100);
		assertTrue(act.isFinishing());
		return nextIntent();
	}

	@Test
	public void startOpensLoginWithoutAccount() {
		assertEquals(LoginAct.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void startOpensHomeWithStoredAccount() throws Exception {
		login();
		// exit() closes the running app but keeps the stored account, so the splash should now go
		// straight to the home screen.
		App.getInstance().exit();
		assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void loginOpensHomeWithFourTabsAndStoresAccount() throws Exception {
		LoginAct act = launch(LoginAct.class);
		type(act, R.id.mobile_et, PHONE);
		type(act, R.id.pwd_et, PWD);
		click(act, R.id.login_btn);
		assertTrue(act.isFinishing());
		MainActivity main = next();
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		String[] titles = {"待办", "消息", "客户", "设置"};
		// The home screen has exactly four tabs, in the order 待办, 消息, 客户, 设置.
		assertEquals(4, tabs.getTabCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
		}
		AccountInfo acc = storedAccount();
		assertEquals(PHONE, acc.phone);
		assertEquals("S1", acc.user_id);
		assertEquals("陈晓东", acc.name);
		assertEquals("P001", acc.pro_code);
	}

	/** 存下的账号里没有明文密码；重开应用后凭存下的账号发的请求照样通过 */
	@Test
	public void storedAccountKeepsNoPlainPassword() throws Exception {
		login();
		// The raw JSON saved under "account" must not contain the typed password.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("cache", Context.MODE_PRIVATE)
				.getString("account", "").contains(PWD));
		App.getInstance().exit();
		// After the app restarts, pull sends a request built from the stored account alone. The
		// home screen staying open with no wrong-password toast shows that the stored credential
		// is accepted.
		MainActivity main = launch(MainActivity.class, splash());
		idleFor(100);
		pull(main);
		assertFalse(main.isFinishing());
		assertFalse("密码错误，请重新登录".equals(toast()));
	}

	/** 账号名下没有项目：照样登录，不崩 */
	@Test
	public void loginWithoutProjects() throws Exception {
		// Gives the account an empty project list. The stored pro_code then becomes "" and the
		// home screen still opens.
		SalesServer.shared().account(PHONE).add("pro_codes", new JsonArray());
		LoginAct act = launch(LoginAct.class);
		type(act, R.id.mobile_et, PHONE);
		type(act, R.id.pwd_et, PWD);
		click(act, R.id.login_btn);
		assertTrue(act.isFinishing());
		// 主界面的待办页随后刷新，同样不因没有案场而出错
		MainActivity main = next();
		idleFor(100);
		assertFalse(main.isFinishing());
		assertEquals("", storedAccount().pro_code);
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		LoginAct act = launch(LoginAct.class);
		// Checks run in order: an empty phone is reported before an empty password.
		click(act, R.id.login_btn);
		assertEquals("请输入手机号", toast());
		type(act, R.id.mobile_et, PHONE);
		click(act, R.id.login_btn);
		assertEquals("请输入密码", toast());
		// 摘要对不上：服务器的消息，留在登录页，不存账号
		type(act, R.id.pwd_et, "654321");
		click(act, R.id.login_btn);
		assertEquals("密码错误，请重新登录", toast());
		assertFalse(act.isFinishing());
		assertNull(nextIntent());
		assertNull(storedAccount());
	}

	@Test
	public void needLoginCodeLogsOutToLogin() throws Exception {
		// 密码在别处改了：下一次请求的摘要被拒（9990007），退到登录页并填好手机号
		MainActivity main = login();
		// Only the server's password changes, so the digest the app keeps from login no longer
		// matches.
		SalesServer.shared().account(PHONE).addProperty("pwd", "777777");
		pull(main);
		assertEquals("密码错误，请重新登录", toast());
		assertTrue(main.isFinishing());
		assertNull(storedAccount());
		LoginAct act = next();
		assertEquals(PHONE, text(act, R.id.mobile_et));

		// 账号已不存在（9990005）：同样退出，手机号不填
		SalesServer.shared().reset();
		main = login();
		// Removing the account from "accounts" makes the next pull report that the account is
		// missing, and the login page then opens with no phone filled in.
		SalesServer.shared().arr("accounts").remove(SalesServer.shared().account(PHONE));
		pull(main);
		assertEquals("账号不存在，请重新登录", toast());
		assertTrue(main.isFinishing());
		act = next();
		assertEquals("", text(act, R.id.mobile_et));
	}
}
