package com.syterix.confplayer;

public final class R {
	private R() {
	}

	public static final class string {
		public static final int lib_name = 2131361980;

		private string() {
		}
	}

	public static final class style {
		public static final int AppBaseTheme = 2131427332;
		public static final int AppTheme = 2131427333;

		private style() {
		}
	}
}
