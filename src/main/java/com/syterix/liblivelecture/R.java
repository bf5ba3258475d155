package com.syterix.liblivelecture;

/**
 * Holds the resource ID constants, grouped by resource type.
 */
public final class R {

	private R() {
	}

	public static final class anim {
		public static final int hide_option_bottom_view_anim=0x7f01000a; 
		public static final int show_option_bottom_view_anim=0x7f010017; 
	    public static final int slide_in_from_bottom=0x7f010019;    
	    public static final int slide_in_from_top=0x7f01001a; 
	    public static final int slide_out_to_bottom=0x7f01001b; 
	    public static final int slide_out_to_top=0x7f01001c; 

		private anim() {
		}
	}

	public static final class attr {
		public static final int borderRadius=0x7f020031;
		public static final int border_color=0x7f020032;
		public static final int border_width=0x7f020033;
		public static final int disableShowSoftInput=0x7f020067;
		public static final int layoutManager=0x7f020084;
		public static final int leftBottomX=0x7f020085;
		public static final int leftBottomY=0x7f020086;
		public static final int leftTopX=0x7f020087;
		public static final int leftTopY=0x7f020088;
		public static final int mctrl_roundRLS_border_round_size=0x7f020097;
		public static final int pstsDividerColor=0x7f0200ac;
		public static final int pstsDividerPadding=0x7f0200ad;
		public static final int pstsIndicatorColor=0x7f0200ae;
		public static final int pstsIndicatorHeight=0x7f0200af;
		public static final int pstsIndicatorLeftPadding=0x7f0200b0;
		public static final int pstsIndicatorRightPadding=0x7f0200b1;
		public static final int pstsScrollOffset=0x7f0200b2;
		public static final int pstsSelectedTextColor=0x7f0200b3;
		public static final int pstsShouldExpand=0x7f0200b4;
		public static final int pstsTabBackground=0x7f0200b5;
		public static final int pstsTabPaddingLeftRight=0x7f0200b6;
		public static final int pstsTextAllCaps=0x7f0200b7;
		public static final int pstsUnderlineColor=0x7f0200b8;
		public static final int pstsUnderlineHeight=0x7f0200b9;
		public static final int ptrAdapterViewBackground=0x7f0200ba;
		public static final int ptrAnimationStyle=0x7f0200bb;
		public static final int ptrDrawable=0x7f0200bc;
		public static final int ptrDrawableBottom=0x7f0200bd;
		public static final int ptrDrawableEnd=0x7f0200be;
		public static final int ptrDrawableStart=0x7f0200bf;
		public static final int ptrDrawableTop=0x7f0200c0;
		public static final int ptrHeaderBackground=0x7f0200c1;
		public static final int ptrHeaderSubTextColor=0x7f0200c2;
		public static final int ptrHeaderTextAppearance=0x7f0200c3;
		public static final int ptrHeaderTextColor=0x7f0200c4;
		public static final int ptrListViewExtrasEnabled=0x7f0200c5;
		public static final int ptrMode=0x7f0200c6;
		public static final int ptrOverScroll=0x7f0200c7;
		public static final int ptrRefreshableViewBackground=0x7f0200c8;
		public static final int ptrRotateDrawableWhilePulling=0x7f0200c9;
		public static final int ptrScrollingWhileRefreshingEnabled=0x7f0200ca;
		public static final int ptrShowIndicator=0x7f0200cb;
		public static final int ptrSubHeaderTextAppearance=0x7f0200cc;
		public static final int reverseLayout=0x7f0200d3;
		public static final int rightBottomX=0x7f0200d4;
		public static final int rightBottomY=0x7f0200d5;
		public static final int rightTopX=0x7f0200d6;
		public static final int rightTopY=0x7f0200d7;
		public static final int spanCount=0x7f0200e3;
		public static final int stackFromEnd=0x7f0200e9;
		public static final int type=0x7f020117;

		private attr() {
		}
	}

