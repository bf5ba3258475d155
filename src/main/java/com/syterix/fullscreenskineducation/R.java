package com.syterix.fullscreenskineducation;

public final class R {
    private R() {}

    public static final class attr {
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

        private drawable() {}
    }

    public static final class id {
        public static final int afl_control = 2131165253;
        public static final int back = 2131165371;
        public static final int ch_videoplaytime = 2131165450;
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
        public static final int lockStatusButton_iv = 2131166870;
        public static final int next = 2131167479;
        public static final int pageTitleViewTitle_tv = 2131167527;
        public static final int pageTitleView_rl = 2131167528;
        public static final int prev = 2131167556;
        public static final int right = 2131167586;
        public static final int rl_video_control = 2131167621;
        public static final int sb_videobar = 2131167627;
        public static final int title = 2131167712;
        public static final int tv_videotimelong = 2131167900;
        public static final int up = 2131167930;
        public static final int video_view = 2131167957;
        public static final int volumeControlRoot_ll = 2131167964;
        public static final int volumeSeekBar_sb = 2131167965;

        private id() {}
    }

    public static final class layout {
        public static final int full_screen_media_player_activity = 2131296333;
        public static final int full_screen_media_player_view = 2131296334;
        public static final int full_screen_page_title_view = 2131296335;
        public static final int full_screen_pic_or_video_page = 2131296336;
        public static final int full_screen_pic_page = 2131296337;
        public static final int mediaplayer_page = 2131296446;
        public static final int virtual_keyboard_layout = 2131296592;

        private layout() {}
    }

    public static final class string {
        public static final int asset_text = 2131361827;
        public static final int lib_name = 2131361980;
        public static final int loading_text = 2131361996;
        public static final int quan_tu_xian_shi = 2131362063;
        public static final int video_time_init = 2131362117;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427332;
        public static final int AppTheme = 2131427333;
        public static final int FullScreenTextShadowStyle = 2131427490;

