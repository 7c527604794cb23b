/*
 * Evaluates arithmetic text by recursive descent: caculateFromString resets expr and pos, then
 * parseExpr calls parseTerm, which calls parseFactor. All three advance the shared pos field, so
 * one instance must not evaluate two strings at the same time. Multiplication and division bind
 * tighter than addition and subtraction, and both levels group left to right. Whitespace is not
 * skipped during parsing, so input should pass through strFilter first.
 */
package com.lorrilio.calc;

/**
 * 四则运算：+ - * / 、括号、负号
 */
public class Caculator {

	private String expr;
	private int pos;

	public Caculator() {
	}

	/**
	 * 是否运算符，界面上乘除显示为 x ÷
	 */
	public boolean isOperator(char c) {
		return c == '+' || c == '-' || c == 'x' || c == '÷' || c == '*' || c == '/';
	}

	/**
	 * 计算前过滤表达式：x→*，÷→/，去掉空白和末尾多余的运算符、小数点、左括号
	 */
	public String strFilter(String str) {
		// Example: "12 ÷ 4 -" becomes "12/4-", and the loop then drops the trailing '-'. Input
		// like "5+(" loses both trailing characters and becomes "5".
		String s = str.replaceAll("\\s", "").replace('x', '*').replace('÷', '/');
		while (s.length() > 0) {
			char c = s.charAt(s.length() - 1);
			if (isOperator(c) || c == '.' || c == '(') {
				s = s.substring(0, s.length() - 1);
			} else {
				break;
			}
		}
		return s;
	}

	/**
	 * 计算表达式，返回结果数字字符串，表达式错误返回 "Error"
	 */
	public String caculateFromString(String str) {
		try {
			expr = str;
			pos = 0;
			double result = parseExpr();
			// Leftover text means the parse stopped early; for example, "2)3" stops at ')' with
			// pos 1. Whole results keep ".0", so "12/4" returns "3.0", and "1/0" returns
			// "Infinity" because double division does not throw.
			if (pos != expr.length()) {
				throw new IllegalArgumentException("unexpected char at " + pos);
			}
			// 去掉 -0
			return String.valueOf(result + 0.0);
		} catch (Exception e) {
			// Any failure returns "Error", including the NumberFormatException from a number like
			// "1.2.3".
			DisplayInfo.printError("caculate error: " + str);
			return "Error";
		}
	}

	/**
	 * 是否普通数字
	 */
	public boolean isDigit(String s) {
		// Accepts forms such as "-3", "3." and ".5", and rejects "" and "-".
		return s != null && s.matches("-?(\\d+\\.?\\d*|\\.\\d+)");
	}

	// 加减
	private double parseExpr() {
		// Left to right: "8-3-2" is (8-3)-2 = 3.
		double v = parseTerm();
		while (pos < expr.length()) {
			char c = expr.charAt(pos);
			if (c == '+') {
				pos++;
				v += parseTerm();
			} else if (c == '-') {
				pos++;
				v -= parseTerm();
			} else {
				break;
			}
		}
		return v;
	}

	// 乘除
	private double parseTerm() {
		// "8/4/2" is (8/4)/2 = 1, and a plain 'x' or '÷' is accepted here as well.
		double v = parseFactor();
		while (pos < expr.length()) {
			char c = expr.charAt(pos);
			if (c == '*' || c == 'x') {
				pos++;
				v *= parseFactor();
			} else if (c == '/' || c == '÷') {
				pos++;
				v /= parseFactor();
			} else {
				break;
			}
		}
		return v;
	}

	// 负号、括号、数字
	private double parseFactor() {
		if (pos >= expr.length()) {
			throw new IllegalArgumentException("missing operand");
		}
		char c = expr.charAt(pos);
		// A minus sign recurses, so "--2" gives 2 and "2*-3" gives -6.
		if (c == '-') {
			pos++;
			return -parseFactor();
		}
		if (c == '(') {
			pos++;
			double v = parseExpr();
			if (pos >= expr.length() || expr.charAt(pos) != ')') {
				throw new IllegalArgumentException("missing )");
			}
			pos++;
			return v;
		}
		int start = pos;
		// Digits and dots are taken greedily; Double.parseDouble then rejects malformed runs.
		while (pos < expr.length()
				&& (Character.isDigit(expr.charAt(pos)) || expr.charAt(pos) == '.')) {
			pos++;
		}
		if (start == pos) {
			throw new IllegalArgumentException("missing number");
		}
		return Double.parseDouble(expr.substring(start, pos));
	}
}
