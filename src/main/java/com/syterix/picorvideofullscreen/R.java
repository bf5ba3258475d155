package com.syterix.picorvideofullscreen;

public final class R {
    private R() {}

    public static final class attr {
        public static final int borderRadius = 2130837553;
        public static final int border_color = 2130837554;
        public static final int border_width = 2130837555;
        public static final int disableShowSoftInput = 2130837607;
        public static final int leftBottomX = 2130837637;
        public static final int leftBottomY = 2130837638;
        public static final int leftTopX = 2130837639;
        public static final int leftTopY = 2130837640;
        public static final int mctrl_roundRLS_border_round_size = 2130837655;
        public static final int pstsDividerColor = 2130837676;
        public static final int pstsDividerPadding = 2130837677;
        public static final int pstsIndicatorColor = 2130837678;
        public static final int pstsIndicatorHeight = 2130837679;
        public static final int pstsIndicatorLeftPadding = 2130837680;
        public static final int pstsIndicatorRightPadding = 2130837681;
        public static final int pstsScrollOffset = 2130837682;
        public static final int pstsSelectedTextColor = 2130837683;
        public static final int pstsShouldExpand = 2130837684;
        public static final int pstsTabBackground = 2130837685;
        public static final int pstsTabPaddingLeftRight = 2130837686;
        public static final int pstsTextAllCaps = 2130837687;
        public static final int pstsUnderlineColor = 2130837688;
        public static final int pstsUnderlineHeight = 2130837689;
        public static final int rightBottomX = 2130837716;
        public static final int rightBottomY = 2130837717;
        public static final int rightTopX = 2130837718;
        public static final int rightTopY = 2130837719;
        public static final int type = 2130837783;

        private attr() {}
    }
    public static final class color {
        public static final int fullScreenPicOrVideoViewLibrary_root_bg_color = 2130968699;
        public static final int lfspv_pv_pb_time_color_blue = 2130968733;
        public static final int lfspv_pv_pb_time_color_gre = 2130968734;
        public static final int lfspv_pv_pb_time_color_org = 2130968735;
        public static final int white = 2130968861;

        private color() {}
    }
    public static final class dimen {
        public static final int fullscreenpicorvideolib_date_select_dialog_padding = 2131034202;
        public static final int fullscreenpicorvideolib_date_select_dialog_space = 2131034203;
        public static final int fullscreenpicorvideolib_detail_margin = 2131034204;
        public static final int fullscreenpicorvideolib_dot_bg_height = 2131034205;
        public static final int fullscreenpicorvideolib_dot_bg_spacingt = 2131034206;
        public static final int fullscreenpicorvideolib_dot_bg_width = 2131034207;
        public static final int fullscreenpicorvideolib_dot_root_bg_height = 2131034208;
        public static final int fullscreenpicorvideolib_margin_1 = 2131034209;
        public static final int fullscreenpicorvideolib_margin_10 = 2131034210;
        public static final int fullscreenpicorvideolib_margin_12 = 2131034211;
        public static final int fullscreenpicorvideolib_margin_15 = 2131034212;
        public static final int fullscreenpicorvideolib_margin_2 = 2131034213;
        public static final int fullscreenpicorvideolib_margin_20 = 2131034214;
        public static final int fullscreenpicorvideolib_margin_25 = 2131034215;
        public static final int fullscreenpicorvideolib_margin_3 = 2131034216;
        public static final int fullscreenpicorvideolib_margin_30 = 2131034217;
        public static final int fullscreenpicorvideolib_margin_4 = 2131034218;
        public static final int fullscreenpicorvideolib_margin_5 = 2131034219;
        public static final int fullscreenpicorvideolib_margin_7 = 2131034220;
        public static final int fullscreenpicorvideolib_margin_9 = 2131034221;
        public static final int fullscreenpicorvideolib_select_che_pai_hao_spinner_height = 2131034222;
        public static final int fullscreenpicorvideolib_textsize_10 = 2131034223;
        public static final int fullscreenpicorvideolib_textsize_12 = 2131034224;
        public static final int fullscreenpicorvideolib_textsize_14 = 2131034225;
        public static final int fullscreenpicorvideolib_textsize_16 = 2131034226;
        public static final int fullscreenpicorvideolib_textsize_18 = 2131034227;
        public static final int fullscreenpicorvideolib_textsize_19 = 2131034228;
        public static final int fullscreenpicorvideolib_textsize_20 = 2131034229;
        public static final int fullscreenpicorvideolib_textsize_21 = 2131034230;
        public static final int fullscreenpicorvideolib_textsize_22 = 2131034231;
        public static final int fullscreenpicorvideolib_textsize_23 = 2131034232;
        public static final int fullscreenpicorvideolib_textsize_24 = 2131034233;
        public static final int fullscreenpicorvideolib_textsize_30 = 2131034234;
        public static final int fullscreenpicorvideolib_textsize_40 = 2131034235;
        public static final int fullscreenpicorvideolib_textsize_50 = 2131034236;
        public static final int fullscreenpicorvideolib_textsize_9 = 2131034237;

