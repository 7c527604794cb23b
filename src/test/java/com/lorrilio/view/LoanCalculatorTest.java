/*
 * Drives the loan calculator reached from settings with simulated taps and typing, and checks the
 * shown figures against worked numbers: discounts, down payment, loan split, base rates, rate
 * keypad and result page. Each test starts from calculator() and fills the form. keypad() sets a
 * rate through the keypad activity, and calc() opens the result page. block() reads the nine
 * figures of one result block back in a fixed order. The app reads the dictionary from the shared
 * SalesServer stub, so missingRatesAreFetchedWithADialog takes bank_rates out of it and puts it
 * back before its last checks.
 */
package com.lorrilio.view;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import salesserver.SalesServer;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrilio.AppCase;
import com.lorrilio.view.act.CalculatorAct;
import com.lorrilio.view.utils.PicUtil;

/** 设置 → 房贷计算器：折扣、首付、三种贷款、利率键盘、结果和截图 */
public class LoanCalculatorTest extends AppCase {

	// pay_year_list_value 的位置
	static final int HALF_YEAR = 0, ONE_YEAR = 1;
	// 贷款方式：商业 / 公积金 / 组合
	static final int BANK = 0, GJJ = 1, MIX = 2;

	/** 登录，设置页点“房贷计算器” */
	static FragmentActivity calculator() throws Exception {
		// Returns the activity opened from the settings entry titled by R.string.loan_calculator.
		return openSetting(settings(), R.string.loan_calculator);
	}

	/** 点利率行，在计算器上清空后依次按键，再按确定 */
	static void keypad(Activity host, int row, int... keys) throws Exception {
		// Tapping the rate row starts CalculatorAct, and the tests then press keys on that
		// activity.
		click(host, row);
		CalculatorAct c = next();
		// Clearing first matters because the keypad display starts out holding the current rate
		// (4.35 in commercialLoan), which would otherwise prefix the typed keys.
		click(c, R.id.clear);
		for (int k : keys) {
			click(c, k);
		}
		// Confirm passes a result back only when it is positive. The host's rate text is read only
		// after back(host, c) has run.
		click(c, R.id.confirm);
		back(host, c);
	}

	/** 开始计算，打开结果页 */
	static FragmentActivity calc(Activity host) throws Exception {
		// Checking that no intent is pending first means the activity taken by next() comes from
		// this button press and not from an earlier one.
		assertNull(nextIntent());
		click(host, R.id.calculator_btn);
		return next();
	}

