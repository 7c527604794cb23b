/*
 * Calculator window docked at the bottom and started for a result from a fragment. It shows a
 * title and starting text, builds an expression from key presses in a non-editable EditText, and
 * evaluates it through Caculator. Each key handler keeps the expression well-formed as it is
 * typed: a digit is dropped after ')', a trailing operator is replaced rather than doubled, and a
 * number takes only one decimal point. After an evaluation, the caculated flag makes the next
 * digit or dot start a new expression, while an operator continues from the result. Confirm
 * evaluates once more and returns the text as the "display" extra only when it is a positive
 * number.
 */
package com.lorrilio.view.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrilio.calc.Caculator;
import com.lorrilio.calc.DisplayInfo;
import com.lorrilio.view.R;
import com.lorrilio.view.utils.OtherUtils;

public class CalculatorAct extends FragmentActivity implements OnClickListener {
	private static final int SHOW_WQRRING_LEN = 5;
	private EditText display;
	private TextView display_tv;
	private Button num_0;
	private Button num_1;
	private Button num_2;
	private Button num_3;
	private Button num_4;
	private Button num_5;
	private Button num_6;
	private Button num_7;
	private Button num_8;
	private Button num_9;
	private Button dot;
	private Button plus;
	private Button minus;
	private Button multiply;
	private Button divice;
	private Button clear;
	private View delete;
	private Button equal;
	private Button confirm;

	private Caculator myCaculator = new Caculator();
	private String caculateStr;
	/**
	 * Set once an evaluation writes its result. The next digit or dot clears the display and
	 * starts over, while an operator or minus is appended to the result.
	 */
	private boolean caculated = false;
	/**
	 * Cleared by every key that edits the expression; while it is set, equal and confirm clear the
	 * display instead of evaluating.
	 */
	private boolean superCaculated = false;
	private static final int MAX_CACULATE_LEN = Integer.MAX_VALUE;

	/**
	 * 启动计算器
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            计算器显示标题
	 * @param display
	 *            计算器显示内容
	 * @param requestCode
	 *            请求码
	 */
	public static void LuanchAct(Fragment context, String title,
			String display, int requestCode) {
		// The Intent is built from the fragment's activity but started through the fragment, so
		// the support library sends the result back to that fragment.
		Intent i = new Intent(context.getActivity(), CalculatorAct.class);
		i.putExtra("title", title);
		i.putExtra("display", display);
		context.startActivityForResult(i, requestCode);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_calculator);
		// The width fills the screen and the height wraps the keypad; bottom gravity then docks
		// the window at the bottom edge.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		display_tv = (TextView) findViewById(R.id.display_tv);