        private dimen() {}
    }
    public static final class drawable {
        public static final int fullscreen_control_volume_bg = 2131100102;
        public static final int fullscreen_lock_bg = 2131100103;
        public static final int fullscreen_lock_status_icon = 2131100104;
        public static final int fullscreen_max_volume_ye_icon = 2131100105;
        public static final int fullscreen_min_volume_ye_icon = 2131100106;
        public static final int fullscreen_page_title_back_icon = 2131100107;
        public static final int fullscreen_page_title_bell_icon = 2131100108;
        public static final int fullscreen_play_pause = 2131100109;
        public static final int fullscreen_play_video_btn_bg = 2131100110;
        public static final int fullscreen_seek_bar = 2131100111;
        public static final int fullscreen_unlock_status_icon = 2131100112;
        public static final int fullscreen_video_control_bg = 2131100113;
        public static final int fullscreen_video_play_icon = 2131100114;
        public static final int fullscreen_video_title_bg = 2131100115;
        public static final int fullscreen_vido_bar_point = 2131100116;
        public static final int fullscreen_volume_dot_icon = 2131100117;
        public static final int fullscreen_volume_seek_bar = 2131100118;
        public static final int seek_bar_progress_color = 2131101194;
        public static final int lfspv_pv_back_btn_icon_normal = 2131100262;
        public static final int lfspv_pv_back_btn_icon_org = 2131100263;
        public static final int lfspv_pv_bar_block_blue = 2131100264;
        public static final int lfspv_pv_bar_block_gre = 2131100265;
        public static final int lfspv_pv_bar_block_org = 2131100266;
        public static final int lfspv_pv_bar_pause_bg_blue = 2131100267;
        public static final int lfspv_pv_bar_pause_bg_gre = 2131100268;
        public static final int lfspv_pv_bar_pause_bg_org = 2131100269;
        public static final int lfspv_pv_bar_play_bg_blue = 2131100270;
        public static final int lfspv_pv_bar_play_bg_gre = 2131100271;
        public static final int lfspv_pv_bar_play_bg_org = 2131100272;
        public static final int lfspv_pv_bar_volume_mute_blue = 2131100273;
        public static final int lfspv_pv_bar_volume_mute_gre = 2131100274;
        public static final int lfspv_pv_bar_volume_mute_org = 2131100275;
        public static final int lfspv_pv_bar_volume_nomute_blue = 2131100276;
        public static final int lfspv_pv_bar_volume_nomute_gre = 2131100277;
        public static final int lfspv_pv_bar_volume_nomute_org = 2131100278;
        public static final int lfspv_pv_live_tip_bg = 2131100279;
        public static final int lfspv_pv_lock_status_icon = 2131100280;
        public static final int lfspv_pv_pause_bg_blue = 2131100281;
        public static final int lfspv_pv_pause_bg_gre = 2131100282;
        public static final int lfspv_pv_pause_bg_org = 2131100283;
        public static final int lfspv_pv_progress_volume_bars_bg = 2131100284;
        public static final int lfspv_pv_seekbar_background = 2131100285;
        public static final int lfspv_pv_seekbar_progress = 2131100286;
        public static final int lfspv_pv_title_bar_root_bg = 2131100287;
        public static final int lfspv_pv_title_bar_root_border_bg = 2131100288;
        public static final int lfspv_pv_unlock_status_icon = 2131100289;
        public static final int lfspv_pv_video_bg_def = 2131100290;
        public static final int lfspv_pv_video_seek_bg = 2131100291;
        public static final int lfspv_pv_video_tip_blue = 2131100292;
        public static final int lfspv_pv_video_tip_gre = 2131100293;
        public static final int lfspv_pv_video_tip_org = 2131100294;
        public static final int lfspv_pv_volume_seek_bg = 2131100295;

