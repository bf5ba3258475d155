package com.syterix.libmicrocourse;

public final class R {

	public static final class layout {

        public static final int already_list_item = 2131296286;
        public static final int answer_dialog_answer_right_false = 2131296287;
		public static final int browse_picture_book_item = 2131296297;
		public static final int browse_picture_book_page = 2131296298;

		/** comment page */
		public static final int comment_item = 2131296305;
		public static final int comment_more_option_dialog = 2131296306;
		public static final int comment_page = 2131296307;
		public static final int comment_page_already = 2131296308;
		public static final int comment_page_mark = 2131296309;

		/** Courseware file view */
	    /** Courseware list */
		public static final int course_ware_file_page;
		public static final int course_ware_list_item;
		public static final int course_ware_list_page;

        public static final int ctm_player_view = 2131296322;
        public static final int ctrl_shoot_view = 2131296323;

        /** Discussion area */
		public static final int discussion_area_item;
		public static final int discussion_area_page;

		public static final int edit_notes_page = 2131296328;

		public static final int for_list_item = 2131296329;
		public static final int forum_adapter_item_left = 2131296330;
		public static final int forum_adapter_item_right = 2131296331;
		public static final int forum_page = 2131296332;

		public static final int full_screen_media_player_activity = 2131296333;
		public static final int full_screen_media_player_view = 2131296334;
		public static final int full_screen_page_title_view = 2131296335;
		public static final int full_screen_pic_or_video_page = 2131296336;
		public static final int full_screen_pic_page = 2131296337;
		public static final int full_screen_play_image = 2131296338;
		public static final int full_screen_play_image_adapter = 2131296339;
		public static final int interactiv_input_controls_option_dialog = 2131296341;
		public static final int interactiv_input_controls_view = 2131296342;
		public static final int interactiv_input_controls_voice_prompt_dialog = 2131296343;
		public static final int ir_page = 2131296344;
		public static final int ir_page_list_item = 2131296345;
		public static final int liw_answer_dialog = 2131296375;
		public static final int liw_chd_player_view = 2131296376;
		public static final int liw_chdp_course_ware_file_vp_item = 2131296377;
		public static final int liw_chdp_course_ware_h_list_item = 2131296378;
		public static final int liw_chdp_discuss_list_item = 2131296379;
		public static final int liw_chdp_home_work_list_item = 2131296380;
		public static final int liw_course_hour_detail_page = 2131296381;
		public static final int liw_course_ware_list_dialog = 2131296382;
		public static final int liw_course_ware_list_item = 2131296383;
		public static final int liw_course_ware_page = 2131296384;
		public static final int liw_cwp_course_ware_file_item = 2131296385;
		public static final int liw_cwp_more_action_view = 2131296386;
		public static final int liw_cwp_more_color_select_view = 2131296387;
		public static final int liw_da_ti_dialog = 2131296388;
		public static final int liw_discuss_list_item = 2131296389;
		public static final int liw_discussion_page = 2131296390;
		public static final int liw_interactive_complete_dialog = 2131296391;
		public static final int liw_learning_resources_list_item = 2131296392;
		public static final int liw_list_dialog = 2131296393;
		public static final int liw_lxk_tab_dialog = 2131296394;
		public static final int liw_lxk_tab_dlg_course_hour_list_item = 2131296395;
		public static final int liw_recommend_view = 2131296396;
		public static final int liw_roll_call_dialog = 2131296397;
		public static final int liw_schp_comment_list_view = 2131296398;
		public static final int liw_select_photographed_dialog = 2131296399;
		public static final int liw_switch_course_hour_page = 2131296400;
		public static final int liw_tab_dialog = 2131296401;
		public static final int liw_tab_dlg_course_hour_list_item = 2131296402;
		public static final int liw_talk_tips_dialog = 2131296403;
		public static final int liw_teacher_push_key_point_dialog = 2131296404;
		public static final int liw_tips_dialog = 2131296405;
		public static final int liw_vcp_help_view = 2131296408;
		public static final int liw_vcp_online_student_list_item = 2131296409;
		public static final int liw_vcp_surface_view = 2131296410;
		public static final int liw_vcp_video_options_view = 2131296411;
		public static final int liw_video_conversation_page = 2131296412;
		public static final int liw_word_card_page = 2131296413;
		public static final int lpb_bpbp_itvp_item = 2131296434;
		public static final int lpb_cadlg_calist_item = 2131296435;
		public static final int lpb_correct_answer_dialog = 2131296436;
		public static final int lpb_gp_more_action_view = 2131296437;
		public static final int lpb_graffiti_page = 2131296438;
		public static final int lpb_submit_score_dialog = 2131296439;
		public static final int mediaplayer_page = 2131296446;
        /** Micro Course Mic Course Ware Management List Start */
		public static final int mic_course_ware_file_item;
        public static final int mic_course_ware_more_view;
        /** Micro Course Mic Course Ware Management List End */
        /** Micro Course Detail Start */
		public static final int micro_course_detail;
		public static final int micro_course_detail_comment_head_view;
		public static final int micro_course_detail_comment_item_view;
        /** Micro Course Detail End */
        /** Micro Course List Start */
		public static final int micro_course_grid_item_view;
		public static final int micro_course_list_page;
        /** Micro Course List End */
		public static final int oad_select_open_mode_dialog = 2131296527;
		public static final int option_bottom_view = 2131296528;
		public static final int option_tab_view = 2131296529;

