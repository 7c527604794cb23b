/*
 * Wraps a java.util.Stack of strings. pop and top return null on an empty stack instead of
 * throwing EmptyStackException, so callers must check for null.
 */
package com.lorrilio.calc;

import java.util.Stack;

/**
 * 字符串栈
 */
public class CalcDisplayStack {

	private Stack<String> stack = new Stack<String>();

	public void push(String s) {
		stack.push(s);
	}

	public String pop() {
		return stack.isEmpty() ? null : stack.pop();
	}

	// 栈顶元素，不出栈
	public String top() {
		return stack.isEmpty() ? null : stack.peek();
	}

	public boolean isEmpty() {
		return stack.isEmpty();
	}

	public int size() {
		return stack.size();
	}
}
