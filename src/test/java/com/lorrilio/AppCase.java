/*
 * Base class for Robolectric tests that drive the app's screens against a SalesServer, resetting
 * the server data and app singletons before each test. The helpers act as a user and the system
 * would: tap views and rows, type text, open the activity the app just started, and deliver
 * results back to the activity that launched it. AsyncTask work runs inline, and most helpers end
 * with idle(), so queued main-thread messages have run before a test asserts. Other helpers read
 * or edit the server's JSON data directly for setup and checks.
 */
package com.lorrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import salesserver.SalesServer;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrilio.backgroudTask.CheckVersionUp;
import com.lorrilio.backgroudTask.DownFile;
import com.lorrilio.backgroudTask.FindHouseStru;
import com.lorrilio.backgroudTask.UpdateSysDict;
import com.lorrilio.bean.AccountInfo;
import com.lorrilio.prefs.Preferences;
import com.lorrilio.view.R;
import com.lorrilio.view.act.FragmentSingleAct;
import com.lorrilio.view.act.LoginAct;
import com.lorrilio.view.act.MainActivity;
import com.lorrilio.view.utils.SingleToast;
import com.lorrilio.view.utils.SoundPlayer;
import com.lorrilio.view.widget.PullToRefreshView;
import com.lorrilio.view.widget.RecordButton;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 测试基类：每个 JVM 一个后台替身，sales.host 指向它；每个测试前按种子数据重置。
 * 网络任务在主线程上同步执行，idle() 之后结果即已送达界面。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/**
	 * Credentials that login() types into the login page.
	 */
	public static final String PHONE = "13800138000";
	public static final String PWD = "123456";

	/** 未给出 sales.host 时在本 JVM 里起替身；给出时用它，不起替身 */
	static final boolean OWN_SERVER = System.getProperty("sales.host") == null;

	static {
		// Runs when the class loads, before any test reads sales.host, so later reads see the
		// local server's address.
		if (OWN_SERVER) {
			System.setProperty("sales.host", SalesServer.shared().host());
		}
	}

	/** 本测试里为取结果而启动的界面及其请求码 */
	private static final List<IntentForResult> started = new ArrayList<IntentForResult>();

	@Before
	public void startFresh() {
		if (OWN_SERVER) {
			// Restores the server's data so tests do not see each other's writes. A server given
			// through sales.host is left unchanged.
			SalesServer.shared().reset();
		}
		// An executor that runs each task on the calling thread, so AsyncTask background work
		// finishes inside execute.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable r) {
				r.run();
			}
		});
		// 每个测试如同新启动的进程：清掉应用单例里上一个测试留下的东西
		DownFile.getInstance().voicePathCache.clear();
		SoundPlayer.soundPlayer = null;
		CheckVersionUp.getInstance().version = null;
		CheckVersionUp.getInstance().hasNewVersion = false;
		FindHouseStru.getInstance().orderInfo = null;
		ReflectionHelpers.setField(UpdateSysDict.getInstance(), "sysDict", null);
		ReflectionHelpers.setStaticField(SingleToast.class, "mToast", null);
		ReflectionHelpers.setStaticField(FragmentSingleAct.class, "mFrgStack", null);
		// Otherwise back() could match for-result starts left over from the previous test.
		started.clear();
	}

	@After
	public void cleanUp() {
		// Paired with the overrideExecutor call in startFresh.
		ShadowPausedAsyncTask.reset();
		// 图片加载器只认第一次初始化：放掉它，下一个测试的 App 重新初始化
		ImageLoader.getInstance().destroy();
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
		// The deadline uses the real clock because the awaited work runs on real threads. The main
		// looper is idled on each round, so results posted back to it are delivered before the
		// check.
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
		// setup() takes the activity through create, start, resume and visible; idle then runs
		// whatever it posted while starting.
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
		// This consumes the intent, so the next call returns the activity started after this one.
		Intent intent = nextIntent();
		if (intent == null) {
			throw new AssertionError("no activity started");
		}
		// The class comes from the intent's component, so only explicit intents work here; an
		// implicit intent has no component and fails.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	/**
	 * 子界面带结果关闭后，像系统一样把结果交给打开它的界面。FragmentSingleAct 的 Intent 彼此 filterEquals，
	 * Robolectric 按 Intent 找回的请求码是最后一次的，所以按启动时的那个 Intent 对象找它的请求码。
	 */
	protected static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Drains every start-for-result the parent has made into started, so earlier starts can
		// still be found after they leave the shadow's queue.
		for (IntentForResult r; (r = shadowOf(parent).getNextStartedActivityForResult()) != null;) {
			started.add(r);
		}
		for (IntentForResult r : started) {
			if (r.intent == child.getIntent()) {
				// The result code and data are whatever the child set before finishing.
				shadowOf(parent).callOnActivityResult(r.requestCode, shadowOf(child).getResultCode(),
						shadowOf(child).getResultIntent());
				idle();
				return;
			}
		}
		throw new AssertionError("not started for a result: " + child);
	}

	/** 用种子账号经登录页登录，返回主界面；待办页 100 ms 的延时刷新随之走完，如同在手机上 */
	protected static MainActivity login() throws Exception {
		LoginAct act = launch(LoginAct.class);
		type(act, R.id.mobile_et, PHONE);
		type(act, R.id.pwd_et, PWD);
		click(act, R.id.login_btn);
		MainActivity main = next();
		idleFor(100);
		return main;
	}

	/** 点主界面的标签：0 待办、1 消息、2 客户、3 设置 */
	protected static void tab(MainActivity main, int i) {
		click(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(i));
	}

	/** 登录，到设置标签 */
	protected static MainActivity settings() throws Exception {
		MainActivity main = login();
		tab(main, 3);
		return main;
	}

	/** 点设置页文字为 strId 的一行（行的 id 是文字 id + 77），打开它启动的界面 */
	protected static <T extends Activity> T openSetting(MainActivity main, int strId) throws Exception {
		click(main, strId + 77);
		return next();
	}

	/** 登录，在客户页按姓名搜索，返回搜索页 */
	protected static Activity searchCustomer(String name) throws Exception {
		MainActivity main = login();
		tab(main, 2);
		click(main, R.id.search_layout);
		Activity search = next();
		type(search, R.id.search_key_et, name);
		click(search, R.id.finish_tv);
		return search;
	}

	/** 按姓名搜索，点开第一行：客户资料 */
	protected static Activity openCustomer(String name) throws Exception {
		tapRow((ListView) searchCustomer(name).findViewById(R.id.content_lv), 0);
		return next();
	}

	/** 点 row 打开选项页，点选 positions 各项（多选页再点确定），结果交回 host */
	protected static void choose(Activity host, View row, int... positions) throws Exception {
		click(row);
		chooseIn(host, next(), positions);
	}

	protected static void choose(Activity host, int rowId, int... positions) throws Exception {
		choose(host, host.findViewById(rowId), positions);
	}

	/** 点 rowId 打开选项页，选文字为 label 的一项，结果交回 host */
	protected static void choose(Activity host, int rowId, String label) throws Exception {
		click(host, rowId);
		Activity ch = next();
		// The label must appear in the page's values extra; indexOf picks its first equal entry.
		chooseIn(host, ch, ch.getIntent().getStringArrayListExtra("values").indexOf(label));
	}

	private static void chooseIn(Activity host, Activity ch, int... positions) {
		AdapterView<?> lv = (AdapterView<?>) ch.findViewById(R.id.conditions_lv);
		for (int p : positions) {
			tapRow(lv, p);
		}
		// A page that already finished on the tap is not submitted; a page still open gets its
		// submit button pressed.
		if (!ch.isFinishing()) {
			click(ch, R.id.submit_btn);
		}
		back(host, ch);
	}

	/** 点标题，在弹出的项目格中选 name */
	protected static void chooseProject(Activity act, String name) {
		click(act, R.id.v_title);
		// Reads the most recently shown popup window, which is the one the title click opened.
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gride_gv);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = row(grid, i);
			// Cells are matched on their value_tv text. The click receives a freshly built cell
			// view, not the one on screen.
			if (name.equals(text(v, R.id.value_tv))) {
				grid.performItemClick(v, i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError("no project " + name);
	}

	protected static ListView list(Activity act) {
		return (ListView) act.findViewById(R.id.list_lv);
	}

	/** 列表第 pos 行（按列表自己的行视图） */
	protected static View row(AdapterView<?> lv, int pos) {
		// Builds a new row view from the adapter with no convert view. It reflects the adapter's
		// data even for rows off screen, but changes made to it do not reach the list.
		return lv.getAdapter().getView(pos, null, lv);
	}

	protected static String rowText(AdapterView<?> lv, int pos, int id) {
		return text(row(lv, pos), id);
	}

	/** list_lv 的第 pos 行、其中的文字、行数 */
	protected static View row(Activity act, int pos) {
		return row(list(act), pos);
	}

	protected static String rowText(Activity act, int pos, int id) {
		return rowText(list(act), pos, id);
	}

	protected static int count(Activity act) {
		return list(act).getCount();
	}

	/** 各行里 id 那个文字（id 为 0 时是行本身），不含列表头尾 */
	protected static List<String> texts(AdapterView<?> lv, int id) {
		// For a ListView with headers or footers, the adapter count includes those rows, so they
		// are skipped by index. With 1 header, 10 items and 1 footer, rows 1 to 10 are read.
		int from = 0, to = lv.getAdapter().getCount();
		if (lv instanceof ListView) {
			from = ((ListView) lv).getHeaderViewsCount();
			to -= ((ListView) lv).getFooterViewsCount();
		}
		List<String> l = new ArrayList<String>();
		for (int i = from; i < to; i++) {
			View r = row(lv, i);
			l.add(((TextView) (id == 0 ? r : r.findViewById(id))).getText().toString());
		}
		return l;
	}

	/** 点列表第 pos 行 */
	protected static void tapRow(AdapterView<?> lv, int pos) {
		// Passes the same position and id a real tap would give the item click listener.
		lv.performItemClick(row(lv, pos), pos, lv.getItemIdAtPosition(pos));
		idle();
	}

	/** 下拉刷新 */
	protected static void pull(Activity act) {
		((PullToRefreshView) act.findViewById(R.id.pull_refresh_view)).headerRefreshing();
		// headerRefreshing above skips the drag and calls the listener at once; idle lets the
		// loaded results reach the list.
		idle();
	}

	/** 列表滑到底后手指上拉，加载下一页 */
	protected static void pullUp(Activity act) {
		ListView lv = list(act);
		// Shows the last row, as the pull-up check requires the last visible position to equal
		// count − 1.
		lv.setSelection(lv.getCount() - 1);
		idle();
		View ptr = act.findViewById(R.id.pull_to_refresh);
		int[] xy = new int[2];
		ptr.getLocationOnScreen(xy);
		// Starts 20 px above the view's bottom edge in screen coordinates, because
		// PullToRefreshView reads raw Y.
		float x = xy[0] + ptr.getWidth() / 2f, y = xy[1] + ptr.getHeight() - 20;
		touch(ptr, MotionEvent.ACTION_DOWN, x, y);
		// The 40 px move passes the touch slop so the view claims the drag. The 800 px move then
		// shifts the margin by 240 px, which starts loading on release if the footer is no taller
		// than 240 px.
		touch(ptr, MotionEvent.ACTION_MOVE, x, y - 40);
		touch(ptr, MotionEvent.ACTION_MOVE, x, y - 40 - 800);
		touch(ptr, MotionEvent.ACTION_UP, x, y - 40 - 800);
		idle();
	}

	protected static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** 在月历上（必要时先滑到那个月）点某一天 */
	protected static void tapDay(Activity act, Calendar day) {
		View cal = act.findViewById(R.id.calendar);
		float d = cal.getResources().getDisplayMetrics().density;
		Calendar shown = Calendar.getInstance();
		// The number of months between the shown month and the target month: from November to
		// February of the next year gives 12 + 1 − 10 = 3 swipes forward.
		int step = (day.get(Calendar.YEAR) - shown.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - shown.get(Calendar.MONTH);
		for (int i = 0; i < Math.abs(step); i++) {
			// A forward step drags from 90% to 10% of the width and a backward step the other way;
			// each DOWN/UP pair is one swipe.
			float from = step > 0 ? cal.getWidth() * 0.9f : cal.getWidth() * 0.1f;
			float to = step > 0 ? cal.getWidth() * 0.1f : cal.getWidth() * 0.9f;
			touch(cal, MotionEvent.ACTION_DOWN, from, 100 * d);
			touch(cal, MotionEvent.ACTION_UP, to, 100 * d);
		}
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Cell index in a 7-column grid whose first column is Sunday. In a month that starts on a
		// Wednesday (DAY_OF_WEEK 4), day 10 is cell 3 + 9 = 12, which is row 1, column 5.
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
		// The layout assumed here is a 30 dp weekday header with six rows of weeks below it.
		float weekH = 30 * d, cellW = cal.getWidth() / 7f, cellH = (cal.getHeight() - weekH) / 6f;
		float x = (cell % 7) * cellW + cellW / 2, y = weekH + (cell / 7) * cellH + cellH / 2;
		touch(cal, MotionEvent.ACTION_DOWN, x, y);
		touch(cal, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** 按住录音键，录满 tenths 个 0.1 秒再松开；麦克风的那份（录音文件的内容）由测试写入 */
	protected static void record(Activity act, final int tenths) throws Exception {
		final RecordButton b = (RecordButton) act.findViewById(R.id.record_btn);
		// DOWN starts the recording, and the file path is read from the button's field only after
		// that.
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		String path = ReflectionHelpers.getField(b, "voiceName");
		Files.write(new File(path).toPath(), "#!AMR\n voice".getBytes("UTF-8"));
		// Polls because voice_time advances off the main looper. It waits until at least tenths
		// steps have passed, for up to 10 s.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (Integer) ReflectionHelpers.getField(b, "voice_time") >= tenths;
			}
		});
		// UP's event time is tenths × 100 ms after DOWN's, matching the length the test waited
		// for.
		b.dispatchTouchEvent(MotionEvent.obtain(0, tenths * 100, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	/** 上面的界面关掉后，下面的界面回到前台 */
	protected static void resume(Activity act) {
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		// Pause followed by resume mirrors the activity coming back to the front; only these two
		// callbacks run.
		in.callActivityOnPause(act);
		in.callActivityOnResume(act);
		idle();
	}

	/** 在 out 写一张 w x h 的 JPEG，像相机那样 */
	protected static void shoot(File out, int w, int h) throws Exception {
		out.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		FileOutputStream fos = new FileOutputStream(out);
		// JPEG quality 90; the solid blue fill simply makes a valid image of the requested size.
		b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
	}

	/** 手机相机为应用刚发出的拍照请求拍一张 w x h 的照片，结果交回 act */
	protected static void camera(Activity act, int w, int h) throws Exception {
		Intent cam = nextIntent();
		// Fails unless the latest started intent is an image capture. The output path comes from
		// its EXTRA_OUTPUT Uri.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		shoot(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), w, h);
		// Delivers RESULT_OK with no data intent to the request that started cam, as a camera that
		// writes to EXTRA_OUTPUT does.
		shadowOf(act).receiveResult(cam, Activity.RESULT_OK, null);
		idle();
	}

	/** 应用存下的登录账号 */
	protected static AccountInfo storedAccount() {
		return Preferences.getObjectCache(RuntimeEnvironment.getApplication(), "account", AccountInfo.class);
	}

	protected static String appVersion() throws Exception {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
	}

	/** 服务器只留与 App 相同的版本：没有新版本 */
	protected static void noNewerVersion() throws Exception {
		// Edits the server's versions array in place, removing every entry whose ver_code differs
		// from the app's versionName.
		Iterator<JsonElement> it = SalesServer.shared().arr("versions").iterator();
		while (it.hasNext()) {
			if (!appVersion().equals(it.next().getAsJsonObject().get("ver_code").getAsString())) {
				it.remove();
			}
		}
	}

	/** 服务器里的客户 */
	protected static JsonObject customer(String id) {
		return SalesServer.shared().byId("customers", id);
	}

	/** 服务器里该手机号的客户（没有则为 null） */
	protected static JsonObject customerByPhone(String phone) {
		for (JsonElement e : SalesServer.shared().arr("customers")) {
			// The first customer whose phone field matches is returned.
			if (phone.equals(SalesServer.str(e.getAsJsonObject(), "phone"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	protected static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	protected static void click(Activity act, int id) {
		click(act.findViewById(id));
	}

	protected static void click(View v) {
		// performClick runs only the click listener; idle then runs what it posted.
		v.performClick();
		idle();
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 像系统一样打开应用刚启动的那个 Activity，返回它的 controller（要重建它时用） */
	protected static ActivityController<? extends Activity> nextController() throws Exception {
		Intent intent = nextIntent();
		// Unlike next(), this keeps the controller so the test can recreate the activity later.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		idle();
		return c;
	}

	/** 子界面开着时 host 像转屏那样重建；子界面带结果关闭后，结果交给重建后的 host，返回它 */
	protected static Activity recreateThenBack(ActivityController<? extends Activity> host, Activity child) {
		// recreate replaces host.get() with a new activity instance, so the pending for-result
		// starts are collected from the old instance first.
		for (IntentForResult r; (r = shadowOf(host.get()).getNextStartedActivityForResult()) != null;) {
			started.add(r);
		}
		host.recreate();
		idle();
		back(host.get(), child);
		return host.get();
	}
}