		Intent i = getIntent();
		if (i == null) {
			findViewId("0");
			display_tv.setText("");
		}
		String title = i.getStringExtra("title");
		String display = i.getStringExtra("display");
		// findViewId also places the starting text, using 0 when it is empty.
		findViewId(display);
		if (TextUtils.isEmpty(title)) {
			display_tv.setText("");
		} else {
			display_tv.setText(title);
		}
		btnClick();

	}

	// 定义变量，查找控件
	private void findViewId(String s) {
		display = (EditText) findViewById(R.id.display);
		// TYPE_NULL keeps the soft keyboard hidden, so text only comes in through the buttons.
		display.setInputType(InputType.TYPE_NULL);
		if(TextUtils.isEmpty(s)) {
			display.setText("0");
		}else {
			display.setText(s);
		}
		
		// Moves the cursor to the end, so keys add text after the starting text.
		display.setSelection(display.getText().length());

		num_0 = (Button) findViewById(R.id.num_0);
		num_1 = (Button) findViewById(R.id.num_1);
		num_2 = (Button) findViewById(R.id.num_2);
		num_3 = (Button) findViewById(R.id.num_3);
		num_4 = (Button) findViewById(R.id.num_4);
		num_5 = (Button) findViewById(R.id.num_5);
		num_6 = (Button) findViewById(R.id.num_6);
		num_7 = (Button) findViewById(R.id.num_7);
		num_8 = (Button) findViewById(R.id.num_8);
		num_9 = (Button) findViewById(R.id.num_9);
		plus = (Button) findViewById(R.id.plus);
		minus = (Button) findViewById(R.id.minus);
		// Only minus, dot, clear, delete, equal and confirm use the activity as their listener;
		// the digits and the other three operators get their own listeners in btnClick.
		minus.setOnClickListener(this);
		multiply = (Button) findViewById(R.id.multiply);
		divice = (Button) findViewById(R.id.divice);
		dot = (Button) findViewById(R.id.dot_tv);
		dot.setOnClickListener(this);
		clear = (Button) findViewById(R.id.clear);
		clear.setOnClickListener(this);
		delete = (View) findViewById(R.id.delete_iv);
		delete.setOnClickListener(this);
		equal = (Button) findViewById(R.id.equal);
		equal.setOnClickListener(this);
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
	}

	// 定义点击事件
	private void btnClick() {
		setButtonClick(num_0, "0");
		setButtonClick(num_1, "1");
		setButtonClick(num_2, "2");
		setButtonClick(num_3, "3");
		setButtonClick(num_4, "4");
		setButtonClick(num_5, "5");
		setButtonClick(num_6, "6");
		setButtonClick(num_7, "7");
		setButtonClick(num_8, "8");
		setButtonClick(num_9, "9");
		setOperatorClick(plus, "+");
		// Multiplication and division are entered as x and ÷, and these symbols are what strFilter
		// receives at evaluation.
		setOperatorClick(multiply, "x");
		setOperatorClick(divice, "÷");
	}

	// 设置非运算符按钮事件
	private void setButtonClick(Button btn, final String digit) {
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				superCaculated = false;
				if (shouldCalculate()) {
					caculate();
				} else {
					// 如果上次计算,直接覆盖界面字符串重新计算
					if (caculated) {
						// After a result, a digit starts a new number: with 12 shown, pressing 3
						// gives 3, not 123.
						clear();
						display.append(digit);
						caculated = false;
					}
					else {
						if (display.getText().toString().length() == 0) {
								display.append(digit);
						} else {
								// A digit right after ')' is dropped, so pressing 4 after (2+3)
								// leaves (2+3).
								if(')' == display.getText().toString().charAt(display.getText().toString().length()-1))
									;else display.append(digit);}
						}
					}
				
			}

		});
	}

	// 设置运算符按钮的点击事件
	private void setOperatorClick(Button btn, final String operator) {
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				superCaculated = false;
				if (shouldCalculate()) {
					caculate();
				} else {
					// 如果上次计算过
					if (caculated) {
						// 如果是Error
						if ("Error".equals(display.getText().toString())
								|| "Infinity".equals(display.getText()
										.toString())
								|| "NaN".equals(display.getText().toString())) {
							// A failed result such as Error, Infinity or NaN cannot take an
							// operator, so the display is cleared instead.
							clear();
							caculated = false;
						}
						// 追加运算符号
						else {
							// Otherwise the operator continues from the result: pressing + after 5
							// gives 5+.
							display.append(operator);
							caculated = false;
						}
					} else {
						// 如果连续输入多个运算符
						if (display.getText().toString().length() == 0
								|| "-".equals(display.getText().toString())) {
							// An empty display or a lone minus takes no binary operator.
							;// 不处理
						} else {
							// 上一个字符
							char temChar = display.getText().toString()
									.charAt(display.getText().toString().length() - 1);
							// After '(' nothing is appended; after ')' or a non-operator
							// character, the operator is added.
							if ('(' == temChar
									|| ')' == temChar
									|| !myCaculator.isOperator(temChar)) {
								if('(' == temChar) ;
								else {
									display.append(operator);
									display.setSelection(display.getText()
											.length());}
							} else {
								// A trailing operator is swapped for the new one: pressing x after
								// 5+ gives 5x.
								delete();
								display.append(operator);
								display.setSelection(display.getText()
										.length());
							}
							
						}
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dot_tv) {
			superCaculated = false;
			if (shouldCalculate()) {
				caculate();
			} else {
				// 如果上次计算,直接覆盖界面字符串重新计算
				if (!caculated) {
					String temStr = display.getText().toString();
					char temChar;
					// 前一个操作符是数字
					if (temStr.length() > 0) {
						temChar = display.getText().toString()
								.charAt(display.getText().toString().length() - 1);
						// No point is added right after another point or after ')'.
						if ('.' == temChar || ')' == temChar) {
							return;
						}
					}
					// 当前数字中已有小数点则不再追加
					for (int i = temStr.length() - 1; i >= 0; i--) {
						temChar = temStr.charAt(i);
						if (myCaculator.isOperator(temChar)
								|| ')' == temChar || '(' == temChar) {
							break;
						}
						if ('.' == temChar) {
							return;
						}
					}
					display.append(".");
				} else {
					// After a result, a point starts a new number: pressing . after 12 gives a
					// display of just the point.
					clear();
					display.append(".");
					caculated = false;
				}
			}
		} else if (id == R.id.minus) {
			superCaculated = false;
			if (shouldCalculate()) {
				caculate();
			} else {
				// 如果上次计算过
				if (caculated) {
					// 如果是Error
					if ("Error".equals(display.getText().toString())
							|| "Infinity".equals(display.getText().toString())
							|| "NaN".equals(display.getText().toString())) {
						clear();
						caculated = false;
					} // 追加运算符号
					else {
						display.append("-");
						caculated = false;
					}
				} else {
					// Unlike the other operators, minus is accepted on an empty display, so an
					// expression can start negative.
					if (display.getText().toString().length() == 0) {
						display.append("-");
					} else {
						// 上一个字符
						char temChar = display.getText().toString().charAt(display.getText().toString().length() - 1);
						// Same replace rule as setOperatorClick, except that minus may follow '(',
						// as in (-3.
						if ('(' == temChar || ')' == temChar
								|| !myCaculator.isOperator(temChar)) {
							display.append("-");
							display.setSelection(display.getText().length());
						} else {
							delete();
							display.append("-");
							display.setSelection(display.getText().length());
						}
					}

				}
			}
		} else if (id == R.id.equal) {
			// An empty display is ignored.
			if (display.getText().toString().length() == 0) {
			} else {
				if (superCaculated) {
					clear();
					superCaculated = false;
				} else
					caculate();
			}
		} else if (id == R.id.clear) {
			clear();
		} else if (id == R.id.delete_iv) {
			delete();
		} else if (id == R.id.confirm) {  //点击确定以后进行数据的回复操作
			if (display.getText().toString().length() == 0) {
			} else {
				// 如果是支持超越的
				if (superCaculated) {
					clear();
					superCaculated = false;
				} else
					caculate();
			}
			String result = display.getText().toString();
			// Only a numeric result above zero is returned. Otherwise finish leaves the default
			// cancelled result, so 0, negative values and Error return nothing.
			if(myCaculator.isDigit(result) && OtherUtils.strTodouble(result) > 0) {
				Intent intent = new Intent();
				intent.putExtra("display", result);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	// 清楚按钮事件
	private void clear() {
		display.setText("");
	}

	// 计算
	private void caculate() {
		caculateStr = display.getText().toString();
		if (!"".equals(caculateStr)) {
			DisplayInfo.printInfo("表达式过滤前：" + caculateStr);
			// strFilter rewrites the raw text before the brackets are matched; the two log lines
			// show the text before and after.
			caculateStr = myCaculator.strFilter(caculateStr);
			DisplayInfo.printInfo("表达式过滤后：" + caculateStr);
			// 将过滤后的字符串补齐左括号的个数
			int bracketsCount = OtherUtils.bracketsMachCount(caculateStr);
			if (-1 == bracketsCount) {
				display.setText("Error");
				DisplayInfo.printError("brackets not match.");
			} else {
				// 补齐括弧，并执行计算
				if (bracketsCount > 0) {
					// Missing closing brackets are appended: (2+3 gets one ) and becomes (2+3).
					for (int i = 0; i < bracketsCount; i++) {
						caculateStr += ')';
					}
				}
				String resultStr = myCaculator.caculateFromString(caculateStr);
				// The result string is passed to OtherUtils.formatResult with the pattern %.12f
				// before it is shown.
				display.setText(OtherUtils.formatResult(
						resultStr, "%.12f"));
				display.setSelection(display.getText().length());
				caculated = true;
			}
		}
	}

	// 是否超出最大计算长度
	private boolean shouldCalculate() {
		int text_len = display.getText().toString().length();

		// True only when the display is longer than MAX_CACULATE_LEN; each key handler checks this
		// first and evaluates instead of editing when it holds.
		return text_len > MAX_CACULATE_LEN;
	}

	// 退格事件
	private void delete() {
		if (display.getText().length() > 0) {
			// Drops the last character; an empty display is left as it is.
			display.setText(display.getText().subSequence(0,
					display.length() - 1));
			display.setSelection(display.getText().length());
		}
		shouldCalculate();
	}
}