		public static final int option_tab_view_ = 2131296530;
		public static final int picture_book_answer_dialog_view = 2131296534;
		public static final int picture_book_page = 2131296535;
		public static final int picture_book_photo_list_item = 2131296536;
		public static final int picture_book_photo_viewpager_item = 2131296537;
		public static final int picture_book_submit_dialog_view = 2131296538;
		public static final int picture_book_tip_dialog_view = 2131296539;
		public static final int picture_book_video_list_item = 2131296540;
		public static final int picture_book_video_select_option_view = 2131296541;
		public static final int picture_book_video_viewpager_item = 2131296542;
		public static final int picture_book_voice_list_item = 2131296543;
		public static final int picture_book_voice_viewpager_item = 2131296544;
		public static final int picture_note_view = 2131296545;
		public static final int pull_to_refresh_header_vertical = 2131296552;
		public static final int text = 2131296570;
		public static final int utctm_cmov_web_dialog = 2131296585;

		public static final int virtual_keyboard_layout = 2131296592;
    	public static final int lfspv_picture_activity = 2131296363;
    	public static final int lfspv_picture_view = 2131296364;
    	public static final int lfspv_player_activity = 2131296365;
    	public static final int lfspv_player_view = 2131296366;
    	public static final int lib_answer_dialog_button = 2131296370;
    	public static final int lib_ctrl_confirm_photo_view = 2131296371;
        public static final int pb_mark_homework_page = 2131296533;

        // Assigned here rather than inline so they are not compile-time constants
        static {
            course_ware_file_page = 2131296314;
            course_ware_list_item = 2131296315;
            course_ware_list_page = 2131296316;
            discussion_area_item = 2131296324;
            discussion_area_page = 2131296325;
            mic_course_ware_file_item = 2131296449;
            mic_course_ware_more_view = 2131296450;
            micro_course_detail = 2131296451;
            micro_course_detail_comment_head_view = 2131296452;
            micro_course_detail_comment_item_view = 2131296453;
            micro_course_grid_item_view = 2131296454;
            micro_course_list_page = 2131296455;
        }
        
        private layout() {}
	}

	public static final class string {
		public static final int an_xia_pai_she = 2131361823;

		public static final int answer = 2131361825;
		public static final int cancel;

		public static final int asset_text = 2131361827;

		public static final int chong_pai = 2131361877;
		public static final int choose_from_a_mobile_phone_photo_album = 2131361878;
		public static final int cmodlg_ob_revoke = 2131361880;

