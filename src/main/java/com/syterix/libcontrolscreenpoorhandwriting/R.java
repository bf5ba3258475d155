package com.syterix.libcontrolscreenpoorhandwriting;

public final class R {
	private R() {
	}

	public static final class attr {
		public static final int borderRadius = 2130837553;
		public static final int type = 2130837783;

		private attr() {
		}
	}

	public static final class id {
		public static final int circle = 2131165455;
		public static final int round = 2131167626;

		private id() {
		}
	}

	public static final class style {
		public static final int AppBaseTheme = 2131427332;
		public static final int AppTheme = 2131427333;

		private style() {
		}
	}

	public static final class styleable {
		public static final int RoundImageViewByXfermode_type = 1;
		public static final int RoundImageViewByXfermode_borderRadius = 0;
		public static final int[] RoundImageViewByXfermode = new int[] {
			2130837553, 2130837783
		};

		private styleable() {
		}
	}
}
