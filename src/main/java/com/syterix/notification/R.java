package com.syterix.notification;

/**
 * Wrapper class for the resources directory.
 */
public final class R {
    private R() {}

    public static final class drawable {
        public static final int utct_msg_icon = 0x7f060657;
        private drawable() {}
    }

    public static final class string {
        public static final int lib_name = 0x7f0a00bc;
        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0b0004;
        public static final int AppTheme = 0x7f0b0005;
        private style() {}
    }
}
