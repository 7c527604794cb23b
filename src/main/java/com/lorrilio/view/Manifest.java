package com.lorrilio.view;

public final class Manifest {
	/**
	 * Custom permission name, scoped under the app package com.lorrilio.view.
	 */
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.lorrilio.view.permission.JPUSH_MESSAGE";
	}
}
