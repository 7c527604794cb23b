package com.lorrilio;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import salesserver.SalesServer;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrilio.view.R;
import com.lorrilio.view.act.LoginAct;
import com.lorrilio.view.act.MainActivity;

/**
 * 测试基类：每个 JVM 一个后台替身，sales.host 指向它；每个测试前按种子数据重置。
 * 网络任务在主线程上同步执行，idle() 之后结果即已送达界面。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	public static final String PHONE = "13800138000";
	public static final String PWD = "123456";

	/** 未给出 sales.host 时在本 JVM 里起替身；给出时用它，不起替身 */
	static final boolean OWN_SERVER = System.getProperty("sales.host") == null;

	static {
		if (OWN_SERVER) {
			System.setProperty("sales.host", SalesServer.shared().host());
		}
	}

	@Before
	public void resetServer() {
		if (OWN_SERVER) {
			SalesServer.shared().reset();
		}
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable r) {
				r.run();
			}
		});
	}

	@After
	public void restoreExecutor() {
		ShadowPausedAsyncTask.reset();
	}

	/** 跑完主线程上排队的消息 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 让主线程的时钟走过 ms 毫秒，到期的延时消息随之执行 */
	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** 等到条件成立（有些工作在真实线程上），最多 10 秒 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T act = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return act;
	}

	/** 下一个被启动的界面的 Intent（没有则为 null） */
	protected static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 像系统一样打开应用刚启动的那个 Activity */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next() throws Exception {
		Intent intent = nextIntent();
		if (intent == null) {
			throw new AssertionError("no activity started");
		}
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	/** 用种子账号经登录页登录，返回主界面 */
	protected static MainActivity login() throws Exception {
		LoginAct act = launch(LoginAct.class);
		type(act, R.id.mobile_et, PHONE);
		type(act, R.id.pwd_et, PWD);
		click(act, R.id.login_btn);
		return next();
	}

	protected static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	protected static void click(Activity act, int id) {
		click(act.findViewById(id));
	}

	protected static void click(View v) {
		v.performClick();
		idle();
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
