/*
 * Starts the app's own launcher activity under Robolectric, waits out the splash delay and prints
 * the screen that follows. start first registers the contacts and media provider doubles, then
 * builds the activity from the launch intent. After the clock moves two seconds, it takes the next
 * started activity and prints its visible text.
 */
package com.lorrilio;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 启动应用：mvn -q test -Dtest=StartApp [-Dsales.host=http://127.0.0.1:8765]
 * 没给 sales.host 时后台替身在本 JVM 里启动（见 AppCase）。打开清单里的启动界面，
 * 等闪屏的 2 秒过去，打印接着显示的界面：Activity 和看得见的文字。
 */
public class StartApp extends AppCase {

	/** 手机自带的内容提供者（通讯录、媒体库）由 stubs/device 的替身在这里注册 */
	private void registerDevice() {
		device.ContactsProvider.install();
		device.MediaStoreProvider.install();
	}

	@Test
	public void start() throws Exception {
		registerDevice();
		Application app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent only carries a class name, so the class is loaded by name and narrowed
		// to Activity before it is built.
		Class<?> cls = Class.forName(main.getComponent().getClassName());
		Robolectric.buildActivity(cls.asSubclass(Activity.class), main).setup();
		System.out.println("server: " + System.getProperty("sales.host"));
		System.out.println("launcher: " + cls.getName());
		// 闪屏延时 2 秒
		idleFor(2000);
		Activity act = next();
		System.out.println("screen: " + act.getClass().getName());
		print(act.getWindow().getDecorView());
	}

	/** 看得见的 TextView（含按钮、输入框）的文字，输入框为空时打印提示 */
	private static void print(View v) {
		// isShown is also false when an ancestor is hidden, so returning here skips the whole
		// hidden subtree.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// Text wins over the hint. An empty field with a hint prints the hint in brackets; an
			// empty field without one prints nothing.
			if (tv.getText().length() > 0) {
				System.out.println("  " + tv.getText());
			} else if (tv.getHint() != null) {
				System.out.println("  [" + tv.getHint() + "]");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
