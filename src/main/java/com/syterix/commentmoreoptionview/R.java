package com.syterix.commentmoreoptionview;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int white = 2130968861;
    }

    public static final class drawable {
        private drawable() {}

        public static final int comment_more_option_ob_root_border_bg = 2131099907;
        public static final int utctm_cmov_wd_back_bg = 2131101272;
    }

    public static final class id {
        private id() {}

        public static final int cmodlg_ob_revokeBtn_ll = 2131165461;
        public static final int cmodlg_ob_revokeBtn_tv = 2131165462;
        public static final int cmodlg_pb_progressRoot_ll = 2131165463;
        public static final int cmodlg_pb_progressTip_tv = 2131165464;
        public static final int cmodlg_root_fl = 2131165465;
        public static final int cmodlg_tip_tv = 2131165466;
        public static final int utctm_comov_backBt_iv = 2131167936;
        public static final int utctm_comov_progressBar_pb = 2131167937;
        public static final int utctm_comov_web_wb = 2131167938;
    }

    public static final class layout {
        private layout() {}

        public static final int comment_more_option_dialog = 2131296306;
        public static final int utctm_cmov_web_dialog = 2131296585;
    }

    public static final class string {
        private string() {}

        public static final int cmodlg_ob_revoke = 2131361880;
        public static final int lib_name = 2131361980;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 2131427332;
        public static final int AppTheme = 2131427333;
        public static final int commentMoreOptionViewTheme = 2131427688;
    }
}