        public static final int comment = 2131361881;
        public static final int comment_upload_failed = 2131361882;
		public static final int cong_xiang_ji_zhong_xuan_zhe = 2131361883;
		public static final int cong_xiang_pai_she = 2131361884;
		public static final int correct_answer = 2131361885;
		public static final int course;
		public static final int course_info = 2131361887;
		public static final int course_range;
		public static final int course_ware_list = 2131361889;
		public static final int ctrl_sv_flash_auto = 2131361892;
		public static final int ctrl_sv_flash_close = 2131361893;
		public static final int ctrl_sv_flash_open = 2131361894;
		public static final int ctrl_sv_shi_ping = 2131361895;
		public static final int ctrl_sv_zhao_pian = 2131361896;
		public static final int current_hu_dong_num_left = 2131361898;
		public static final int current_hu_dong_num_right = 2131361899;
		public static final int dao_ji_shi = 2131361900;
		public static final int define;
		public static final int delete = 2131361902;
		public static final int description = 2131361903;
		public static final int dian_ming = 2131361904;
		public static final int dian_ming_tip_1 = 2131361905;
        public static final int empty_view_text = 2131361910;
        public static final int finish_recorder = 2131361914;
        public static final int grade = 2131361921;
        public static final int he_xin_ke_bao_ming = 2131361923;
        public static final int home_work = 2131361925;
		public static final int jie_shu_pai_she = 2131361930;
        public static final int join_teacher;
        public static final int jin_ru_he_xin_ke = 2131361932;
		public static final int jing_qing_qi_dai = 2131361933;
        public static final int ke_cheng_jie_shao = 2131361936;
        public static final int ke_cheng_lie_biao = 2131361937;
        public static final int ke_jian = 2131361943;
        public static final int ke_jian_lie_biao = 2131361944;
        public static final int ke_qian_yu_xi = 2131361945;
        public static final int key;
		public static final int liw_tips_dlg_cancel = 2131361990;
		public static final int liw_tips_dlg_title = 2131361991;
        public static final int loading_text = 2131361996;
        public static final int lian_xi = 2131361978;
        public static final int lib_ctrl_cpv_pai_zhao = 2131361979;
        public static final int lib_name = 2131361980;
        public static final int load_data_shi_bai;
        public static final int load_empty;
        public static final int ling_pinglun = 2131361981;
        public static final int ling_zan = 2131361983;
        public static final int liw_dp_pull_getmore_pull_label = 2131361984;
        public static final int liw_dp_pull_getmore_refreshing_label = 2131361985;
        public static final int liw_dp_pull_getmore_release_label = 2131361986;
        public static final int liw_dp_pull_refresh_pull_label = 2131361987;
        public static final int liw_dp_pull_refresh_refreshing_label = 2131361988;
        public static final int liw_dp_pull_refresh_release_label = 2131361989;
        /**
         * micro_course_list_page_search_et hint text
         */
        public static final int micro_course_list_page_search_et_hint_text = 2131362008;
        public static final int my_hands_up_queue_info_left = 2131362015;
        public static final int nin_shi_fou_que_ding_yao_ce_hui_ben_ci_zuo_ye = 2131362018;
		public static final int nin_shi_fou_que_ding_yao_chong_xin_pai_she_shi_ping = 2131362019;
		public static final int nin_shi_fou_que_ding_yao_san_chu_shi_ping = 2131362020;
		public static final int nin_shi_fou_que_ding_yao_san_chu_yu_ying = 2131362021;
		public static final int nin_shi_fou_que_ding_yao_san_chu_zhao_pian = 2131362022;
        public static final int no_content;
        public static final int no_content_update;
        public static final int oad_somd_shi_pin = 2131362025;
        public static final int oad_somd_tip_1 = 2131362026;
        public static final int oad_somd_title = 2131362027;

