/*
 * Static helpers used across the app: null-safe list and map checks, number parsing and
 * money-style formatting, measuring GridView items, opening dial and SMS screens, hiding the
 * keyboard, and calculator support for bracket checking and result trimming. Most parsing and
 * formatting helpers return 0 or "" on bad input instead of throwing. doubleToInt and doubleTwStr
 * build on strTodouble and intToMoneyFormat. sort is shared with CustomerUtil to order dictionary
 * keys, and no state is kept between calls.
 */
package com.lorrilio.view.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lorrilio.calc.CalcDisplayStack;
import com.lorrilio.view.App;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OtherUtils {

	/**
	 * 获取app版本号
	 * 
	 * @return
	 */
	public static String getVersion() {
		String version = "";
		PackageManager manager = null;
		PackageInfo info = null;
		try {
			manager = App.getInstance().getPackageManager();
			info = manager.getPackageInfo(App.getInstance().getPackageName(), 0);
			// Any failure leaves the empty string, so callers cannot tell a lookup error from an
			// empty versionName.
			version = info.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * 判断list是否为空
	 * 
	 * @param myList
	 * @return false 不空 true 空
	 */
	public static boolean isListEmpty(List<?> myList) {
		return myList == null || myList.size() == 0;
	}

	/**
	 * 返回list的长度
	 * 
	 * @param myList
	 * @return
	 */
	public static int listSize(List<?> myList) {
		// Null counts as size 0, which lets CustomerUtil loop over dictionary lists without
		// separate null checks.
		return myList == null ? 0 : myList.size();
	}

	/**
	 * Map判空
	 * @param myMap
	 * @return
	 */
	public static boolean isMapEmpty(HashMap<?,?> myMap) {
		return myMap == null || myMap.size() == 0;
	}

	/**
	 * 获取listview自空间所有的视图最宽的宽度 取决于子控件最宽的宽度
	 * 
	 * @param listView
	 */
	public static int getListViewChildrenMaxWidth(GridView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Every item view is created fresh with a null convertView and measured unconstrained
		// (measure(0, 0) is an UNSPECIFIED spec), so the cost grows with the adapter's count. An
		// empty adapter gives 0.
		if (listAdapter == null) {
			return 0;
		}

		// 最宽的宽度
		int totalMaxWidth = 0;

		// listAdapter.getCount()返回数据项的数目
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getView用来设置列表项的布局
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 取所有子项中最大的宽度
			totalMaxWidth = Math.max(listItem.getMeasuredWidth(), totalMaxWidth);
		}
		return totalMaxWidth;
	}

	/**
	 * 获取listview子控件的高度 假定所有的item都是等长的
	 * 
	 * @param listView
	 */
	public static int getListViewChildrenHeight(GridView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null || listAdapter.getCount() == 0) {
			return 0;
		}

		// 子控件的高度
		int totalHeight = 0;

		// 获取第一个项目
		View listItem = listAdapter.getView(0, null, listView);
		// Only position 0 is inflated and measured, so the result is right only when all items
		// share that height.
		listItem.measure(0, 0);
		totalHeight = listItem.getMeasuredHeight();

		return totalHeight;
	}

	/**
	 * 以自身中心旋转的动画
	 * 
	 * @param fromDegrees
	 * @param toDegrees
	 * @return
	 */
	public static RotateAnimation anim(float fromDegrees, float toDegrees) {
		// A pivot of 0.5 relative to self turns the view about its own centre. fillAfter keeps the
		// final angle after the 300 ms run, so 0 to 180 leaves the view upside down.
		RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(300);
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * 将long 值转成金额字符
	 * 
	 * @param l
	 * @return
	 */
	public static String intToMoneyFormat(long l) {
		String result = "";
		try {
			BigDecimal bd = new BigDecimal(l);
			// Groups digits by three with no fraction: 1234567 gives "1,234,567".
			DecimalFormat dFormat = new DecimalFormat("###,###");
			result = dFormat.format(bd);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 将带小数点字符串转成金额字符
	 */
	public static String intToMoneyFormat(String str) {
		String result = "";
		try {
			BigDecimal bd = new BigDecimal(str);
			// "1234.5" gives "1,234.50", "0.5" gives "0.50"; text that is not a number gives "".
			DecimalFormat dFormat = new DecimalFormat("###,##0.00");
			result = dFormat.format(bd);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 将String 转成金额字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String StrToMoneyFormat(String str) {
		String result = "";
		try {
			BigDecimal bd = new BigDecimal(str);
			// The pattern has no fraction digits, so the value is rounded half-even: "1234.5"
			// gives "1,234" and "1235.5" gives "1,236". Null or non-numeric text gives "".
			DecimalFormat dFormat = new DecimalFormat("###,###");
			result = dFormat.format(bd);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 将double 转成int
	 * 
	 * @param d
	 * @return
	 */
	public static int doubleToInt(double d) {
		double db = 0.0;
		// Rounds through text with DecimalFormat's half-even rule, so 2.5 gives 2 and 3.5 gives 4.
		// The final cast clamps values beyond the int range to its limits.
		DecimalFormat df = new DecimalFormat("#");
		String str = df.format(d);
		db = strTodouble(str);
		return (int) db;
	}

	/**
	 * 字符串转成int
	 * 
	 * @param str
	 * @return
	 */
	public static int strToInt(String str) {

		int i = 0;

		if (!TextUtils.isEmpty(str)) {
			try {
				// Only plain integers parse; "1.5", " 7" or a value beyond the int range leave 0.
				i = Integer.parseInt(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	/**
	 * 字符串转成double
	 * 
	 * @param str
	 * @return
	 */
	public static double strTodouble(String str) {

		double d = 0;

		if (!TextUtils.isEmpty(str)) {
			try {
				// Double.parseDouble trims whitespace and accepts forms like "1e3". Any other
				// failure leaves 0.
				d = Double.parseDouble(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	/**
	 * 将double 类型转成String 类型
	 * 
	 * <br>
	 * 判断double值得整数和小数是否为0，如果都为0则不保存小数型
	 * 
	 * @param d
	 * @return
	 */
	public static String doubleToStr(double d) {
		try {
			// Very small or very large fractional values keep Double's exponent form, e.g. 0.00001
			// gives "1.0E-5".
			long i = (long) d;
			double j = d - i;
			// 3.0 gives "3", 3.25 gives "3.25", -3.25 gives "-3.25".
			return (j != 0) ? String.valueOf(d) : String.valueOf(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 将数字字符串转成不带指数形式的String
	 * @param str
	 * @return
	 */
	public static String strToStr(String str){
		 // Unlike the other parsers, this throws on null or non-numeric text. "1E+3" gives "1000".
		 BigDecimal bg = new BigDecimal(str);
	     return bg.toPlainString();
	}
	/**
	 * double 取两位小数 类型是String
	 */
	public static String doubleTwString(double d) {
		 // Rounds half-even and uses the default locale's decimal separator, so the output may
		 // contain ',' instead of '.'.
		 DecimalFormat df = new DecimalFormat("0.00");
		return df.format(d);
	}

	/**
	 * 返回double 取两位小数 类型是double
	 */

	public static double doubleTwDecimal(double d) {
		// new BigDecimal(d) keeps the exact binary value, so 1.005, which is stored slightly below
		// that, rounds to 1.0 rather than 1.01.
		return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}

	/**
	 * 将两位小数的 double 转换成String
	 * 
	 * @param d
	 * @return
	 */
	public static String doubleTwStr(double d) {
		BigDecimal bg = new BigDecimal(d);
		String str = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		// Trace for 1234.5: scale 2 gives "1234.50" and grouping gives "1,234.50"; there is no
		// ".00" to drop, so the trailing zero is cut, giving "1,234.5". 3.0 ends as "3".
		str = OtherUtils.intToMoneyFormat(str).replace(".00", "");
		if (str.contains(".") && str.endsWith("0")) {// 小数末位是0则去掉
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * 拨打电话
	 * 
	 * @param context
	 * @param phone
	 */
	public static void callPhone(final Context context, final String phone) {
		// 执行跳转到打电话的界面
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// ACTION_DIAL only opens the dialer with the number filled in. No new-task flag is added,
		// so context should be an Activity.
		context.startActivity(intent);
	}

	/**
	 * 通过系统短信服务直接发消息给对方
	 * 
	 * @param context
	 * @param smgsend
	 * @param smgContent
	 */
	public static void sendPhone(final Context context, final String smgsend, final String smgContent) {
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> divideContents = smsManager.divideMessage(smgContent); // 因为一条短信有字数限制，因此要将长短信拆分
		// Sends at once without user confirmation and passes null sent and delivery intents, so no
		// result is reported. The SEND_SMS permission is required.
		smsManager.sendMultipartTextMessage(smgsend, null, divideContents, null, null);
	}

	/**
	 * 执行跳转到发短信的界面,不会直接发送消息
	 * 
	 * @param context
	 * @param smgsend
	 * @param smgContent
	 */
	public static void sendMessage(final Context context, final String smgsend, final String smgContent) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO); // 设置系统的发送的动作，
		// The smsto: URI makes the messaging app open a draft to that number, with sms_body as its
		// prefilled text.
		intent.setData(Uri.parse("smsto:" + smgsend));
		intent.putExtra("sms_body", smgContent);
		context.startActivity(intent);
	}

	/**
	 * 关闭软键盘
	 * 
	 * @param act
	 */
	public static void closeSoftKey(Activity act) {
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);

		try {
			// The decor view's token hides the keyboard whichever view in the window has focus.
			// HIDE_NOT_ALWAYS leaves it open if it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(act.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数组转list
	 * 
	 * @param t
	 * @return
	 */
	public static <T> ArrayList<T> strblockToList(T[] t) {
		int count = t.length;
		ArrayList<T> result = new ArrayList<T>();

		for (int j = 0; j < count; j++) {
			result.add(t[j]);
		}
		return result;
	}

	/**
	 * 获取edittext的数字
	 * 
	 * @param edit
	 * @return
	 */
	public static String getEditNumber(EditText edit) {
		if (null == edit)
			return "";
		// Every non-digit is removed, including a decimal point or sign: "-1.5 kg" gives "15".
		return edit.getEditableText().toString().replaceAll("[^\\d]", "");
	}

	/**
	 * 字符串中的key 替换成newKey
	 * 
	 * @param text  字符串
	 * @param key   Key
	 * @param newKey newKey
	 * @return
	 */
	public static String replace(String text, String key, String newKey) {
		String result = "";
		try {
			// After the key swap, '*' and '/' are shown as 'x' and '÷'. A null text or key is
			// caught and gives "".
			result = text.replace(key, newKey).replace("*", "x").replace("/", "÷");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断表达式中括号匹配个数，正确返回栈中剩余的个数
	 * 
	 * @param temStr  字符串
	 * @return
	 */
	public static int bracketsMachCount(String temStr) {
		// Returns -1 as soon as a ')' has no open '(' before it; otherwise returns the number of
		// '(' still open. "((1+2)" gives 1, "(1))" gives -1 and "(1)" gives 0.
		CalcDisplayStack bracketStack = new CalcDisplayStack();

		for (int i = 0; i < temStr.length(); i++) {
			if ('(' == temStr.charAt(i)) {
				bracketStack.push("(");
			} else if (')' == temStr.charAt(i)) {
				if (!bracketStack.isEmpty() && "(".equals(bracketStack.top())) {
					bracketStack.pop();
				} else {
					return -1;
				}
			}
		}

		return bracketStack.size();
	}

	/**
	 * 对科学计算法计算的result去掉小数位
	 * 
	 * @param resultStr
	 * @return
	 */
	public static String formatResult(String resultStr, String formatDouble) {
		try {
			// Non-numeric text is returned unchanged; the pattern in formatDouble decides the
			// digits and any exponent.
			double temDou = Double.parseDouble(resultStr);
			// 计算器的小数点固定是'.'，不随手机的语言区域变成','
			resultStr = String.format(Locale.US, formatDouble, temDou);

			// Without an exponent, trailing zeros are cut and a bare trailing '.' goes with them:
			// with "%.6f", 2.5 becomes "2.500000" and then "2.5", and 3 becomes "3".
			if (resultStr.indexOf('E') == -1) {

				int i;
				for (i = resultStr.length() - 1; i >= 0 && '0' == resultStr.charAt(i); i--) {
				}

				if (resultStr.charAt(i) == '.') {
					resultStr = resultStr.substring(0, i);
				} else {
					resultStr = resultStr.substring(0, i + 1);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return resultStr;
	}

	public  static Object[] sort(Object[] vKeys) {
		int vCount = vKeys.length;
		// 2.将Array数组排序
		boolean isInteger = true;
		// 进行判断，若数据字典中的键是整型則排序按數字排
		for (int i = 0; i < vCount; i++) {
			String str = String.valueOf(vKeys[i]);
			// Each key must be one or more ASCII digits; an empty or signed key such as "-1"
			// switches the whole array to string order.
			boolean isNum = str.matches("^[0-9]\\d*");
			if (!isNum) {
				isInteger = false;
				break;
			}
		}
		if (isInteger) {
			// Bubble sort on the parsed values reorders the array passed in and returns it:
			// {"10","2","1"} becomes {"1","2","10"}, where string order would give {"1","10","2"}.
			// A key too long for int makes parseInt throw.
			for (int i = 0; i < vCount - 1; i++) {
				for (int j = 1; j < vCount - i; j++) {
					Integer aInteger = Integer.parseInt(String
							.valueOf(vKeys[j - 1]));
					Integer bInteger = Integer.parseInt(String
							.valueOf(vKeys[j]));
					if (aInteger.compareTo(bInteger) > 0) {
						String temp = String.valueOf(vKeys[j - 1]);
						vKeys[j - 1] = vKeys[j];
						vKeys[j] = temp;
					}
				}
			}
		} else {
			// Arrays.sort uses natural ordering, which needs mutually comparable elements, such as
			// the String keys from the dictionary.
			Arrays.sort(vKeys);
		}
		return vKeys;
	}
}