	public static final class color {
		public static final int background_normal=0x7f040023; 
		public static final int background_tab_pressed=0x7f040024;
		public static final int black=0x7f040025;
		public static final int black1=0x7f040026;
		//cdap
		public static final int cdap_color_a0a0a0=0x7f040034;
		public static final int cdap_color_black_transparent=0x7f040035;
		public static final int cdap_color_voicebuttontext=0x7f040036;
		public static final int cdap_item_text=0x7f040037;
		public static final int cdap_lib_black=0x7f040038;
		public static final int cdap_nl_interactive_input_down_root_linearlayout_bg_color=0x7f040039;
		public static final int cdap_page_color_voicebuttontext=0x7f04003a;
		public static final int cdap_posttitle_speak_tv_green=0x7f04003b;
		public static final int cdap_posttitle_speak_tv_orange=0x7f04003c;
		//chart
		public static final int chart_item_back_ground;
		public static final int cheng;
		public static final int color_a0a0a0=0x7f040042;
		public static final int color_black_transparent=0x7f040043;
		public static final int color_dis_no_content=0x7f040047;
		public static final int color_voicebuttontext=0x7f04004c;
		public static final int comment_item_text=0x7f04004d;
		public static final int comment_page_color_voicebuttontext=0x7f04004e;
		public static final int discussion_area_list_bg_color=0x7f04005c;
		public static final int discussion_area_send_time=0x7f04005d;
		public static final int discussion_area_text=0x7f04005e;
		public static final int discussion_area_video_progress_bar_bg_color=0x7f04005f;
		public static final int discussion_area_video_progress_bar_progress_color=0x7f040060;
		//ec
		public static final int ec_chdp_title_root_bg_color_gre11;
		public static final int edit_notes_page_topic_lib_white=0x7f04006e;
		public static final int edit_notes_page_transparent_white=0x7f04006f;
		public static final int fullScreenPicOrVideoViewLibrary_root_bg_color=0x7f04007b;
		public static final int hui_she=0x7f04007f;
		public static final int intearactive_input_optionOkButton1_bg_color=0x7f040083;
		public static final int intearactive_input_optionOkButton2_bg_color=0x7f040084;
		public static final int intearactive_input_optionOkButton3_bg_color=0x7f040085;
		public static final int interactive_input_down_root_bg_color=0x7f040086;
		public static final int interactive_input_up_root_bg_color=0x7f040087;
		//ke
		public static final int ke_ti_create_name_text_color=0x7f040089;
		public static final int ke_ti_title_text_color=0x7f04008a;
		public static final int lfspv_pv_pb_time_color_blue=0x7f04009d;
		public static final int lfspv_pv_pb_time_color_gre=0x7f04009e;
		public static final int lfspv_pv_pb_time_color_org=0x7f04009f;
		public static final int liw_adl_answer_commit=0x7f0400a0;
		public static final int liw_chdp_title_root_bg_color_gre=0x7f0400a1;
		public static final int liw_chdp_title_root_bg_color_org=0x7f0400a2;
		public static final int liw_cwli_type_name_color_gre=0x7f0400a3;
		public static final int liw_cwli_type_name_color_org=0x7f0400a4;
		public static final int liw_dp_iicv_down_root_bg_color=0x7f0400a5;
		public static final int liw_dp_iicv_down_root_ll_bg_color_gre=0x7f0400a6;
		public static final int liw_dp_iicv_down_root_ll_bg_color_org=0x7f0400a7;
		public static final int liw_dp_iicv_more_bt_txt_color=0x7f0400a8;
		public static final int liw_dp_iicv_send_bt_txt_color=0x7f0400a9;
		public static final int liw_dp_iicv_send_voice_bt_txt_color=0x7f0400aa;
		public static final int liw_dp_iicv_text_color_d_gre=0x7f0400ab;
		public static final int liw_dp_iicv_text_color_d_org=0x7f0400ac;
		public static final int liw_pp_pb_time_color_gre=0x7f0400ad;
		public static final int liw_pp_pb_time_color_org=0x7f0400ae;
		public static final int liw_rv_course_hour_name_color_gre=0x7f0400af;
		public static final int liw_rv_course_hour_name_color_gred;
		public static final int liw_rv_course_hour_name_color_org=0x7f0400b1;
		public static final int liw_rv_teacher_name_color_gre=0x7f0400b2;
		public static final int liw_rv_teacher_name_color_org=0x7f0400b3;
		public static final int liw_tab_dlg_tab_txt_color_f_gre=0x7f0400b4;
		public static final int liw_tab_dlg_tab_txt_color_f_org=0x7f0400b5;
		public static final int liw_tab_dlg_tab_txt_color_n_gre=0x7f0400b6;
		public static final int liw_tab_dlg_tab_txt_color_n_org=0x7f0400b7;
		//lll
		public static final int lll_specific_forum_list_item_speak_tv_green;
		public static final int lll_specific_forum_list_item_speak_tv_orange;
		//lpb
		public static final int lpb_rv_course_hour_name_color_gred=0x7f0400bf;
		public static final int my_transparent=0x7f0400d6;
		public static final int nl_interactive_input_down_root_linearlayout_bg_color=0x7f0400d9;
		public static final int picture_book_option_bottom_button_cancel_txt_color=0x7f0400de;
		public static final int picture_book_option_bottom_button_define_txt_color=0x7f0400df;
		public static final int picture_book_option_bottom_button_tip_txt_color=0x7f0400e0;
		public static final int picture_book_option_tab_button_txt_color_disable=0x7f0400e1;
		public static final int picture_book_option_tab_button_txt_color_normal=0x7f0400e2;
		//tab
		public static final int tab_back_ground=0x7f0400ff;
		//ctm
		public static final int ctm_pp_pb_time_color_org=0x7f040054;
        public static final int ctm_pp_pb_time_color_gre=0x7f040053;
		public static final int text_feature_color; 
		public static final int text_normal=0x7f040101;
		public static final int text_normal_=0x7f040102;
		public static final int top_menu_root_bg_color=0x7f040107;
		public static final int topic_introduction_text_color=0x7f040108;
		public static final int topic_introduction_title_text_color=0x7f040109;
		public static final int topic_lib_black=0x7f04010a;
		public static final int topic_lib_transparent_black=0x7f04010b;
		public static final int topic_lib_transparent_white=0x7f04010c;
		public static final int topic_lib_white=0x7f04010d;
		public static final int topic_list_item_border_color=0x7f04010e;
		public static final int white;
		public static final int oad_somd_h_line=0x7f0400dd;

