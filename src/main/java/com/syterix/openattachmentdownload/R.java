package com.syterix.openattachmentdownload;

public final class R {
    private R() {}

    public static final class color {
        public static final int oad_somd_h_line=0x7f0400dd;
        public static final int white=0x7f04011d;

        private color() {}
    }
    public static final class drawable {
        public static final int oad_somd_audio_mode_bg=0x7f0605b0;
        public static final int oad_somd_border_bg_f=0x7f0605b1;
        public static final int oad_somd_border_bg_n=0x7f0605b2;
        public static final int oad_somd_pic_mode_bg=0x7f0605b3;
        public static final int oad_somd_root_bg=0x7f0605b4;
        public static final int oad_somd_title_icon=0x7f0605b5;
        public static final int oad_somd_txt_mode_bg=0x7f0605b6;
        public static final int oad_somd_video_mode_bg=0x7f0605b7;

        private drawable() {}
    }
    public static final class id {
        public static final int oad_somd_audioMode_tv=0x7f0708ff;
        public static final int oad_somd_picMode_tv=0x7f070900;
        public static final int oad_somd_selectModeRoot_ll=0x7f070901;
        public static final int oad_somd_tip1_tv=0x7f070902;
        public static final int oad_somd_title_tv=0x7f070903;
        public static final int oad_somd_txtMode_tv=0x7f070904;
        public static final int oad_somd_videoMode_tv=0x7f070905;

        private id() {}
    }
    public static final class layout {
        public static final int oad_select_open_mode_dialog=0x7f09010f;

        private layout() {}
    }
    public static final class string {
        public static final int lib_name=0x7f0a00bc;
        public static final int oad_somd_shi_pin=0x7f0a00e9;
        public static final int oad_somd_tip_1=0x7f0a00ea;
        public static final int oad_somd_title=0x7f0a00eb;
        public static final int oad_somd_tu_pian=0x7f0a00ec;
        public static final int oad_somd_wen_ben=0x7f0a00ed;
        public static final int oad_somd_yin_pin=0x7f0a00ee;

        private string() {}
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0004;
        public static final int AppTheme=0x7f0b0005;
        public static final int oadDialogTheme=0x7f0b0178;

        private style() {}
    }
}
