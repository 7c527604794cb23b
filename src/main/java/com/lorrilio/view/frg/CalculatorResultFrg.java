/*
 * Shows the results of a loan calculation passed in as a serialized CalculatorInfo, and lets the
 * user save the result screen as a PNG image. initView reads the arguments and inflates the bank
 * section. It inflates the gjj section only for a mixed loan whose two terms differ, then has
 * initViewData fill whichever text views were bound. The title bar's right-hand action reaches
 * onClick, which calls saveFile. saveFile renders the whole scroll view content through
 * loadBitmapFromView and writes it once, reusing the file held in calculatorFile on later clicks
 * while that file still exists.
 */
package com.lorrilio.view.frg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewStub;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrilio.bean.CalculatorInfo;
import com.lorrilio.httpexception.ExceptionHandler;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFrg;
import com.lorrilio.view.dialog.YesOrNoDialog;
import com.lorrilio.view.utils.OtherUtils;
import com.lorrilio.view.utils.PicUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 计算结果
 */
public class CalculatorResultFrg extends BaseFrg {
	private TextView bank_house_loan_tv;// 贷款方式
	private TextView bank_house_instalments_tv;// 分期总额
	private TextView bank_pay_principalAndInterest_tv;// 等额本息还款总额
	private TextView bank_pay_equalprincipal_tv;// 等额本金总额
	private TextView bank_pay_principalAndInterest_interest_tv;// 等额本息利息总额
	private TextView bank_pay_equalprincipal_interest_tv;// 等额本金利息总额
	private TextView bank_pay_principalAndInterest_monthly_tv;// 等额本息月供
	private TextView bank_pay_equalprincipal_monthly_tv;// 等额本金首月月供
	private TextView bank_pay_equalprincipal_decreasingmone_tv;// 等额本金月递减
	// 公积金
	private TextView gjj_house_loan_tv;
	private TextView gjj_house_instalments_tv;
	private TextView gjj_pay_principalAndInterest_tv;
	private TextView gjj_pay_equalprincipal_tv;
	private TextView gjj_pay_principalAndInterest_interest_tv;
	private TextView gjj_pay_equalprincipal_interest_tv;
	private TextView gjj_pay_principalAndInterest_monthly_tv;
	private TextView gjj_pay_equalprincipal_monthly_tv;
	private TextView gjj_pay_equalprincipal_decreasingmone_tv;
	private ScrollView content_layout;
	/**
	 * Each stub is inflated at most once, in initView, and the gjj one only under the condition
	 * there, so every gjj_* view field stays null otherwise.
	 */
	private ViewStub bank_layout, gjj_layout;
	/**
	 * Read from the arguments in initView; it stays null when no arguments were given, which is
	 * why onClick checks it before saving.
	 */
	private CalculatorInfo calculator;
	/**
	 * The image from the last save attempt; while it still exists on disk, saveFile only shows its
	 * path instead of writing a new image.
	 */
	private File calculatorFile;