		public static final int oad_somd_tu_pian = 2131362028;
		public static final int oad_somd_wen_ben = 2131362029;
		public static final int oad_somd_yin_pin = 2131362030;
		public static final int pai_she_shi_ping = 2131362032;
		public static final int pai_zhao = 2131362033;
		public static final int photo = 2131362034;
		public static final int picture_book_submit_dialog_tip_txt_default = 2131362035;
		public static final int preview = 2131362040;
        public static final int pull_getmore_pull_label;
        public static final int pull_getmore_refreshing_label;
        public static final int pull_getmore_release_label;
        public static final int pull_refresh_pull_label;
        public static final int pull_refresh_refreshing_label;
        public static final int pull_refresh_release_label;
		public static final int pull_to_getmore_pull_label = 2131362047;
		public static final int pull_to_getmore_refreshing_label = 2131362048;
		public static final int pull_to_getmore_release_label = 2131362049;
		public static final int pull_to_refresh_pull_label = 2131362050;
		public static final int pull_to_refresh_refreshing_label = 2131362051;
		public static final int pull_to_refresh_release_label = 2131362052;
        public static final int press_and_hold_the_talk = 2131362038;
        public static final int press_to_recorder = 2131362039;
        public static final int qing_shao_hou = 2131362053;

		public static final int qing_xuan_ze_da_kai_fang_shi = 2131362057;

		public static final int qu_xiao = 2131362059;
        public static final int quan_tu_xian_shi = 2131362063;
        public static final int que_ding = 2131362064;
        public static final int que_ren_shi_yong_ma;
        public static final int recall = 2131362069;
        public static final int recordering = 2131362070;
        public static final int roll_call_confirm = 2131362072;
        public static final int score = 2131362073;

		public static final int select_from_phone_album = 2131362075;
		public static final int select_photographed_dialog_photographed = 2131362076;

		public static final int send = 2131362078;
		public static final int shang_ke_shi_jian = 2131362081;
		public static final int shi_pin = 2131362085;
        public static final int shi_yong_shi_pin = 2131362086;
        public static final int shooting_video = 2131362087;
        public static final int talk_time_is_too_short;
        public static final int type;
		public static final int subject = 2131362092;
		public static final int submit = 2131362093;
		public static final int take_pictures = 2131362094;
		public static final int tao_lun_qu = 2131362096;
		public static final int ti_jiao_da_an = 2131362097;
		public static final int tu_pian = 2131362103;
        public static final int uploading = 2131362113;
        public static final int uploading_failed = 2131362114;
        public static final int video = 2131362116;
        public static final int video_time_init = 2131362117;
        public static final int view_the_courseware = 2131362118;
        public static final int wei_ke_cheng = 2131362121;
        public static final int wei_neng_shi_bie_wen_jian_lei_xing = 2131362122;
        public static final int wen_ben = 2131362124;
		public static final int xiao_xi = 2131362135;
		public static final int yi_yu_yue_shi_jian = 2131362141;
		public static final int yin_pin = 2131362142;
		public static final int zan_wu = 2131362151;
		public static final int zan_wu_ping_lun = 2131362152;
		public static final int zhan_wu_ke_jian = 2131362154;
		public static final int zhong_dian_yu_bi_ji = 2131362158;
		public static final int zuo_ye = 2131362164;

        // Assigned here rather than inline so they are not compile-time constants
        static {
            cancel = 2131361837;
            course = 2131361886;
            course_range = 2131361888;
            define = 2131361901;
            join_teacher = 2131361934;
            key = 2131361947;
            load_data_shi_bai = 2131361994;
            load_empty = 2131361995;
            no_content = 2131362023;
            no_content_update = 2131362024;
            pull_getmore_pull_label = 2131362041;
            pull_getmore_refreshing_label = 2131362042;
            pull_getmore_release_label = 2131362043;
            pull_refresh_pull_label = 2131362044;
            pull_refresh_refreshing_label = 2131362045;
            pull_refresh_release_label = 2131362046;
            que_ren_shi_yong_ma = 2131362067;
            talk_time_is_too_short = 2131362095;
            type = 2131362109;
        }

