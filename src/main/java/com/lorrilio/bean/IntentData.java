/*
 * A serializable purchase-intention option; GridAdapter reads isSelect to colour its button.
 */
package com.lorrilio.bean;

import java.io.Serializable;

/**
 * 意向选项
 */
public class IntentData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public boolean isSelect;

	public IntentData() {
	}
}