	/** 结果块的九项：方式、期限、本息总额、本金总额、本息利息、本金利息、本息月供、本金首月、本金月递减 */
	static String block(Activity r, String p) {
		// The returned string is compared whole, so the order of these ids must match the expected
		// strings in the tests.
		String[] ids = { "house_loan", "house_instalments", "pay_principalAndInterest", "pay_equalprincipal",
				"pay_principalAndInterest_interest", "pay_equalprincipal_interest",
				"pay_principalAndInterest_monthly", "pay_equalprincipal_monthly", "pay_equalprincipal_decreasingmone" };
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			// The id is resolved by name so one helper serves both blocks. For p = "bank" and
			// "house_loan" the name is bank_house_loan_tv. Android's getIdentifier gives 0 for a
			// name the package does not define.
			int res = r.getResources().getIdentifier(p + "_" + id + "_tv", "id", r.getPackageName());
			// Only the first item has no separator, so nine items come out as "a | b | … | i".
			sb.append(sb.length() == 0 ? "" : " | ").append(text(r, res));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- 总价、折扣、首付

	/** 单价×面积，勾选折扣，选按揭成数 → 成交总价、首付、贷款；组合贷款对半分，两边此消彼长 */
	@Test
	public void discountsAndDownPaymentGiveTheLoan() throws Exception {
		FragmentActivity f = calculator();
		// Each child is one discount row. Rows 0 and 2 are ticked below, and row 1 must stay
		// unticked.
		ViewGroup rows = (ViewGroup) f.findViewById(R.id.discount_content_layout);
		assertEquals(View.VISIBLE, f.findViewById(R.id.discount_layout).getVisibility());
		assertEquals(3, rows.getChildCount());
		assertEquals("开盘98折", ((TextView) rows.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
		assertEquals("老带新立减1万", ((TextView) rows.getChildAt(2).findViewById(R.id.name_tv)).getText().toString());
		assertEquals("商业贷款", text(f, R.id.pay_type_tv));

		// Price times area gives the total: 12000 × 90 = 1,080,000, shown with thousands
		// separators.
		type(f, R.id.price_tv, "12000");
		type(f, R.id.area_tv, "90");
		assertEquals("12,000", text(f, R.id.price_tv));
		assertEquals("1,080,000", text(f, R.id.total_price_tv));
		assertEquals("0", text(f, R.id.discount_tv));
		assertEquals("1,080,000", text(f, R.id.transcation_price_tv));

		// 98折后再减1万：1,080,000×0.98 = 1,058,400，−10,000 = 1,048,400，优惠 31,600
		click(rows.getChildAt(0));
		click(rows.getChildAt(2));
		assertTrue(rows.getChildAt(0).findViewById(R.id.select_tv).isSelected());
		assertFalse(rows.getChildAt(1).findViewById(R.id.select_tv).isSelected());
		assertEquals("31,600", text(f, R.id.discount_tv));
		assertEquals("1,048,400", text(f, R.id.transcation_price_tv));

		// 按揭7成（首付3成）：贷款 1,048,400×0.7 = 733,880 → 取整万 73万，首付 1,048,400 − 730,000 = 318,400
		choose(f, R.id.mortgage_layout, 6);
		assertEquals("7成", text(f, R.id.mortgage_tv));
		assertEquals("318,400", text(f, R.id.first_pay_tv));
		assertEquals("73", text(f, R.id.bank_tv));

		// 取消立减1万：1,058,400×0.7 = 740,880 → 74万，首付 1,058,400 − 740,000 = 318,400
		click(rows.getChildAt(2));
		assertEquals("21,600", text(f, R.id.discount_tv));
		assertEquals("1,058,400", text(f, R.id.transcation_price_tv));
		assertEquals("74", text(f, R.id.bank_tv));

		// 组合贷款：74 分成商贷 37、公积金 37；商贷改成 50，公积金剩 24；超过 74 就只剩商贷
		choose(f, R.id.pay_type_layout, MIX);
		assertEquals(View.VISIBLE, f.findViewById(R.id.gjj_layout).getVisibility());
		assertEquals("37", text(f, R.id.bank_tv));
		assertEquals("37", text(f, R.id.gjj_tv));
		// The two parts always sum to the loan, so typing 50 for the bank part leaves 74 − 50 = 24
		// for the provident part.
		type(f, R.id.bank_tv, "50");
		assertEquals("24", text(f, R.id.gjj_tv));
		type(f, R.id.bank_tv, "90");
		assertEquals("74", text(f, R.id.bank_tv));
		assertEquals("", text(f, R.id.gjj_tv));

		// 公积金贷款：只剩公积金一栏
		choose(f, R.id.pay_type_layout, GJJ);
		assertEquals(View.GONE, f.findViewById(R.id.bank_layout).getVisibility());
		assertEquals("74", text(f, R.id.gjj_tv));
	}

	/** 选项页开着时计算器像转屏那样重建：选项页的结果交回重建后的新计算器，不崩溃 */
	@Test
	public void choiceAfterRecreationDoesNotCrash() throws Exception {
		click(settings(), R.string.loan_calculator + 77);
		// The controller is kept, not just the activity, so the calculator can be recreated while
		// the choice screen is on top.
		ActivityController<? extends Activity> c = nextController();
		String mortgage = text(c.get(), R.id.mortgage_tv);
		click(c.get(), R.id.mortgage_layout);
		Activity ch = next();
		// Picks row 6, the row that selects 7成 in discountsAndDownPaymentGiveTheLoan.
		tapRow((AdapterView<?>) ch.findViewById(R.id.conditions_lv), 6);
		// The recreated calculator must show the same mortgage text that was read before the
		// choice screen opened.
		assertEquals(mortgage, text(recreateThenBack(c, ch), R.id.mortgage_tv));
	}

	// ---------------------------------------------------------------- 三种贷款

	/**
	 * 商贷12万、1年：基本利率 4.35% 自动带出；键盘输入 6x2 得 12%，月利率 1%。
	 * 等额本息：1.01^12 = 1.126825，月供 = 120000×0.01×1.126825/0.126825 = 10,661.85，
	 * 总额 ×12 = 127,942.26，利息 7,942.26。
	 * 等额本金：每月本金 10,000，首月 10,000 + 120000×0.01 = 11,200，每月递减 10,000×0.01 = 100，
	 * 利息 1,200×(12+1)/2 = 7,800，总额 127,800。
	 */
	@Test
	public void commercialLoan() throws Exception {
		FragmentActivity f = calculator();
		type(f, R.id.bank_tv, "12");
		// ONE_YEAR is option index 1, shown as 1年(12期). Choosing a term fills in the base rate for
		// that term.
		choose(f, R.id.bank_year_layout, ONE_YEAR);
		assertEquals("1年(12期)", text(f, R.id.bank_year_tv));
		assertEquals("(基本利率)4.35%", text(f, R.id.bank_rate_tv));

		click(f, R.id.bank_rate_layout);
		CalculatorAct c = next();
		// The keypad title names the loan type, and its display starts at the current base rate.
		assertEquals("商业贷款", text(c, R.id.display_tv));
		assertEquals("4.35", text(c, R.id.display));
		click(c, R.id.clear);
		click(c, R.id.num_6);
		click(c, R.id.multiply);
		click(c, R.id.num_2);
		// The display keeps the expression as typed. Confirm evaluates it, 6 × 2 = 12, which comes
		// back as 12%.
		assertEquals("6x2", text(c, R.id.display));
		click(c, R.id.confirm);
		back(f, c);
		assertEquals("12%", text(f, R.id.bank_rate_tv));

		FragmentActivity r = calc(f);
		assertEquals("计算结果", text(r, R.id.tv_title));
		assertEquals("商业贷款12万 | 分1年12期 | 127,942.26 | 127,800 | 7,942.26 | 7,800 | 10,661.85 | 11,200 | 每月递减100元",
				block(r, "bank"));
		// A commercial-only loan produces a single block, and the provident block's view is absent
		// from the result page.
		assertNull(r.findViewById(R.id.gjj_house_loan_tv));
	}

	/**
	 * 公积金6万、半年：基本利率 2.75%；键盘输入 6%，月利率 0.5%，6期。
	 * 等额本息：1.005^6 = 1.0303775，月供 = 300×1.0303775/0.0303775 = 10,175.73，总额 ×6 = 61,054.36，利息 1,054.36。
	 * 等额本金：每月本金 10,000，首月 10,000 + 300 = 10,300，递减 50，利息 300×(6+1)/2 = 1,050，总额 61,050。
	 */
	@Test
	public void providentFundLoan() throws Exception {
		FragmentActivity f = calculator();
		choose(f, R.id.pay_type_layout, GJJ);
		type(f, R.id.gjj_tv, "6");
		choose(f, R.id.gjj_year_layout, HALF_YEAR);
		assertEquals("(基本利率)2.75%", text(f, R.id.gjj_rate_tv));
		// keypad clears the prefilled 2.75 and enters 6.
		keypad(f, R.id.gjj_rate_layout, R.id.num_6);
		assertEquals("6%", text(f, R.id.gjj_rate_tv));

		FragmentActivity r = calc(f);
		// A provident-only loan is also shown in the block with the bank prefix.
		assertEquals("公积金贷款6万 | 分半年6期 | 61,054.36 | 61,050 | 1,054.36 | 1,050 | 10,175.73 | 10,300 | 每月递减50元",
				block(r, "bank"));
		assertNull(r.findViewById(R.id.gjj_house_loan_tv));
	}

	/**
	 * 组合：商贷12万1年12%（数字同 commercialLoan），公积金6万。
	 * 期限不同（公积金半年6%，数字同 providentFundLoan）：两块分开显示。
	 * 期限相同（公积金也1年6%）：1.005^12 = 1.0616778，月供 = 300×1.0616778/0.0616778 = 5,163.99，
	 * 总额 61,967.83，利息 1,967.83；等额本金首月 5,000 + 300 = 5,300，递减 25，利息 300×13/2 = 1,950，总额 61,950。
	 * 一块显示两部分之和：127,942.26 + 61,967.83 = 189,910.09；127,800 + 61,950 = 189,750；
	 * 利息 9,910.09、9,750；月供 10,661.85 + 5,163.99 = 15,825.84；首月 11,200 + 5,300 = 16,500；递减 125。
	 */
	@Test
	public void combinedLoan() throws Exception {
		FragmentActivity f = calculator();
		choose(f, R.id.pay_type_layout, MIX);
		type(f, R.id.bank_tv, "12");
		type(f, R.id.gjj_tv, "6");
		choose(f, R.id.bank_year_layout, ONE_YEAR);
		// Keys 1 then 2 give 12%, the same rate as in commercialLoan.
		keypad(f, R.id.bank_rate_layout, R.id.num_1, R.id.num_2);
		choose(f, R.id.gjj_year_layout, HALF_YEAR);
		keypad(f, R.id.gjj_rate_layout, R.id.num_6);

		// The terms differ here (1 year against half a year), so the result page shows separate
		// bank and gjj blocks.
		FragmentActivity r = calc(f);
		assertEquals("商业贷款12万 | 分1年12期 | 127,942.26 | 127,800 | 7,942.26 | 7,800 | 10,661.85 | 11,200 | 每月递减100元",
				block(r, "bank"));
		assertEquals("公积金贷款6万 | 分半年6期 | 61,054.36 | 61,050 | 1,054.36 | 1,050 | 10,175.73 | 10,300 | 每月递减50元",
				block(r, "gjj"));

		// 选年限会换回基本利率，所以再设一次 6%
		choose(f, R.id.gjj_year_layout, ONE_YEAR);
		assertEquals("(基本利率)2.75%", text(f, R.id.gjj_rate_tv));
		keypad(f, R.id.gjj_rate_layout, R.id.num_6);
		// With matching terms and rates set, the result page merges both parts into the bank
		// block.
		r = calc(f);
		assertEquals("组合贷款18万 | 商业贷款12万,公积金贷款6万,分1年12期 | 189,910.09 | 189,750 | 9,910.09 | 9,750 | 15,825.84 | 16,500 | 每月递减125元",
				block(r, "bank"));
		assertNull(r.findViewById(R.id.gjj_house_loan_tv));
	}

	// ---------------------------------------------------------------- 截图保存

	/** 截图保存到图片目录并告知位置；再点只说文件已存在 */
	@Test
	public void screenshotSavedToPictures() throws Exception {
		FragmentActivity f = calculator();
		type(f, R.id.bank_tv, "12");
		choose(f, R.id.bank_year_layout, ONE_YEAR);
		FragmentActivity r = calc(f);
		assertEquals("截图保存", text(r, R.id.right_tv));

		// The first tap writes the screenshot and shows a dialog tagged file_is_save, whose
		// content is 文件位置: followed by the file path.
		click(r, R.id.right_tv);
		DialogFragment d = (DialogFragment) r.getSupportFragmentManager().findFragmentByTag("file_is_save");
		String where = ((TextView) d.getDialog().findViewById(R.id.dialog_yes_or_no_content)).getText().toString();
		assertEquals("文件已保存", ((TextView) d.getDialog().findViewById(R.id.dialog_yes_or_no_title)).getText().toString());
		// Stripping the 文件位置: prefix leaves the path of the saved image.
		File png = new File(where.substring("文件位置:".length()));
		assertEquals(PicUtil.getFileFloder(Environment.DIRECTORY_PICTURES), png.getParentFile());
		assertTrue(png.getName().endsWith(".png"));
		Bitmap shot = BitmapFactory.decodeFile(png.getPath());
		// The image width equals the width of content_layout, which shows the shot is taken from
		// that layout.
		assertEquals(r.findViewById(R.id.content_layout).getWidth(), shot.getWidth());
		// The first dialog is dismissed before tapping again.
		click(d.getDialog().findViewById(R.id.dialog_yes_or_no_ok));

		// The second tap finds the file already there and shows a dialog with a different tag,
		// file_is_in, but the same location text.
		click(r, R.id.right_tv);
		d = (DialogFragment) r.getSupportFragmentManager().findFragmentByTag("file_is_in");
		assertEquals("文件已存在", ((TextView) d.getDialog().findViewById(R.id.dialog_yes_or_no_title)).getText().toString());
		assertEquals(where, ((TextView) d.getDialog().findViewById(R.id.dialog_yes_or_no_content)).getText().toString());
	}

	// ---------------------------------------------------------------- 规则

	/** 各年限的基本利率：半年、1年 4.35；2-3年 4.75；4-5年 4.75；5年以上 4.9；公积金 5年内 2.75，以上 3.25 */
	@Test
	public void baseRateFollowsTheTerm() throws Exception {
		FragmentActivity f = calculator();
		choose(f, R.id.pay_type_layout, MIX);
		// years[i] is the option index passed to both term choosers, and bank[i] and gjj[i] are
		// the base rates expected for it. Index n is n years, with 0 being half a year, so 30 ends
		// on 30年(360期).
		int[] years = { 0, 1, 2, 3, 4, 5, 6, 30 };
		String[] bank = { "4.35", "4.35", "4.75", "4.75", "4.75", "4.75", "4.90", "4.90" };
		String[] gjj = { "2.75", "2.75", "2.75", "2.75", "2.75", "2.75", "3.25", "3.25" };
		for (int i = 0; i < years.length; i++) {
			choose(f, R.id.bank_year_layout, years[i]);
			choose(f, R.id.gjj_year_layout, years[i]);
			assertEquals("(基本利率)" + bank[i] + "%", text(f, R.id.bank_rate_tv));
			assertEquals("(基本利率)" + gjj[i] + "%", text(f, R.id.gjj_rate_tv));
		}
		assertEquals("30年(360期)", text(f, R.id.bank_year_tv));
	}

	/** 字典里没有利率时：选年限就带加载框重取字典，利率空着，计算提示设利率；字典有了再选年限，利率带出 */
	@Test
	public void missingRatesAreFetchedWithADialog() throws Exception {
		// The removed bank_rates element is kept in rates so it can be added back later in this
		// test.
		JsonObject dict = SalesServer.shared().obj("dict_common");
		JsonElement rates = dict.remove("bank_rates");
		FragmentActivity f = calculator();
		choose(f, R.id.pay_type_layout, MIX);
		type(f, R.id.bank_tv, "12");
		type(f, R.id.gjj_tv, "6");

		// Counts the dialogs already shown, so only the ones opened below are checked.
		int shown = ShadowDialog.getShownDialogs().size();
		choose(f, R.id.bank_year_layout, ONE_YEAR);
		choose(f, R.id.gjj_year_layout, ONE_YEAR);
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Each term choice opened one loading dialog, and the later one has already closed.
		assertEquals(shown + 2, dialogs.size());
		assertFalse(dialogs.get(shown + 1).isShowing());
		assertEquals("", text(f, R.id.bank_rate_tv));
		assertEquals("", text(f, R.id.gjj_rate_tv));
		// With no rate set, tapping the rate row starts nothing.
		click(f, R.id.bank_rate_layout);
		assertNull(nextIntent());
		check(f, "请设置贷款利率");
		choose(f, R.id.pay_type_layout, BANK);
		check(f, "请设置商贷利率");
		choose(f, R.id.pay_type_layout, GJJ);
		check(f, "请设置公积金贷款利率");

		// After the rates return, the next term choice still shows a loading dialog and leaves the
		// rate empty. The choice after that shows no new dialog and fills in the base rate.
		dict.add("bank_rates", rates);
		choose(f, R.id.gjj_year_layout, 2);
		assertEquals(shown + 3, ShadowDialog.getShownDialogs().size());
		assertEquals("", text(f, R.id.gjj_rate_tv));
		choose(f, R.id.gjj_year_layout, 3);
		assertEquals(shown + 3, ShadowDialog.getShownDialogs().size());
		assertEquals("(基本利率)2.75%", text(f, R.id.gjj_rate_tv));
	}

	/** 利率键盘：先乘除后加减；结果不是正数时确定不带回结果 */
	@Test
	public void keypadReturnsOnlyAPositiveResult() throws Exception {
		FragmentActivity f = calculator();
		choose(f, R.id.bank_year_layout, ONE_YEAR);

		// 1+3x1.5 = 5.5；连按两个运算符只留后一个，同一个数里第二个小数点不算
		click(f, R.id.bank_rate_layout);
		CalculatorAct c = next();
		click(c, R.id.clear);
		// Pressed in order: 1, +, 3, +, ×, 1, ., 5, . — the display below shows which presses were
		// kept.
		int[] keys = { R.id.num_1, R.id.plus, R.id.num_3, R.id.plus, R.id.multiply, R.id.num_1, R.id.dot_tv,
				R.id.num_5, R.id.dot_tv };
		for (int k : keys) {
			click(c, k);
		}
		assertEquals("1+3x1.5", text(c, R.id.display));
		// Multiplication is done first: 3 × 1.5 = 4.5, plus 1 gives 5.5.
		click(c, R.id.equal);
		assertEquals("5.5", text(c, R.id.display));
		click(c, R.id.confirm);
		back(f, c);
		assertEquals("5.5%", text(f, R.id.bank_rate_tv));

		// 2-7 = -5、0、8÷0 都不带回，利率不变
		keypad(f, R.id.bank_rate_layout, R.id.num_2, R.id.minus, R.id.num_7);
		keypad(f, R.id.bank_rate_layout, R.id.num_0);
		keypad(f, R.id.bank_rate_layout, R.id.num_8, R.id.divice, R.id.num_0);
		assertEquals("5.5%", text(f, R.id.bank_rate_tv));

		// 负号开头：-2+9 = 7
		keypad(f, R.id.bank_rate_layout, R.id.minus, R.id.num_2, R.id.plus, R.id.num_9);
		assertEquals("7%", text(f, R.id.bank_rate_tv));
	}

	/** 不到 1 的金额照样写出整数位的 0：商贷1万30年，基本利率 4.9%，等额本金每月递减 10000/360×4.9%/12 = 0.11 元 */
	@Test
	public void amountsBelowOneKeepTheirLeadingZero() throws Exception {
		FragmentActivity f = calculator();
		type(f, R.id.bank_tv, "1");
		// Option index 30 is the 30-year term of 360 periods.
		choose(f, R.id.bank_year_layout, 30);
		FragmentActivity r = calc(f);
		// Traced: 10000 ÷ 360 = 27.78 of principal a month, × 0.049 ÷ 12 ≈ 0.1134, shown as 0.11.
		assertEquals("每月递减0.11元", text(r, R.id.bank_pay_equalprincipal_decreasingmone_tv));
	}

	/** 手机用逗号作小数点时，利率键盘算出的整数不带多余的分隔符：6x2 = 12 */
	@Test
	public void keypadResultIsAPlainNumberInACommaLocale() throws Exception {
		FragmentActivity f = calculator();
		choose(f, R.id.bank_year_layout, ONE_YEAR);
		Locale locale = Locale.getDefault();
		// The German locale uses a comma as decimal separator and a dot for grouping, which is the
		// case this test covers.
		Locale.setDefault(Locale.GERMANY);
		try {
			click(f, R.id.bank_rate_layout);
			CalculatorAct c = next();
			click(c, R.id.clear);
			for (int k : new int[] { R.id.num_6, R.id.multiply, R.id.num_2, R.id.equal }) {
				click(c, k);
			}
			assertEquals("12", text(c, R.id.display));
		} finally {
			// The default locale is restored so later tests do not run under German formatting.
			Locale.setDefault(locale);
		}
	}

	/** 缺哪项就提示哪项，不开结果页 */
	@Test
	public void missingFieldsStopTheCalculation() throws Exception {
		FragmentActivity f = calculator();
		// With an empty form, the commercial amount is the first thing checked.
		check(f, "请输入商贷金额");
		type(f, R.id.bank_tv, "12");
		check(f, "请选择商贷年数");

		choose(f, R.id.pay_type_layout, GJJ);
		check(f, "请输入公积金贷款金额");
		type(f, R.id.gjj_tv, "6");
		check(f, "请选择公积金贷款年数");

		// 组合：两边都空才提示总的；填了哪边就要哪边的年限
		choose(f, R.id.pay_type_layout, MIX);
		// Both amounts are cleared so the combined-loan check sees neither side filled.
		type(f, R.id.bank_tv, "");
		type(f, R.id.gjj_tv, "");
		check(f, "请输入贷款金额");
		type(f, R.id.bank_tv, "12");
		// With only the bank amount filled and no term picked, the message is the general one for
		// loan terms.
		check(f, "请选择贷款年数");
		choose(f, R.id.gjj_year_layout, ONE_YEAR);
		// Picking only the provident term is not enough once the bank amount is set, because that
		// side's own term is then required.
		check(f, "请选择商贷年数");
		choose(f, R.id.bank_year_layout, ONE_YEAR);
		// Both terms are chosen by now, so both base rates are already filled in.
		type(f, R.id.gjj_tv, "6");
		// 两边都有年限和利率，开始计算
		assertNotNull(calc(f));
	}

	/** 点计算：提示 msg，没有打开结果页 */
	static void check(Activity f, String msg) {
		// The toast names the field that stopped the calculation, and the null intent shows that
		// no result page was started.
		click(f, R.id.calculator_btn);
		assertEquals(msg, toast());
		assertNull(nextIntent());
	}
}