		private string() {}
	}

	public static final class style {
	    /**
		 *全屏模式，文字描边样式
		 */
		public static final int FullScreenTextShadowStyle = 2131427490;
		public static final int libPictureBookDialogStyle = 2131427695;
		public static final int libMicroCourseSkinEduTextShadowStyle = 2131427694;
		public static final int liwDialogNormalStyle = 2131427698;
		public static final int oadDialogTheme = 2131427704;
		public static final int optionDialogStyle = 2131427705;
		public static final int voicePromptDialogStyle = 2131427706;
		public static final int AppBaseTheme = 2131427332;
		public static final int AppTheme = 2131427333;
        public static final int commentMoreOptionViewTheme = 2131427688;

		private style() {
		}
	}
	
	public static final class styleable {
		public static final int mctrl_MyEditView_disableShowSoftInput = 0;
		public static final int[] mctrl_MyEditView = {
		            2130837607
		        };
		public static final int mctrl_RoundRelativeLayoutStyle_mctrl_roundRLS_border_round_size = 0;
		public static final int[] mctrl_RoundRelativeLayoutStyle = {
				2130837655
		};

		public static final int CircleImageView_border_color = 0;
		public static final int CircleImageView_border_width = 1;
		public static final int[] CircleImageView = {
			2130837554,
			2130837555
		};
		public static final int RoundImageViewByXfermode_borderRadius = 0;
		public static final int RoundImageViewByXfermode_type = 1;
		public static final int[] RoundImageViewByXfermode = {
			2130837553,
            2130837783
		};
        public static final int RoundedImageView_leftBottomX = 0;
        public static final int RoundedImageView_leftBottomY = 1;
        public static final int RoundedImageView_leftTopX = 2;
        public static final int RoundedImageView_leftTopY = 3;
        public static final int RoundedImageView_rightBottomX = 4;
        public static final int RoundedImageView_rightBottomY = 5;
        public static final int RoundedImageView_rightTopX = 6;
        public static final int RoundedImageView_rightTopY = 7;
        public static final int[] RoundedImageView = {
            2130837637,
            2130837638,
            2130837639,
            2130837640,
            2130837716,
            2130837717,
            2130837718,
            2130837719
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
		public static final int[] PagerSlidingTabStrip = {
			2130837676,
			2130837677,
			2130837678,
			2130837679,
            2130837680,
            2130837681,
            2130837682,
            2130837683,
            2130837684,
            2130837685,
            2130837686,
            2130837687,
            2130837688,
            2130837689
		};

		public static final int PullToRefresh_ptrAdapterViewBackground = 0;
		public static final int PullToRefresh_ptrAnimationStyle = 1;
		public static final int PullToRefresh_ptrDrawable = 2;
		public static final int PullToRefresh_ptrDrawableBottom = 3;
		public static final int PullToRefresh_ptrDrawableEnd = 4;
		public static final int PullToRefresh_ptrDrawableStart = 5;
		public static final int PullToRefresh_ptrDrawableTop = 6;
		public static final int PullToRefresh_ptrHeaderBackground = 7;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
		public static final int PullToRefresh_ptrHeaderTextColor = 10;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
		public static final int PullToRefresh_ptrMode = 12;
		public static final int PullToRefresh_ptrOverScroll = 13;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
		public static final int PullToRefresh_ptrShowIndicator = 17;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
		public static final int[] PullToRefresh = {
            2130837690,
			2130837691,
			2130837692,
			2130837693,
            2130837694,
            2130837695,
            2130837696,
            2130837697,
			2130837698,
			2130837699,
            2130837700,
            2130837701,
			2130837702,
			2130837703,
            2130837704,
            2130837705,
			2130837706,
			2130837707,
			2130837708
		};

        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 4;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] RecyclerView = {
			16842948,
			16842993,
			2130837636,
			2130837715,
			2130837731,
			2130837737
        };

		private styleable() {
		}
	}

}