	/**
	 * Stores the calculation under the "calculator" key that initView reads back, so both sides
	 * must use the same key.
	 */
	public static Bundle buildBundle(CalculatorInfo calculator) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("calculator", calculator);
		return bundle;
	}

	@Override
	protected int contentView() {
		return R.layout.frg_calculator_result;
	}

	@Override
	protected boolean titleBarVisible() {
		return true;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Without arguments no view is looked up and nothing is filled in, leaving calculator and
		// all view fields null.
		if (getArguments() != null) {
			calculator = (CalculatorInfo) getArguments().getSerializable(
					"calculator");
			initTitleBar(true, "计算结果", "截图保存");
			content_layout = (ScrollView) findViewById(R.id.content_layout);
			bank_layout = (ViewStub) findViewById(R.id.bank_layout);
			gjj_layout = (ViewStub) findViewById(R.id.gjj_layout);
			// 商业贷款
			bank_layout.inflate();
			bank_house_loan_tv = (TextView) findViewById(R.id.bank_house_loan_tv);
			bank_house_instalments_tv = (TextView) findViewById(R.id.bank_house_instalments_tv);
			bank_pay_principalAndInterest_tv = (TextView) findViewById(R.id.bank_pay_principalAndInterest_tv);
			bank_pay_equalprincipal_tv = (TextView) findViewById(R.id.bank_pay_equalprincipal_tv);
			bank_pay_principalAndInterest_interest_tv = (TextView) findViewById(R.id.bank_pay_principalAndInterest_interest_tv);
			bank_pay_equalprincipal_interest_tv = (TextView) findViewById(R.id.bank_pay_equalprincipal_interest_tv);
			bank_pay_principalAndInterest_monthly_tv = (TextView) findViewById(R.id.bank_pay_principalAndInterest_monthly_tv);
			bank_pay_equalprincipal_monthly_tv = (TextView) findViewById(R.id.bank_pay_equalprincipal_monthly_tv);
			bank_pay_equalprincipal_decreasingmone_tv = (TextView) findViewById(R.id.bank_pay_equalprincipal_decreasingmone_tv);
			// 公积金
			if (calculator.gjj > 0 && calculator.bank > 0
					&& calculator.bank_months != calculator.gjj_months) {
				// Reached only for a mixed loan with different terms, for example bank_months 240
				// and gjj_months 360; with equal terms only the bank section is shown. This test
				// must match the one initViewData uses before touching the gjj views, or it would
				// write to null fields.
				gjj_layout.inflate();
				gjj_house_loan_tv = (TextView) findViewById(R.id.gjj_house_loan_tv);
				gjj_house_instalments_tv = (TextView) findViewById(R.id.gjj_house_instalments_tv);
				gjj_pay_principalAndInterest_tv = (TextView) findViewById(R.id.gjj_pay_principalAndInterest_tv);
				gjj_pay_equalprincipal_tv = (TextView) findViewById(R.id.gjj_pay_equalprincipal_tv);
				gjj_pay_principalAndInterest_interest_tv = (TextView) findViewById(R.id.gjj_pay_principalAndInterest_interest_tv);
				gjj_pay_equalprincipal_interest_tv = (TextView) findViewById(R.id.gjj_pay_equalprincipal_interest_tv);
				gjj_pay_principalAndInterest_monthly_tv = (TextView) findViewById(R.id.gjj_pay_principalAndInterest_monthly_tv);
				gjj_pay_equalprincipal_monthly_tv = (TextView) findViewById(R.id.gjj_pay_equalprincipal_monthly_tv);
				gjj_pay_equalprincipal_decreasingmone_tv = (TextView) findViewById(R.id.gjj_pay_equalprincipal_decreasingmone_tv);
			}
			// Runs after every lookup so that each view it writes is already bound.
			initViewData();
		}
	}

	/**
	 * Copies the calculator's values into the text views, formatting each amount with
	 * OtherUtils.doubleTwStr. The formatted monthly decrease is passed as the format argument of
	 * the monthly_decreasingmone string resource.
	 */
	private void initViewData() {
		// For a mixed loan the bank section gets the same fields as for a single loan. The gjj
		// section is filled from the gjj_ fields only when the terms differ, which is the same
		// test initView used to inflate it.
		if (calculator.bank > 0 && calculator.gjj > 0) {// 公积金和商业贷款
			bank_house_loan_tv.setText(calculator.pay_type);
			bank_house_instalments_tv.setText(calculator.context);
			bank_pay_principalAndInterest_tv
					.setText(OtherUtils.doubleTwStr(calculator.debx_heji));
			bank_pay_equalprincipal_tv
					.setText(OtherUtils.doubleTwStr(calculator.debj_heji));
			bank_pay_principalAndInterest_interest_tv
					.setText(OtherUtils.doubleTwStr(calculator.debx_lixi));
			bank_pay_equalprincipal_interest_tv
					.setText(OtherUtils.doubleTwStr(calculator.debj_lixi));
			bank_pay_principalAndInterest_monthly_tv
					.setText(OtherUtils.doubleTwStr(calculator.debx_yuehuang));
			bank_pay_equalprincipal_monthly_tv
					.setText(OtherUtils.doubleTwStr(calculator.debj_yuehuang));
			bank_pay_equalprincipal_decreasingmone_tv
					.setText(mContext.getString(R.string.monthly_decreasingmone,
									OtherUtils.doubleTwStr(calculator.debj_yue_dijian)));
			// 公积金
			if (calculator.bank_months != calculator.gjj_months) {
				gjj_house_loan_tv.setText(calculator.gjj_pay_type);
				gjj_house_instalments_tv.setText(calculator.gjj_context);
				gjj_pay_principalAndInterest_tv
						.setText(OtherUtils.doubleTwStr(calculator.gjj_debx_heji));
				gjj_pay_equalprincipal_tv
						.setText(OtherUtils.doubleTwStr(calculator.gjj_debj_heji));
				gjj_pay_principalAndInterest_interest_tv
						.setText(OtherUtils.doubleTwStr(calculator.gjj_debx_lixi));
				gjj_pay_equalprincipal_interest_tv
						.setText(OtherUtils.doubleTwStr(calculator.gjj_debj_lixi));
				gjj_pay_principalAndInterest_monthly_tv
						.setText(OtherUtils.doubleTwStr(calculator.gjj_debx_yuehuang));
				gjj_pay_equalprincipal_monthly_tv
						.setText(OtherUtils.doubleTwStr(calculator.gjj_debj_yuehuang));
				gjj_pay_equalprincipal_decreasingmone_tv
						.setText(mContext.getString(R.string.monthly_decreasingmone,
										OtherUtils.doubleTwStr(calculator.gjj_debj_yue_dijian)));
			}
		} else {
			// When bank or gjj is not positive, only the bank section exists, and it is filled
			// from the same fields as in the mixed case.
			bank_house_loan_tv.setText(calculator.pay_type);
			bank_house_instalments_tv.setText(calculator.context);
			bank_pay_principalAndInterest_tv
					.setText(OtherUtils.doubleTwStr(calculator.debx_heji));
			bank_pay_equalprincipal_tv
					.setText(OtherUtils.doubleTwStr(calculator.debj_heji));
			bank_pay_principalAndInterest_interest_tv
					.setText(OtherUtils.doubleTwStr(calculator.debx_lixi));
			bank_pay_equalprincipal_interest_tv
					.setText(OtherUtils.doubleTwStr(calculator.debj_lixi));
			bank_pay_principalAndInterest_monthly_tv
					.setText(OtherUtils.doubleTwStr(calculator.debx_yuehuang));
			bank_pay_equalprincipal_monthly_tv
					.setText(OtherUtils.doubleTwStr(calculator.debj_yuehuang));
			bank_pay_equalprincipal_decreasingmone_tv
					.setText(mContext.getString(R.string.monthly_decreasingmone,
									OtherUtils.doubleTwStr(calculator.debj_yue_dijian)));
		}
	}

	@Override
	public void onClick(View v) {
		// A null calculator means initView skipped everything, so there is nothing to capture.
		// super.onClick still runs afterwards for every click, including this one.
		if (v.getId() == R.id.right_tv) {
			if (calculator == null) {
				return;
			}
			saveFile();
		}
		super.onClick(v);
	}

	private void saveFile() {
		// A new image is written only if none was saved yet or the saved file has since
		// disappeared. After a FileNotFoundException no file exists, so the next click takes this
		// branch again.
		if (calculatorFile == null || !calculatorFile.exists()) {
			Bitmap bimap = loadBitmapFromView();
			calculatorFile = new File(PicUtil
					.getFileFloder(Environment.DIRECTORY_PICTURES),
					PicUtil.getImageSaveName());
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(calculatorFile);
				// PNG is lossless, so the quality argument 65 does not change the output.
				bimap.compress(Bitmap.CompressFormat.PNG, 65, out);
				out.flush();
				out.close();
				// The bitmap is recycled only after compress has written it out, and it is not
				// used again.
				bimap.recycle();
				// The dialog appears only after a completed write, showing the absolute path where
				// the image now is.
				new YesOrNoDialog("文件已保存", "文件位置:"
								+ calculatorFile.getAbsolutePath())
						.show(getFragmentManager(), "file_is_save");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed write closes the stream and drops the partial file, so the next click
				// tries again.
				try {
					out.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				calculatorFile.delete();
				bimap.recycle();
				ExceptionHandler.toastException(mContext, "截图保存失败");
			}
		} else {
			new YesOrNoDialog("文件已存在", "文件位置:" + calculatorFile.getAbsolutePath())
					.show(getFragmentManager(), "file_is_in");
		}
	}

	/**
	 * 获取scrollview的快照
	 */
	private Bitmap loadBitmapFromView() {
		// The bitmap is as wide as the scroll view and as tall as all its children together, so
		// content scrolled out of sight is captured too. For example, a 1080-pixel-wide view whose
		// child is 2600 pixels tall gives a 1080×2600 image. A zero width or height, before layout
		// or with no child, makes createBitmap throw.
		ScrollView scrollView = (ScrollView) findViewById(R.id.content_layout);
		int height = 0;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			height += scrollView.getChildAt(i).getHeight();
			// RGB_565 has no alpha channel and a new bitmap starts out black, so each child gets
			// an opaque background before drawing. The colour stays on the live views afterwards.
			scrollView.getChildAt(i).setBackgroundColor(
					getResources().getColor(R.color.color_f0f0f0));
		}
		Bitmap		screenshot = Bitmap.createBitmap(scrollView.getWidth(), height,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(screenshot);
		scrollView.draw(canvas);
		return screenshot;
	}

}