		static {
			chart_item_back_ground=0x7f04003d;
			cheng=0x7f04003e;
			ec_chdp_title_root_bg_color_gre11=0x7f040064;
			liw_rv_course_hour_name_color_gred=0x7f0400b0;
			lll_specific_forum_list_item_speak_tv_green=0x7f0400b8;
			lll_specific_forum_list_item_speak_tv_orange=0x7f0400b9;
			text_feature_color=0x7f040100;
			white=0x7f04011d;
		}

		private color() {
		}
	}

	public static final class dimen {
		public static final int fullscreenpicorvideolib_date_select_dialog_padding=0x7f05005a;
		public static final int fullscreenpicorvideolib_date_select_dialog_space=0x7f05005b;
		public static final int fullscreenpicorvideolib_detail_margin=0x7f05005c;
		public static final int fullscreenpicorvideolib_dot_bg_height=0x7f05005d;
		public static final int fullscreenpicorvideolib_dot_bg_spacingt=0x7f05005e;
		public static final int fullscreenpicorvideolib_dot_bg_width=0x7f05005f;
		public static final int fullscreenpicorvideolib_dot_root_bg_height=0x7f050060;
		public static final int fullscreenpicorvideolib_margin_1=0x7f050061;
		public static final int fullscreenpicorvideolib_margin_10=0x7f050062;
		public static final int fullscreenpicorvideolib_margin_12=0x7f050063;
		public static final int fullscreenpicorvideolib_margin_15=0x7f050064;
		public static final int fullscreenpicorvideolib_margin_2=0x7f050065;
		public static final int fullscreenpicorvideolib_margin_20=0x7f050066;
		public static final int fullscreenpicorvideolib_margin_25=0x7f050067;
		public static final int fullscreenpicorvideolib_margin_3=0x7f050068;
		public static final int fullscreenpicorvideolib_margin_30=0x7f050069;
		public static final int fullscreenpicorvideolib_margin_4=0x7f05006a;
		public static final int fullscreenpicorvideolib_margin_5=0x7f05006b;
		public static final int fullscreenpicorvideolib_margin_7=0x7f05006c;
		public static final int fullscreenpicorvideolib_margin_9=0x7f05006d;
		public static final int fullscreenpicorvideolib_select_che_pai_hao_spinner_height=0x7f05006e;
		public static final int fullscreenpicorvideolib_textsize_10=0x7f05006f;
		public static final int fullscreenpicorvideolib_textsize_12=0x7f050070;
		public static final int fullscreenpicorvideolib_textsize_14=0x7f050071;
		public static final int fullscreenpicorvideolib_textsize_16=0x7f050072;
		public static final int fullscreenpicorvideolib_textsize_18=0x7f050073;
		public static final int fullscreenpicorvideolib_textsize_19=0x7f050074;
		public static final int fullscreenpicorvideolib_textsize_20=0x7f050075;
		public static final int fullscreenpicorvideolib_textsize_21=0x7f050076;
		public static final int fullscreenpicorvideolib_textsize_22=0x7f050077;
		public static final int fullscreenpicorvideolib_textsize_23=0x7f050078;
		public static final int fullscreenpicorvideolib_textsize_24=0x7f050079;
		public static final int fullscreenpicorvideolib_textsize_30=0x7f05007a;
		public static final int fullscreenpicorvideolib_textsize_40=0x7f05007b;
		public static final int fullscreenpicorvideolib_textsize_50=0x7f05007c;
		public static final int fullscreenpicorvideolib_textsize_9=0x7f05007d;
		public static final int header_footer_left_right_padding=0x7f05007e;
		public static final int header_footer_top_bottom_padding=0x7f05007f;
		public static final int interactive_input_down_root_bg_height=0x7f0500a5;
		public static final int interactive_input_up_root_bg_max_height=0x7f0500a6;
		public static final int interactive_input_up_root_bg_min_height=0x7f0500a7;
		public static final int option_dialog_spacing_10=0x7f0500db;
		public static final int option_dialog_spacing_20=0x7f0500dc;
		public static final int option_dialog_spacing_30=0x7f0500dd;
        public static final int text_input_box_min_height=0x7f0500e6;
        public static final int text_input_box_max_height=0x7f0500e5;
		public static final int indicator_corner_radius=0x7f0500a2;
		public static final int indicator_internal_padding=0x7f0500a3;
		public static final int indicator_right_padding=0x7f0500a4;
		public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f0500a8;
		public static final int item_touch_helper_swipe_escape_max_velocity=0x7f0500a9;
		public static final int item_touch_helper_swipe_escape_velocity=0x7f0500aa;
        public static final int topic_lib_margin_0_5=0x7f0500e7;
        public static final int topic_lib_margin_1=0x7f0500e8;
        public static final int topic_lib_margin_2=0x7f0500ec;
        public static final int topic_lib_margin_3=0x7f0500ef;
        public static final int topic_lib_margin_4=0x7f0500f0;
        public static final int topic_lib_margin_5=0x7f0500f3;
        public static final int topic_lib_margin_7=0x7f0500f7;
        public static final int topic_lib_margin_9=0x7f0500f8;
        public static final int topic_lib_margin_10=0x7f0500e9;
        public static final int topic_lib_margin_12=0x7f0500ea;
        public static final int topic_lib_margin_15=0x7f0500eb;
        public static final int topic_lib_margin_20=0x7f0500ed;
        public static final int topic_lib_margin_25=0x7f0500ee;
        public static final int topic_lib_margin_40=0x7f0500f1;
        public static final int topic_lib_margin_45=0x7f0500f2;
        public static final int topic_lib_margin_50=0x7f0500f4;
        public static final int topic_lib_margin_55=0x7f0500f5;
        public static final int topic_lib_margin_60=0x7f0500f6;
        public static final int topic_lib_margin_90=0x7f0500f9;
        public static final int topic_lib_textsize_9=0x7f050105;
        public static final int topic_lib_textsize_10=0x7f0500fa;
        public static final int topic_lib_textsize_12=0x7f0500fb;
        public static final int topic_lib_textsize_14=0x7f0500fc;
        public static final int topic_lib_textsize_16=0x7f0500fd;
        public static final int topic_lib_textsize_18=0x7f0500fe;
        public static final int topic_lib_textsize_19=0x7f0500ff;
        public static final int topic_lib_textsize_20=0x7f050100;
        public static final int topic_lib_textsize_21=0x7f050101;
        public static final int topic_lib_textsize_22=0x7f050102;
        public static final int topic_lib_textsize_23=0x7f050103;
        public static final int topic_lib_textsize_24=0x7f050104;