        private style() {}
    }

    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#border_color}
         * attribute's value can be found in the {@link #CircleImageView} array.
         *
         * @attr name com.syterix.fullscreenskineducation:border_color
         */
        public static final int CircleImageView_border_color = 0;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#border_width}
         * attribute's value can be found in the {@link #CircleImageView} array.
         *
         * @attr name com.syterix.fullscreenskineducation:border_width
         */
        public static final int CircleImageView_border_width = 1;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#pstsDividerColor}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr name com.syterix.fullscreenskineducation:pstsDividerColor
         */
        public static final int PagerSlidingTabStrip_pstsDividerColor = 0;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#pstsDividerPadding}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr name com.syterix.fullscreenskineducation:pstsDividerPadding
         */
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 1;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#pstsIndicatorColor}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr name com.syterix.fullscreenskineducation:pstsIndicatorColor
         */
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 2;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#pstsIndicatorHeight}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr name com.syterix.fullscreenskineducation:pstsIndicatorHeight
         */
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#pstsIndicatorLeftPadding}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr name com.syterix.fullscreenskineducation:pstsIndicatorLeftPadding
         */
        public static final int PagerSlidingTabStrip_pstsIndicatorLeftPadding = 4;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#pstsIndicatorRightPadding}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr name com.syterix.fullscreenskineducation:pstsIndicatorRightPadding
         */
        public static final int PagerSlidingTabStrip_pstsIndicatorRightPadding = 5;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#pstsScrollOffset}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr name com.syterix.fullscreenskineducation:pstsScrollOffset
         */
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 6;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#pstsSelectedTextColor}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr name com.syterix.fullscreenskineducation:pstsSelectedTextColor
         */
        public static final int PagerSlidingTabStrip_pstsSelectedTextColor = 7;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#pstsShouldExpand}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr name com.syterix.fullscreenskineducation:pstsShouldExpand
         */
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 8;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#pstsTabBackground}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr name com.syterix.fullscreenskineducation:pstsTabBackground
         */
        public static final int PagerSlidingTabStrip_pstsTabBackground = 9;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#pstsTabPaddingLeftRight}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr name com.syterix.fullscreenskineducation:pstsTabPaddingLeftRight
         */
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 10;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#pstsTextAllCaps}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr name com.syterix.fullscreenskineducation:pstsTextAllCaps
         */
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 11;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#pstsUnderlineColor}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr name com.syterix.fullscreenskineducation:pstsUnderlineColor
         */
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 12;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#pstsUnderlineHeight}
         * attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
         *
         * @attr name com.syterix.fullscreenskineducation:pstsUnderlineHeight
         */
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 13;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#leftBottomX}
         * attribute's value can be found in the {@link #RoundedImageView} array.
         *
         * @attr name com.syterix.fullscreenskineducation:leftBottomX
         */
        public static final int RoundedImageView_leftBottomX = 0;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#leftBottomY}
         * attribute's value can be found in the {@link #RoundedImageView} array.
         *
         * @attr name com.syterix.fullscreenskineducation:leftBottomY
         */
        public static final int RoundedImageView_leftBottomY = 1;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#leftTopX}
         * attribute's value can be found in the {@link #RoundedImageView} array.
         *
         * @attr name com.syterix.fullscreenskineducation:leftTopX
         */
        public static final int RoundedImageView_leftTopX = 2;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#leftTopY}
         * attribute's value can be found in the {@link #RoundedImageView} array.
         *
         * @attr name com.syterix.fullscreenskineducation:leftTopY
         */
        public static final int RoundedImageView_leftTopY = 3;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#rightBottomX}
         * attribute's value can be found in the {@link #RoundedImageView} array.
         *
         * @attr name com.syterix.fullscreenskineducation:rightBottomX
         */
        public static final int RoundedImageView_rightBottomX = 4;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#rightBottomY}
         * attribute's value can be found in the {@link #RoundedImageView} array.
         *
         * @attr name com.syterix.fullscreenskineducation:rightBottomY
         */
        public static final int RoundedImageView_rightBottomY = 5;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#rightTopX}
         * attribute's value can be found in the {@link #RoundedImageView} array.
         *
         * @attr name com.syterix.fullscreenskineducation:rightTopX
         */
        public static final int RoundedImageView_rightTopX = 6;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#rightTopY}
         * attribute's value can be found in the {@link #RoundedImageView} array.
         *
         * @attr name com.syterix.fullscreenskineducation:rightTopY
         */
        public static final int RoundedImageView_rightTopY = 7;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#disableShowSoftInput}
         * attribute's value can be found in the {@link #mctrl_MyEditView} array.
         *
         * @attr name com.syterix.fullscreenskineducation:disableShowSoftInput
         */
        public static final int mctrl_MyEditView_disableShowSoftInput = 0;
        /**
         * <p>This symbol is the offset where the {@link com.syterix.fullscreenskineducation.R.attr#mctrl_roundRLS_border_round_size}
         * attribute's value can be found in the {@link #mctrl_RoundRelativeLayoutStyle} array.
         *
         * @attr name com.syterix.fullscreenskineducation:mctrl_roundRLS_border_round_size
         */
        public static final int mctrl_RoundRelativeLayoutStyle_mctrl_roundRLS_border_round_size = 0;
        /**
         * Attributes that can be used with a CircleImageView.
         * <p>Includes the following attributes:</p>
         * 
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #CircleImageView_border_color com.syterix.fullscreenskineducation:border_color}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #CircleImageView_border_width com.syterix.fullscreenskineducation:border_width}</code></td>
         * <td></td>
         * </tr>
         * </table>
         * @see #CircleImageView_border_color
         * @see #CircleImageView_border_width
         */
        public static final int[] CircleImageView = new int[] {
            0x7f020032, 0x7f020033
        };
        /**
         * Attributes that can be used with a PagerSlidingTabStrip.
         * <p>Includes the following attributes:</p>
         * 
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #PagerSlidingTabStrip_pstsDividerColor com.syterix.fullscreenskineducation:pstsDividerColor}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PagerSlidingTabStrip_pstsDividerPadding com.syterix.fullscreenskineducation:pstsDividerPadding}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PagerSlidingTabStrip_pstsIndicatorColor com.syterix.fullscreenskineducation:pstsIndicatorColor}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PagerSlidingTabStrip_pstsIndicatorHeight com.syterix.fullscreenskineducation:pstsIndicatorHeight}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PagerSlidingTabStrip_pstsIndicatorLeftPadding com.syterix.fullscreenskineducation:pstsIndicatorLeftPadding}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PagerSlidingTabStrip_pstsIndicatorRightPadding com.syterix.fullscreenskineducation:pstsIndicatorRightPadding}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PagerSlidingTabStrip_pstsScrollOffset com.syterix.fullscreenskineducation:pstsScrollOffset}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PagerSlidingTabStrip_pstsSelectedTextColor com.syterix.fullscreenskineducation:pstsSelectedTextColor}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PagerSlidingTabStrip_pstsShouldExpand com.syterix.fullscreenskineducation:pstsShouldExpand}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PagerSlidingTabStrip_pstsTabBackground com.syterix.fullscreenskineducation:pstsTabBackground}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PagerSlidingTabStrip_pstsTabPaddingLeftRight com.syterix.fullscreenskineducation:pstsTabPaddingLeftRight}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PagerSlidingTabStrip_pstsTextAllCaps com.syterix.fullscreenskineducation:pstsTextAllCaps}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PagerSlidingTabStrip_pstsUnderlineColor com.syterix.fullscreenskineducation:pstsUnderlineColor}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #PagerSlidingTabStrip_pstsUnderlineHeight com.syterix.fullscreenskineducation:pstsUnderlineHeight}</code></td>
         * <td></td>
         * </tr>
         * </table>
         * @see #PagerSlidingTabStrip_pstsDividerColor
         * @see #PagerSlidingTabStrip_pstsDividerPadding
         * @see #PagerSlidingTabStrip_pstsIndicatorColor
         * @see #PagerSlidingTabStrip_pstsIndicatorHeight
         * @see #PagerSlidingTabStrip_pstsIndicatorLeftPadding
         * @see #PagerSlidingTabStrip_pstsIndicatorRightPadding
         * @see #PagerSlidingTabStrip_pstsScrollOffset
         * @see #PagerSlidingTabStrip_pstsSelectedTextColor
         * @see #PagerSlidingTabStrip_pstsShouldExpand
         * @see #PagerSlidingTabStrip_pstsTabBackground
         * @see #PagerSlidingTabStrip_pstsTabPaddingLeftRight
         * @see #PagerSlidingTabStrip_pstsTextAllCaps
         * @see #PagerSlidingTabStrip_pstsUnderlineColor
         * @see #PagerSlidingTabStrip_pstsUnderlineHeight
         */
        public static final int[] PagerSlidingTabStrip = new int[] {
            0x7f0200ac, 0x7f0200ad, 0x7f0200ae, 0x7f0200af,
            0x7f0200b0, 0x7f0200b1, 0x7f0200b2, 0x7f0200b3,
            0x7f0200b4, 0x7f0200b5, 0x7f0200b6, 0x7f0200b7,
            0x7f0200b8, 0x7f0200b9
        };
        /**
         * Attributes that can be used with a RoundedImageView.
         * <p>Includes the following attributes:</p>
         * 
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #RoundedImageView_leftBottomX com.syterix.fullscreenskineducation:leftBottomX}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #RoundedImageView_leftBottomY com.syterix.fullscreenskineducation:leftBottomY}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #RoundedImageView_leftTopX com.syterix.fullscreenskineducation:leftTopX}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #RoundedImageView_leftTopY com.syterix.fullscreenskineducation:leftTopY}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #RoundedImageView_rightBottomX com.syterix.fullscreenskineducation:rightBottomX}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #RoundedImageView_rightBottomY com.syterix.fullscreenskineducation:rightBottomY}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #RoundedImageView_rightTopX com.syterix.fullscreenskineducation:rightTopX}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #RoundedImageView_rightTopY com.syterix.fullscreenskineducation:rightTopY}</code></td>
         * <td></td>
         * </tr>
         * </table>
         * @see #RoundedImageView_leftBottomX
         * @see #RoundedImageView_leftBottomY
         * @see #RoundedImageView_leftTopX
         * @see #RoundedImageView_leftTopY
         * @see #RoundedImageView_rightBottomX
         * @see #RoundedImageView_rightBottomY
         * @see #RoundedImageView_rightTopX
         * @see #RoundedImageView_rightTopY
         */
        public static final int[] RoundedImageView = new int[] {
            0x7f020085, 0x7f020086, 0x7f020087, 0x7f020088,
            0x7f0200d4, 0x7f0200d5, 0x7f0200d6, 0x7f0200d7
        };
        /**
         * Attributes that can be used with a MyEditView.
         * <p>Includes the following attributes:</p>
         * 
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #mctrl_MyEditView_disableShowSoftInput com.syterix.fullscreenskineducation:disableShowSoftInput}</code></td>
         * <td></td>
         * </tr>
         * </table>
         * @see #mctrl_MyEditView_disableShowSoftInput
         */
        public static final int[] mctrl_MyEditView = new int[] {
            0x7f020067
        };
        /**
         * Attributes that can be used with a mctrl_RoundRelativeLayoutStyle.
         * <p>Includes the following attributes:</p>
         * 
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #mctrl_RoundRelativeLayoutStyle_mctrl_roundRLS_border_round_size com.syterix.fullscreenskineducation:mctrl_roundRLS_border_round_size}</code></td>
         * <td></td>
         * </tr>
         * </table>
         * @see #mctrl_RoundRelativeLayoutStyle_mctrl_roundRLS_border_round_size
         */
        public static final int[] mctrl_RoundRelativeLayoutStyle = new int[] {
            0x7f020097
        };

        private styleable() {}
    }
}
