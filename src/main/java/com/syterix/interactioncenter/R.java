package com.syterix.interactioncenter;

public final class R {
	private R() {
	} // Prevent instantiation

	public static final class string {
		public static final int lib_name = 2131361980;

		private string() {
		} // Prevent instantiation
	}

	public static final class style {
		public static final int AppBaseTheme = 2131427332;
		public static final int AppTheme = 2131427333;

		private style() {
		} // Prevent instantiation
	}

	public static final class drawable {
		public static final int ic_launcher = 2131100144;

		private drawable() {
		} // Prevent instantiation
	}
}