		private dimen() {
		}
	}

	public static final class drawable {
		public static final int answer_button=0x7f060073;
		public static final int answer_button_f=0x7f060074;
		public static final int answer_dialog_answer_false=0x7f060075;
		public static final int answer_dialog_answer_true=0x7f060076;
		public static final int answer_voice=0x7f060080;
		public static final int back_circle_image=0x7f06009f;
		public static final int background_mycourse_specific_background;
		public static final int background_mycourse_specific_background_e;
		public static final int background_mycourse_specific_text=0x7f0600a2;
		public static final int background_tab=0x7f0600a3;
		public static final int bottom_button_tab=0x7f0600a5;
		public static final int c_p_i_input_option_cancel_btn_one_bg_self=0x7f0600ab;
		public static final int cancel_button=0x7f0600ac;
		public static final int cancle_button_f=0x7f0600ad;
		//cdai
		public static final int cdai_avatar_icon_default=0x7f0600ae;
		public static final int cdai_comment_other_bg_normal=0x7f0600af;
		public static final int cdai_left_txt_bg=0x7f0600b0;
		public static final int cdai_link_wei_ke_course_detail_page_icon=0x7f0600b1;
		public static final int cdai_other_picture_book_icon=0x7f0600b2;
		public static final int cdai_other_voice_01=0x7f0600b3;
		public static final int cdai_other_voice_02=0x7f0600b4;
		public static final int cdai_other_voice_03=0x7f0600b5;
		public static final int cdai_other_voice_04=0x7f0600b6;
		public static final int cdai_other_voice_bg=0x7f0600b7;
		public static final int cdai_pb_finish_comment_icon=0x7f0600b8;
		public static final int cdai_pb_no_comment_icon=0x7f0600b9;
		public static final int cdai_picture_default=0x7f0600ba;
		public static final int cdai_right_txt_bg=0x7f0600bb;
		public static final int cdai_self_picture_book_icon=0x7f0600bc;
		public static final int cdai_self_video_loading_bar=0x7f0600bd;
		public static final int cdai_self_voice_01=0x7f0600be;
		public static final int cdai_self_voice_02=0x7f0600bf;
		public static final int cdai_self_voice_03=0x7f0600c0;
		public static final int cdai_self_voice_04=0x7f0600c1;
		public static final int cdai_self_voice_bg=0x7f0600c2;
		public static final int cdai_upload_failed_status_icon=0x7f0600c3;
		public static final int cdai_video_default=0x7f0600c4;
		public static final int cdai_video_play_icon=0x7f0600c5;
		//cdap
		public static final int cdap_edit_topic_icon=0x7f0600c6;
		public static final int cdap_filter_border_bg_n=0x7f0600c7;
		public static final int cdap_filter_border_bg_s=0x7f0600c8;
		public static final int cdap_filter_icon_n=0x7f0600c9;
		public static final int cdap_filter_icon_s=0x7f0600ca;
		public static final int cdap_iicv_border_bg=0x7f0600cb;
		public static final int cdap_intearactive_input_option_cancel_button_one_bg_self=0x7f0600cc;
		public static final int cdap_intearactive_input_option_ok_button_one_bg_self=0x7f0600cd;
		public static final int cdap_intearactive_input_option_ok_button_two_bg_self=0x7f0600ce;
		public static final int cdap_intearactive_voice_prompt_bg_self=0x7f0600cf;
		public static final int cdap_like_icon=0x7f0600d0;
		public static final int cdap_like_icon_green=0x7f0600d1;
		public static final int cdap_nb_discussion_voice=0x7f0600d2;
		public static final int cdap_nb_input_controls_input_box_bg=0x7f0600d3;
		public static final int cdap_nb_input_controls_more_button_normal=0x7f0600d4;
		public static final int cdap_nb_input_controls_voice_status_button=0x7f0600d5;
		public static final int cdap_nb_inputcontrolview_root_bg=0x7f0600d6;
		public static final int cdap_nl_input_controls_input_box_bg=0x7f0600d7;
		public static final int cdap_nl_input_controls_photo_button_bg_normal=0x7f0600d8;
		public static final int cdap_nl_input_controls_video_button_bg_normal=0x7f0600d9;
		public static final int cdap_nl_send_bg_icon=0x7f0600da;
		public static final int cdap_page_title_back_icon=0x7f0600db;
		public static final int cdap_page_title_back_icon_green=0x7f0600dc;
		public static final int cdap_page_title_view_bg_contacts_edu=0x7f0600dd;
		public static final int cdap_page_title_view_bg_contacts_edu_green=0x7f0600de;
		public static final int cdap_posttitle_border_bg=0x7f0600df;
		public static final int cdap_posttitle_border_bg_green=0x7f0600e0;
		public static final int cdap_speek_icon=0x7f0600e1;
		public static final int cdap_speek_icon_green=0x7f0600e2;
		public static final int cdap_users_icon=0x7f0600e3;
		//comment
		public static final int comment_bg_index=0x7f0600f0;
		public static final int comment_image=0x7f0600f1;
		public static final int comment_image_f=0x7f0600f2;
		public static final int comment_item_avatar_icon_default=0x7f0600f3;
		public static final int comment_item_file_default=0x7f0600f4;
		public static final int comment_item_iicv_border_bg=0x7f0600f5;
		public static final int comment_item_other_voice_01=0x7f0600f6;
		public static final int comment_item_other_voice_02=0x7f0600f7;
		public static final int comment_item_other_voice_03=0x7f0600f8;
		public static final int comment_item_other_voice_04=0x7f0600f9;
		public static final int comment_item_other_voice_bg=0x7f0600fa;
		public static final int comment_item_picture_default=0x7f0600fb;
		public static final int comment_item_ppt_default=0x7f0600fc;
		public static final int comment_item_self_voice_01=0x7f0600fd;
		public static final int comment_item_self_voice_02=0x7f0600fe;
		public static final int comment_item_self_voice_03=0x7f0600ff;
		public static final int comment_item_self_voice_04=0x7f060100;
		public static final int comment_item_self_voice_bg=0x7f060101;
		public static final int comment_item_video_default=0x7f060102;
		public static final int comment_more_option_ob_root_border_bg=0x7f060103;
		public static final int comment_other_bg_normal=0x7f060104;
		public static final int comment_page_edit_topic_icon=0x7f060105;
		public static final int comment_page_input_controls_more_button_normal=0x7f060106;
		public static final int comment_page_inputcontrolview_root_bg=0x7f060107;
		public static final int comment_page_intearactive_input_option_ok_button_one_bg_self=0x7f060108;
		public static final int comment_page_intearactive_input_option_ok_button_two_bg_self=0x7f060109;
		public static final int comment_page_intearactive_voice_prompt_bg_self=0x7f06010a;
		public static final int comment_page_nb_input_controls_voice_status_button=0x7f06010b;
		public static final int comment_page_title_view_bg_contacts_edu=0x7f06010c;
		public static final int comment_page_users_icon=0x7f06010d;
		public static final int comment_page_voice=0x7f06010e;
		public static final int correct_answer_action_bg=0x7f060118;
		public static final int corusehourcomment_bg=0x7f060119;
		public static final int course_content_item_first;
		public static final int course_content_item_forth;
		public static final int course_content_item_new_icon=0x7f06011c;
		public static final int course_content_item_second;
		public static final int course_content_item_shi_kan_bg=0x7f06011e;
		public static final int course_content_item_thind;
		public static final int course_learning_state;
		public static final int course_learning_state_n;
		//ctm
		public static final int ctm_chdp_live_tip_bg=0x7f06013f;
		public static final int ctm_chdp_pause_bg_gre=0x7f060140;
		public static final int ctm_chdp_pause_bg_org=0x7f060141;
		public static final int ctm_chdp_play_bg_gre=0x7f060142;
		public static final int ctm_chdp_play_bg_org=0x7f060143;
		public static final int ctm_chdp_video_bg_def=0x7f060144;
		public static final int ctm_cwp_video_tip_gre=0x7f060145;
		public static final int ctm_cwp_video_tip_org=0x7f060146;

		static {
			background_mycourse_specific_background=0x7f0600a0;
			background_mycourse_specific_background_e=0x7f0600a1;
			course_content_item_first=0x7f06011a;
			course_content_item_forth=0x7f06011b;
			course_content_item_second=0x7f06011d;
			course_content_item_thind=0x7f06011f;
			course_learning_state=0x7f060120;
			course_learning_state_n=0x7f060121;
		}
	}

}