        private drawable() {}
    }
    public static final class id {
        public static final int afl_control = 2131165253;
        public static final int back = 2131165371;
        public static final int ch_videoplaytime = 2131165450;
        public static final int circle = 2131165455;
        public static final int down = 2131165673;
        public static final int enter = 2131165693;
        public static final int fl_control = 2131165713;
        public static final int fullScreenPicOrVideoView_loading = 2131165718;
        public static final int fullScreenPicOrVideoView_picture_iv = 2131165719;
        public static final int fullScreenPicOrVideoView_progressbar_pb = 2131165720;
        public static final int fullScreenPicOrVideoView_video_sv = 2131165721;
        public static final int fullScreenPic_progressbar_pb = 2131165722;
        public static final int home = 2131165736;
        public static final int ib_pt_back = 2131165749;
        public static final int ib_pt_right = 2131165750;
        public static final int imv_playvideo = 2131165766;
        public static final int left = 2131165893;
        public static final int lfspv_pic_pictureProgressBar_pb = 2131165897;
        public static final int lfspv_pic_picture_sadiv = 2131165898;
        public static final int lfspv_pic_titleBarBack_iv = 2131165899;
        public static final int lfspv_pic_titleBarRoot_ll = 2131165900;
        public static final int lfspv_pic_title_tv = 2131165901;
        public static final int lfspv_picture_mypv = 2131165902;
        public static final int lfspv_player_pv = 2131165903;
        public static final int lfspv_pv_bigPlayerStatus_iv = 2131165904;
        public static final int lfspv_pv_defaultPoster_iv = 2131165905;
        public static final int lfspv_pv_isLock_iv = 2131165906;
        public static final int lfspv_pv_pbEndTime_tv = 2131165907;
        public static final int lfspv_pv_pbPlayStatus_iv = 2131165908;
        public static final int lfspv_pv_pbStartTime_tv = 2131165909;
        public static final int lfspv_pv_pbVideoSeekBar_sb = 2131165910;
        public static final int lfspv_pv_pbVolumeSeekBar_sb = 2131165911;
        public static final int lfspv_pv_pbVolumeStatus_iv = 2131165912;
        public static final int lfspv_pv_player_mmp = 2131165913;
        public static final int lfspv_pv_proVolBarsRoot_ll = 2131165914;
        public static final int lfspv_pv_titleBarBack_iv = 2131165915;
        public static final int lfspv_pv_titleBarRoot_ll = 2131165916;
        public static final int lfspv_pv_title_tv = 2131165917;
        public static final int lockStatusButton_iv = 2131166870;
        public static final int next = 2131167479;
        public static final int pageTitleViewTitle_tv = 2131167527;
        public static final int pageTitleView_rl = 2131167528;
        public static final int prev = 2131167556;
        public static final int right = 2131167586;
        public static final int rl_video_control = 2131167621;
        public static final int round = 2131167626;
        public static final int sb_videobar = 2131167627;
        public static final int title = 2131167712;
        public static final int up = 2131167930;
        public static final int tv_videotimelong = 2131167900;
        public static final int video_view = 2131167957;
        public static final int volumeControlRoot_ll = 2131167964;
        public static final int volumeSeekBar_sb = 2131167965;

        private id() {}
    }
    public static final class layout {
        public static final int full_screen_media_player_activity = 2131296333;
        public static final int full_screen_media_player_view = 2131296334;
        public static final int full_screen_pic_or_video_page = 2131296336;
        public static final int full_screen_page_title_view = 2131296335;
        public static final int full_screen_pic_page = 2131296337;
        public static final int lfspv_picture_activity = 2131296363;
        public static final int lfspv_picture_view = 2131296364;
        public static final int lfspv_player_activity = 2131296365;
        public static final int lfspv_player_view = 2131296366;
        public static final int mediaplayer_page = 2131296446;
        public static final int virtual_keyboard_layout = 2131296592;

        private layout() {}
    }
    public static final class string {
        public static final int lib_name = 2131361980;
        public static final int loading_text = 2131361996;
        public static final int asset_text = 2131361827;
        public static final int video_time_init = 2131362117;
        public static final int quan_tu_xian_shi = 2131362063;

        private string() {}
    }
    public static final class style {
        public static final int AppBaseTheme = 2131427332;

        public static final int AppTheme = 2131427333;
        public static final int FullScreenTextShadowStyle = 2131427490;

        private style() {}
    }
    public static final class styleable {
        public static final int[] CircleImageView = {
            2130837554, 2130837555
        };
        public static final int CircleImageView_border_color = 0;
        public static final int CircleImageView_border_width = 1;
        public static final int[] PagerSlidingTabStrip = {
            2130837676, 2130837677, 2130837678, 2130837679,
            2130837680, 2130837681, 2130837682, 2130837683,
            2130837684, 2130837685, 2130837686, 2130837687,
            2130837688, 2130837689
        };
        public static final int PagerSlidingTabStrip_pstsDividerColor = 0;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 1;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 2;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsIndicatorLeftPadding = 4;
        public static final int PagerSlidingTabStrip_pstsIndicatorRightPadding = 5;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 6;
        public static final int PagerSlidingTabStrip_pstsSelectedTextColor = 7;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 8;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 9;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 10;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 11;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 12;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 13;
        public static final int[] RoundImageViewByXfermode = {
            2130837553, 2130837783
        };
        public static final int RoundImageViewByXfermode_borderRadius = 0;
        public static final int RoundImageViewByXfermode_type = 1;
        public static final int[] RoundedImageView = {
            2130837637, 2130837638, 2130837639, 2130837640,
            2130837716, 2130837717, 2130837718, 2130837719
        };
        public static final int RoundedImageView_leftBottomX = 0;
        public static final int RoundedImageView_leftBottomY = 1;
        public static final int RoundedImageView_leftTopX = 2;
        public static final int RoundedImageView_leftTopY = 3;
        public static final int RoundedImageView_rightBottomX = 4;
        public static final int RoundedImageView_rightBottomY = 5;
        public static final int RoundedImageView_rightTopX = 6;
        public static final int RoundedImageView_rightTopY = 7;
        public static final int[] mctrl_MyEditView = {
            2130837607
        };
        public static final int mctrl_MyEditView_disableShowSoftInput = 0;
        public static final int[] mctrl_RoundRelativeLayoutStyle = {
            2130837655
        };
        public static final int mctrl_RoundRelativeLayoutStyle_mctrl_roundRLS_border_round_size = 0;

        private styleable() {}
    }
}
